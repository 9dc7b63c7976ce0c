// Stand-in for the Adobe AIR runtime's FREExtension (com.adobe.fre): the entry class that the
// runtime loads and asks for contexts.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String type);

	void dispose();

	void initialize();
}
