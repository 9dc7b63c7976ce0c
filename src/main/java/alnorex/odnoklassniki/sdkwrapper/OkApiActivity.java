/*
 * Base activity for Odnoklassniki viral actions such as posting and invites, which subclasses
 * start in onCreate. It turns the SDK's activity result into one call on the static sCallback and
 * then finishes.
 */
package alnorex.odnoklassniki.sdkwrapper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;

public class OkApiActivity extends Activity {
    /**
     * Set by OkSdkWrapper before a subclass starts. There is a single static slot, so the most
     * recent request's callback receives the result.
     */
    public static OkApiCallback sCallback = null;

    private static final String cCancelString = "Operation was cancelled by user";
    private static final String cCancelStringSuggest = "Рекомендация друзьям отменена";
    private static final String cCancelStringInvite = "Приглашение друзей отменено";
    private static final String cCancelStringPosting = "Постинг был отменен";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Odnoklassniki odnoklassniki = Odnoklassniki.getInstance();

        // Results whose request code is not a viral request are ignored here.
        if (odnoklassniki.isActivityRequestViral(requestCode)) {
            odnoklassniki.onActivityResultResult(requestCode, resultCode, data, new OkListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (sCallback == null) {
                        Log.e(OkConsts.LOG_TAG, "You did not set callback for OkApiActivity");
                        finish();
                        return;
                    }

                    sCallback.onSuccess(json.toString());
                    finish();
                }

                @Override
                public void onError(String error) {
                    if (sCallback == null) {
                        Log.e(OkConsts.LOG_TAG, "You did not set callback for OkApiActivity");
                        finish();
                        return;
                    }

                    // An error counts as cancelled only when it equals one of the four fixed
                    // messages exactly, for example the posting one. Any other text is reported
                    // with cancelled false.
                    Boolean isCancelled = (error.equals(cCancelString)) || (error.equals(cCancelStringPosting)) || (error.equals(cCancelStringInvite)) || (error.equals(cCancelStringSuggest));

                    sCallback.onError(isCancelled, error);
                    finish();
                }
            });
        }
    }
}
