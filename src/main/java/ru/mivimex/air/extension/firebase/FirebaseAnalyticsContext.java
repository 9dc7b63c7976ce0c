/*
 * Exposes Firebase Analytics calls under the function names registered in the constructor, and
 * keeps the most recently built instance in a static field. init must run before any logging or
 * setting method, because they all use the analytics object that init creates from the activity's
 * application context.
 */
package ru.mivimex.air.extension.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.mivimex.air.extension.ExtensionContext;

public class FirebaseAnalyticsContext extends ExtensionContext {

	public static FirebaseAnalyticsContext instance = null;
	
	private FirebaseAnalytics mFirebaseAnalytics;

	public FirebaseAnalyticsContext() 
	{
		super();
		super.addFunctions("init",
						    "setEnabled", 
							"setUserProperty",
						    "logEventEmpty", 
						    "logSessionStart", 
						    "logInAppPurchase",
						    "logEventString");
		
		FirebaseAnalyticsContext.instance = this;
	}

	public void init()
	{
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
	}
    
    public void logEventEmpty(String name, String eventType)
	{
    	mFirebaseAnalytics.logEvent(name, null);
	}
    
    public void logEventString(String name, String key, String value)
	{
    	Bundle bundle = new Bundle();
		bundle.putString(key, value);
		
		mFirebaseAnalytics.logEvent(name, bundle);
	}
	
	/**
	 * The event is named by paymentId rather than a fixed purchase name, and carries price as the
	 * value parameter and type as the currency parameter.
	 */
	public void logInAppPurchase(String paymentId, double price, String type)
	{
		Bundle bundle = new Bundle();
		bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
		bundle.putString(FirebaseAnalytics.Param.CURRENCY, type);
		
		mFirebaseAnalytics.logEvent(paymentId, bundle);
	}
	
	public void logSessionStart()
	{
		mFirebaseAnalytics.logEvent("session_start_v1", null);
	}
	
	public void setEnabled(boolean flag)
	{
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(flag);
	}
	
	public void setUserProperty(String name, String value)
	{
		mFirebaseAnalytics.setUserProperty(name, value);
	}
}
