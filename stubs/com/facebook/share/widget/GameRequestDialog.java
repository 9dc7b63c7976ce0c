// Stand-in for the Facebook SDK's GameRequestDialog: checks the request, then opens the SDK's
// screen (FacebookActivity), whose result comes back through the registered CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	public static final int REQUEST_CODE = 64209;
	private final Activity activity;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public static final class Result {
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients) {
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId() {
			return requestId;
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		this.callback = callback;
		((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
			if (data != null && data.getStringExtra(FacebookActivity.EXTRA_ERROR) != null) {
				callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
			} else if (resultCode != Activity.RESULT_OK || data == null) {
				callback.onCancel();
			} else {
				ArrayList<String> to = data.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS);
				callback.onSuccess(new Result(data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID), to));
			}
		});
	}

	public void show(GameRequestContent content) {
		String problem = null;
		if (content.getMessage() == null) {
			problem = "Must specify a message for a game request";
		} else if ((content.getActionType() == GameRequestContent.ActionType.SEND
				|| content.getActionType() == GameRequestContent.ActionType.ASKFOR) && content.getObjectId() == null) {
			problem = "Object id should be provided if action type is send or askfor";
		} else if (content.getTo() != null && content.getFilters() != null) {
			problem = "Cannot specify both to and filters";
		}
		if (problem != null) {
			if (callback != null) {
				callback.onError(new FacebookException(problem));
			}
			return;
		}
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
				.putExtra("to", content.getTo())
				.putExtra("filters", String.valueOf(content.getFilters())), REQUEST_CODE);
	}
}
