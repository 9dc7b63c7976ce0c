// Stand-in for the OK SDK's OkAuthListener: a login listener that also hears of a cancel.
package ru.ok.android.sdk;

public interface OkAuthListener extends OkListener {
	void onCancel(String error);
}
