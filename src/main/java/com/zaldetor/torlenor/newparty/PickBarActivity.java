/*
 * Hosts a PickBarFragment in the content container, with a back button that closes the screen
 * without setting a result.
 */
package com.zaldetor.torlenor.newparty;

import android.os.Bundle;
import android.view.View;

import com.zaldetor.torlenor.umeng.UmengFragmentActivity;
import com.torlenor.user2.R;

public class PickBarActivity extends UmengFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_bar);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, new PickBarFragment()).commit();
	}
}
