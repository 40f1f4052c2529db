/*
 * Shows the app's label and the version name from its package info, with buttons to close the
 * screen and to open FeedbackActivity. One click listener serves both buttons by switching on view
 * id.
 */
package com.zaldetor.torlenor.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class AboutActivity extends UmengActivity {

	private static final String TAG = AboutActivity.class.getSimpleName();

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.feedback:
				startActivity(new Intent(AboutActivity.this, FeedbackActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.feedback).setOnClickListener(mOnClickListener);

		((TextView) findViewById(R.id.name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		// Starts empty so that, if the package lookup throws, the label shows its prefix with no
		// version after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version)).setText("版本 " + version);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
