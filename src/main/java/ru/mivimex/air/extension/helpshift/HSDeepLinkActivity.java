/*
 * Opens a Helpshift screen for an incoming deep link through the static
 * HelpshiftAirContext.instance, then closes itself. The link's query decides the screen: faqid
 * takes precedence over sectionid, and with neither nothing opens.
 */
package ru.mivimex.air.extension.helpshift;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class HSDeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("HSDeepLinkActivity", "Created");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri deepLinks = intent.getData();
        Log.d("HSDeepLinkActivity", "Deep link received - " + deepLinks);
        // The instance exists only once the extension context has been constructed; without it the
        // link is logged and dropped.
        if (HelpshiftAirContext.instance != null) {
            if (deepLinks.getQueryParameter("faqid") != null) {
                Log.d("HSDeepLinkActivity", "faqid: " + deepLinks.getQueryParameter("faqid"));
                // faqid=0 opens the conversation screen instead of an FAQ, while any other value,
                // such as faqid=12, opens that single FAQ; both use default config.
                if (deepLinks.getQueryParameter("faqid").equals("0")) {
                    HelpshiftAirContext.instance.showConversation(null);
                } else {
                    HelpshiftAirContext.instance.showSingleFAQ(deepLinks.getQueryParameter("faqid"), null);
                }
            }

            else if (deepLinks.getQueryParameter("sectionid") != null) {
                Log.d("HSDeepLinkActivity", "sectionid: " + deepLinks.getQueryParameter("sectionid"));
                HelpshiftAirContext.instance.showFAQSection(deepLinks.getQueryParameter("sectionid"), null);
            }
            else {
                Log.d("HSDeepLinkActivity", "skip section && faq");
            }
        }
        else {
            Log.d("HSDeepLinkActivity", "HelpshiftAirContext - not exist");
        }

        // finish runs on every path, so this activity never stays on screen.
        finish();
    }
}
