/*
 * Shows one web page inside the app: the title and the address come from the launching intent's
 * EXTRA_TITLE and EXTRA_URL extras, the page loads in an embedded WebView, and the back view
 * finishes the activity.
 */
package com.zaldetor.torlenor.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class WebViewActivity extends UmengActivity {

	private static final String TAG = WebViewActivity.class.getSimpleName();

	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_URL = "extra_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_TITLE));

		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps links the user follows inside this WebView instead of
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
