/*
 * Runs the Odnoklassniki login screen inside its own activity. On creation it asks the SDK held by
 * the shared OdnoklassnikiContext instance to authorize, using the redirect URL and scopes stored
 * there. When the result comes back, it hands the result to that context and closes.
 */
package ru.mivimex.air.extension.odnoklassniki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.mivimex.air.Air;
import ru.ok.android.sdk.util.OkAuthType;

public class OKAuthActivity extends Activity {
    private Bundle _extras;
    private static final String TAG = "OK_AuthActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Air.logD(TAG, TAG + "::onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if(OdnoklassnikiContext.instance != null) {
            OdnoklassnikiContext.instance.onActivityResult(requestCode, resultCode, data);
        }
        // Closes after every result, even with no context to forward to, so the activity lasts for
        // exactly one authorization round.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Air.logD(TAG, TAG + "::onCreate");
        super.onCreate(savedInstanceState);
        _extras = getIntent().getExtras();

        // Needs init to have run, because the SDK instance, redirect URL and scopes all come from
        // instance.
        if(OdnoklassnikiContext.instance != null) {
            // This activity is passed as the host of the request, and its onActivityResult
            // forwards the outcome.
            OdnoklassnikiContext.instance.mOK.requestAuthorization(this,
                    OdnoklassnikiContext.instance.mRedirectURL,
                    OkAuthType.ANY,
                    OdnoklassnikiContext.instance.mScopes
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Air.logD(TAG, TAG + "::onResume");
        super.onResume();
    }
}
