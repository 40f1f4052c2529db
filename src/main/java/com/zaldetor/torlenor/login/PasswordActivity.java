/*
 * Final registration step: takes the verification code, nickname and mobile from the starting
 * intent and asks the user to choose and confirm a password. doRegister validates both fields,
 * then posts all four values as a JSON body behind a progress dialog. On an accepted reply it
 * stores the x-auth-token header and the user id in PreferenceHelper, sets RESULT_OK and finishes.
 * On any network error it shows a retry toast.
 */
package com.zaldetor.torlenor.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class PasswordActivity extends UmengActivity {

	private static final String TAG = PasswordActivity.class.getSimpleName();

	/**
	 * Keys the starting activity uses to pass data in; ForgetPasswordActivity sends the vcode and
	 * mobile keys under these same strings.
	 */
	public static final String EXTRA_VCODE = "extra_vcode";
	public static final String EXTRA_NICK_NAME = "extra_nick_name";
	public static final String EXTRA_MOBILE = "extra_mobile";

	private EditText mPasswordView;
	private EditText mPassword2View;
	private ProgressDialog mProgressDialog;

	private String mVCode;
	private String mNickName;
	private String mMobile;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.confirm).setOnClickListener(mOnClickListener);

		mPasswordView = (EditText)findViewById(R.id.password);
		mPassword2View = (EditText)findViewById(R.id.password2);

		// Read once here and reused unchanged for every registration attempt.
		mVCode = getIntent().getStringExtra(EXTRA_VCODE);
		mNickName = getIntent().getStringExtra(EXTRA_NICK_NAME);
		mMobile = getIntent().getStringExtra(EXTRA_MOBILE);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.confirm:
					doRegister();
					break;
			}
		}
	};

	private void doRegister() {

		mPassword = mPasswordView.getText().toString();
		String password2 = mPassword2View.getText().toString();
		// A password must have at least 6 characters, so "abc12" (5) is rejected, and the
		// confirmation must not be empty.
		if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(password2) || mPassword.length() < 6) {
			AndroidUtils.showShortToast(this, "请设置密码(不少于6位)");
			return;
		}
		// TextUtils.equals compares contents, so two matching strings pass.
		if (!TextUtils.equals(mPassword, password2)) {
			AndroidUtils.showShortToast(this, "密码与确认密码不同");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", mNickName);
		params.put("password", mPassword);
		params.put("vcode", mVCode);
		params.put("mobile", mMobile);
		Response.Listener<HeaderResponse> listener = new Response.Listener<HeaderResponse>() {
			@Override
			public void onResponse(HeaderResponse hr) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doRegister response = " + hr.response.toString());
				// Nothing is stored and the screen stays open unless HttpApi.parseResonse accepts
				// the reply.
				if (HttpApi.parseResonse(PasswordActivity.this, hr.response)) {
					String xAuthToken = hr.headers.get("x-auth-token");
					PreferenceHelper.setLoginToken(xAuthToken);
					JSONObject content = hr.response.optJSONObject("content");
					User user = User.create(content);
					PreferenceHelper.setUserId(user.getId());
					// Reports success to the activity that started this one for a result, so it
					// can close as well.
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				AndroidUtils.showShortToast(PasswordActivity.this, "注册失败，请重试！");
			}
		};
		// The map becomes the JSON request body, unlike login, which sends credentials in a
		// header.
		JsonObjectHeadersRequest request = new JsonObjectHeadersRequest(Request.Method.POST, HttpApi.URL_USER_REGISTER,new JSONObject(params), listener, errorListener);
		request.setTag(TAG);
		MyVolley.add(request);
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Not cancelable, and the null guard stops repeat confirm taps from stacking dialogs.
			mProgressDialog = ProgressDialog.show(PasswordActivity.this, null, "正在注册，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Reset to null so a later attempt can show a new dialog.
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
		// Drops any pending registration request tagged with TAG when the screen is destroyed.
		MyVolley.cancelAll(TAG);
	}
}
