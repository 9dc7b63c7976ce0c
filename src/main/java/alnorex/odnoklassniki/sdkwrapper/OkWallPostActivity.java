/*
 * Publishes a wall post through the Odnoklassniki SDK from the JSON and options that
 * OkSdkWrapper.sharePost puts in the intent. The result returns through
 * OkApiActivity.onActivityResult to sCallback.
 */
package alnorex.odnoklassniki.sdkwrapper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;

public class OkWallPostActivity extends OkApiActivity{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // сняли возможность создавать скриншоты
        // A missing instance is only logged, and execution continues to getInstance below.
        if (!Odnoklassniki.hasInstance()) {
            Log.e(OkConsts.LOG_TAG, "Odnoklassniki instance was not created!");
        }

        Intent intent = this.getIntent();

        String wallPostJson = intent.getStringExtra(OkConsts.WALL_POST_JSON_PARAM);
        String wallPostOptions = intent.getStringExtra(OkConsts.WALL_POST_OPTIONS_PARAM);

        HashMap<String, String> wallPostOptionsMap = null;
        // Options are optional: null or empty gives a null map, otherwise the JSON object is
        // converted with OkUtils.toMap. A parse error reports a non-cancelled error and finishes
        // the activity.
        if (wallPostOptions != null && !wallPostOptions.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(wallPostOptions);
                wallPostOptionsMap = OkUtils.toMap(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                sCallback.onError(false, "Unable to cast options to HashMap");
                finish();
                return;
            }
        }

        Odnoklassniki odnoklassniki = Odnoklassniki.getInstance();
        // The post JSON is passed to the SDK as the raw string from the intent.
        odnoklassniki.performPosting(this, wallPostJson, false, wallPostOptionsMap);
    }
}
