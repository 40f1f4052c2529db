/*
 * Sends a friend request with a verification message to the user whose id arrives as an intent
 * extra. The send button trims the message and refuses an empty one. It then posts the id and
 * message, with the login token in a header, under the activity's tag so onDestroy can cancel it.
 * On success the activity finishes with RESULT_OK and returns the same user id, so the caller can
 * tell which user was asked.
 */
package com.zaldetor.torlenor.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddFriendActivity extends UmengActivity {

	private static final String TAG = AddFriendActivity.class.getSimpleName();

	public static final String EXTRA_USER_ID = "extra_user_id";

	private EditText mMessageView;
	private ProgressDialog mProgressDialog;
	private long mUserId;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_send:
				String msg = mMessageView.getText().toString().trim();
				if (TextUtils.isEmpty(msg)) {
					AndroidUtils.showShortToast(AddFriendActivity.this, "请输入验证信息");
					// Returning before doRequestFriend means nothing is sent and no dialog
					// appears.
					return;
				}
				doRequestFriend(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
		mMessageView = (EditText) findViewById(R.id.message);

		// Defaults to 0 when the extra is missing, and that value is sent as friendId unchanged.
		mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
	}

	private void doRequestFriend(final String msg) {
		StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_REQUEST_FRIEND,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doRequestFriend response = " + response);
				JSONObject resp = HttpApi.toJSONObject(response);
				if (resp != null && HttpApi.parseResonse(AddFriendActivity.this, resp)) {
					AndroidUtils.showShortToast(AddFriendActivity.this, "熟人请求已发送");
					Intent data = new Intent();
					// Hands back the id the caller passed in, under the same extra key.
					data.putExtra(EXTRA_USER_ID, mUserId);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				// Showing the error is left to HttpApi.parseError.
				HttpApi.parseError(AddFriendActivity.this, error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies Volley's default headers and adds the saved login token, read when the
				// request is built.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put(HttpApi.HEADER_X_AUTH_TOKEN, PreferenceHelper.getLoginToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sent as the decimal string of the long id.
				params.put("friendId", String.valueOf(mUserId));
				params.put("msg", msg);
				return params;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Not cancelable by the user; only the response or error callback closes it.
			mProgressDialog = ProgressDialog.show(this, null, "正在发送，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyVolley.cancelAll(TAG);
	}
}
