/*
 * Opens the Odnoklassniki invite or suggest dialog for the options passed by OkSdkWrapper. The
 * result comes back through OkApiActivity.onActivityResult to the shared sCallback.
 */
package alnorex.odnoklassniki.sdkwrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;

public class OkInviteActivity extends OkApiActivity{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // сняли возможность создавать скриншоты

        Intent intent = this.getIntent();
        Odnoklassniki odnoklassniki = Odnoklassniki.getInstance();

        String inviteOptions = intent.getStringExtra(OkConsts.INVITE_OPTIONS_PARAM);
        // The extra defaults to true, so an intent without it performs an invite rather than a
        // suggest.
        boolean isSuggest = intent.getBooleanExtra(OkConsts.INVITE_SUGGEST_TOGGLE_PARAM, true);
        HashMap<String, String> inviteOptionsMap = null;

        // Null or empty options pass a null map to the SDK; otherwise the JSON object is converted
        // with OkUtils.toMap.
        if (inviteOptions != null && !inviteOptions.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(inviteOptions);
                inviteOptionsMap = OkUtils.toMap(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable options end the request here with a non-cancelled error, before any
                // dialog opens.
                sCallback.onError(false, "Unable to cast options to HashMap");
                finish();
                return;
            }
        }

        if(isSuggest)
            odnoklassniki.performAppInvite(this, inviteOptionsMap);
        else
            odnoklassniki.performAppSuggest(this, inviteOptionsMap);
    }
}
