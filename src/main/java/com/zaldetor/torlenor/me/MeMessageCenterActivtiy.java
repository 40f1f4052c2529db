/*
 * Shows message counts for the system, party and friend categories, and opens the list screen for
 * a category when its row is tapped. The counts are fetched with the login token every time the
 * screen resumes, so returning from a list screen reloads them. A progress dialog covers each
 * fetch until either response path cancels it.
 */
package com.zaldetor.torlenor.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeMessageCenterActivtiy extends UmengActivity {
	private static final String TAG = MeMessageCenterActivtiy.class.getSimpleName();

	private ProgressDialog mProgressDialog;
	private TextView mSystemCountView;
	private TextView mPartyCountView;
	private TextView mFriendCountView;

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSystemCountView = (TextView) findViewById(R.id.system_message_count);
		mPartyCountView = (TextView) findViewById(R.id.party_message_count);
		mFriendCountView = (TextView) findViewById(R.id.friend_message_count);

		findViewById(R.id.item_system_message).setOnClickListener(mOnClickListener);
		findViewById(R.id.item_party_message).setOnClickListener(mOnClickListener);
		findViewById(R.id.item_friend_message).setOnClickListener(mOnClickListener);
	}
	
	/**
	 * One listener serves all three rows and dispatches on the clicked view's id to the matching
	 * list activity.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_system_message:
				startActivity(new Intent(MeMessageCenterActivtiy.this, SystemMessageListActivity.class));
				break;
			case R.id.item_party_message:
				startActivity(new Intent(MeMessageCenterActivtiy.this, PartyMessageListActivity.class));
				break;
			case R.id.item_friend_message:
				startActivity(new Intent(MeMessageCenterActivtiy.this, FriendMessageListActivity.class));
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here, not only in onCreate, refreshes the counts each time the user comes back
		// from a message list.
		doGetMessageList();
	}

	private void doGetMessageList() {
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, HttpApi.URL_GET_MESSAGE_LIST, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doGetMessageList response = " + response.toString());
				// A rejected response leaves the previous counts on screen.
				if (HttpApi.parseResonse(MeMessageCenterActivtiy.this, response) == false) {
					return;
				}
				JSONObject jsonObject = response.optJSONObject("content");
				// optInt returns 0 for a missing or non-numeric field, so a content of
				// {"system":3} shows "(3)", "(0)" and "(0)".
				int systemCount = jsonObject.optInt("system");
				int partyCount = jsonObject.optInt("party");
				int firendCount = jsonObject.optInt("friend");
				mSystemCountView.setText("(" + systemCount + ")");
				mPartyCountView.setText("(" + partyCount + ")");
				mFriendCountView.setText("(" + firendCount + ")");
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				// Network errors are only logged; the counts keep their earlier text.
				Logger.d(TAG, "==========doGetMessageList VolleyError = " + error.toString());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		showProgressDialog();
	}
	
	private void showProgressDialog() {
		// Each resume calls this, so the null check stops a quick return to the screen from
		// opening a second dialog over one that is still showing.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending count requests are cancelled so their callbacks do not touch views after the
		// activity is destroyed.
		MyVolley.cancelAll(TAG);
	}
}
