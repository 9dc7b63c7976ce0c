// Stand-in for the OK SDK's OkAuthType.
package ru.ok.android.sdk.util;

public enum OkAuthType {
	NATIVE_SSO, WEBVIEW_OAUTH, ANY
}
