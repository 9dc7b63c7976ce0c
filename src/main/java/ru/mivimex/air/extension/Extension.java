/*
 * Resolves the context type names Main, Payment and GoogleSDK to their context classes and passes
 * every other name to the base lookup, which knows the rest or throws.
 */
package ru.mivimex.air.extension;

import com.adobe.fre.FREContext;

import ru.mivimex.air.extension.google.GoogleContext;
import ru.mivimex.air.extension.main.MainAndroidContext;
import ru.mivimex.air.extension.payment.PaymentContext;

public class Extension extends ExtensionBase {		
	@Override
	protected Class<? extends FREContext> extensionClass (String type) {
		if (type.equals ("Main")) return MainAndroidContext.class;
		if (type.equals ("Payment")) return PaymentContext.class;
		if (type.equals ("GoogleSDK")) return GoogleContext.class;
		return super.extensionClass (type);
	}
}
