/*
 * Signs the user in with a mobile number and password, and links to the register and
 * forgot-password screens. doLogin sends the credentials only in a Basic Authorization header on a
 * body-less POST. A successful reply stores the x-auth-token header and the user id in
 * PreferenceHelper, flags the main screen for refresh, submits any saved coordinates and closes
 * the screen. A progress dialog covers the request and is closed by either callback. When both
 * extras arrive, onCreate logs in straight away, and an OK result from a screen started here also
 * closes this one.
 */
package com.zaldetor.torlenor.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldetor.torlenor.MainService;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.JsonObjectHeadersRequest;
import com.zaldetor.torlenor.common.JsonObjectHeadersRequest.HeaderResponse;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.User;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends UmengActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Callers can prefill both fields, and supplying both triggers an automatic login.
	 */
	public static final String EXTRA_MOBILE = "extra_mobile";
	public static final String EXTRA_PASSWORD = "extra_password";

	private EditText mNameView;
	private EditText mPasswordView;
	private ImageView mUserIconView;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		mUserIconView = (ImageView)findViewById(R.id.user_icon);
		mNameView = (EditText)findViewById(R.id.name);
		mPasswordView = (EditText)findViewById(R.id.password);

		findViewById(R.id.login).setOnClickListener(mOnClickListener);
		findViewById(R.id.register).setOnClickListener(mOnClickListener);
		findViewById(R.id.forget_password).setOnClickListener(mOnClickListener);

		String mobile = getIntent().getStringExtra(EXTRA_MOBILE);
		String password = getIntent().getStringExtra(EXTRA_PASSWORD);
		mNameView.setText(mobile);
		mPasswordView.setText(password);
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
			doLogin(mobile, password);
		}else {
			// With no mobile extra, the last stored mobile prefills the name field; a mobile given
			// without a password is left in place.
			if (TextUtils.isEmpty(mobile)) {
				mNameView.setText(PreferenceHelper.getMobile());
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.login:{
					String mobile = mNameView.getText().toString();
					String password = mPasswordView.getText().toString();
					doLogin(mobile, password);
					break;
				}
				case R.id.register:{
						startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
					break;
				}
				case R.id.forget_password:{
					startActivityForResult(new Intent(LoginActivity.this, ForgetPasswordActivity.class), 0);
					break;
				}
			}
		}
	};

	/**
	 * Field values are sent unvalidated; empty input reaches the server and is rejected there.
	 */
	private void doLogin(final String mobile, final String password) {
		Response.Listener<HeaderResponse> listener = new Response.Listener<HeaderResponse>() {
			@Override
			public void onResponse(HeaderResponse hr) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doLogin response = " + hr.response.toString());
				// Token and user data are stored only when HttpApi.parseResonse accepts the body;
				// otherwise the screen stays open.
				if (HttpApi.parseResonse(LoginActivity.this, hr.response)) {
					String xAuthToken = hr.headers.get("x-auth-token");
					PreferenceHelper.setLoginToken(xAuthToken);
					JSONObject content = hr.response.optJSONObject("content");
					User user = User.create(content);
					PreferenceHelper.setUserId(user.getId());
					PreferenceHelper.setNeedRefreshMain(true);
					String longitude = PreferenceHelper.getLongitude();
					String latitude = PreferenceHelper.getLatitude();
					// Coordinates are stored as strings and submitted only when both exist.
					if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
						MainService.doSubmitCoordinate(Double.parseDouble(longitude), Double.parseDouble(latitude));
					}
					finish();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only HTTP 401 produces the wrong-credentials toast; other failures are just
				// logged after the dialog closes.
				if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
					AndroidUtils.showShortToast(LoginActivity.this, "手机号或密码错误");
				}
				Logger.d(TAG, "==========doLogin VolleyError = " + error.getMessage());
				cancelProgressDialog();
			}
		};
		JsonObjectHeadersRequest request = new JsonObjectHeadersRequest(Request.Method.POST, HttpApi.URL_USER_LOGIN,null, listener, errorListener) {
			// Sends the credentials as HTTP Basic authorization
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies the parent's headers into a new map, so adding Authorization leaves the
				// parent's map unchanged.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				// For example, mobile m and password p give m:p, which is Base64-encoded with
				// NO_WRAP so no line break ends up inside the header value.
				String mp = String.format("%s:%s", mobile, password);
				String authorization = "Basic " + Base64.encodeToString(mp.getBytes(), Base64.NO_WRAP);
				headers.put("Authorization", authorization);
				return headers;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		// The dialog is shown after the request is queued, and its null guard keeps a second tap
		// from stacking another dialog.
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Indeterminate and not cancelable, so the user cannot dismiss it while the request
			// runs.
			mProgressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Clearing the field lets the next login attempt create a fresh dialog.
			mProgressDialog = null;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result from register or forgot-password means the user is handled there, so login
		// closes too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the in-flight login so its callbacks do not run against a destroyed activity.
		MyVolley.cancelAll(TAG);
	}
}
