// Stand-in for the Helpshift SDK's support screen (FAQs, a section, one FAQ, the conversation).
// It shows which screen it is and closes when the person leaves it.
package com.helpshift.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SupportScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("screen") + (id == null ? "" : " " + id));
		setContentView(title);
	}
}
