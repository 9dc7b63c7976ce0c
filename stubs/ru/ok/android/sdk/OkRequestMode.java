// Stand-in for the OK SDK's OkRequestMode.
package ru.ok.android.sdk;

import java.util.EnumSet;

public enum OkRequestMode {
	SIGNED, UNSIGNED, SDK_SESSION, NO_SESSION;

	public static EnumSet<OkRequestMode> getDEFAULT() {
		return EnumSet.of(SIGNED);
	}
}
