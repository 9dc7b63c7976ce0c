/*
 * Receives the outcome of a game request dialog, closes the activity that hosted it, and reports
 * the outcome to the extension context as one of three events: canceled, error with the message,
 * or success with the request id and recipients. Each path finishes the activity first, so it
 * closes even when no context instance exists to receive the event.
 */
package ru.mivimex.air.extension.facebook.callbacks;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import java.util.HashMap;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.facebook.FacebookContext;

public class FBGameRequestCallback implements FacebookCallback<GameRequestDialog.Result> {

	/**
	 * Activity hosting the dialog; every callback finishes it before doing anything else.
	 */
	private Activity _activity;
	
	public FBGameRequestCallback(Activity activity) {
		super();
		_activity = activity;
	}
	
	@Override
	public void onCancel() {
		_activity.finish();
		if (FacebookContext.instance != null) {
			FacebookContext.instance.dispatch("onGameRequestCanceled", "");
		}
	}

	@Override
	public void onError(FacebookException error) {
		_activity.finish();
		if (FacebookContext.instance != null) {
			HashMap<String,Object> params = new HashMap<String, Object>();
			params.put("error", error.getMessage());
			FacebookContext.instance.dispatch("onGameRequestError", params);
		}
	}

	@Override
	public void onSuccess(GameRequestDialog.Result result) {
		_activity.finish();
		Air.logD("FBGameRequestCallback", "FBGameRequestCallback::onSuccess");
		Air.logD("FBGameRequestCallback", "FBGameRequestCallback::onSuccess - request_id: " + result.getRequestId());
		Air.logD("FBGameRequestCallback", "FBGameRequestCallback::onSuccess - to: " + result.getRequestRecipients().toString());
		
		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("request", result.getRequestId());
		params.put("to", result.getRequestRecipients());
		
		// If dispatching the success parameters throws, the listener gets a canceled event
		// instead, so it still hears exactly one outcome.
		try {
			if (FacebookContext.instance != null) {
				FacebookContext.instance.dispatch("onGameRequestSuccess", params);
			}
			
		} catch (Exception e) {
			if (FacebookContext.instance != null) {
				FacebookContext.instance.dispatch("onGameRequestCanceled", "");
			}
		}
	}              
}
