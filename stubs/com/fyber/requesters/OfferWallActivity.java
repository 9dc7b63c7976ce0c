// Stand-in for Fyber's offer wall screen: shows the offers of the app and user it was opened for.
package com.fyber.requesters;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("Offers for " + getIntent().getStringExtra("userId"));
		setContentView(title);
	}
}
