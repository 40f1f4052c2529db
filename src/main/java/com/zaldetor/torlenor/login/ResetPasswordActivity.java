/*
 * Lets the user set a new password once a verify code is known. The mobile number and code arrive
 * as intent extras, and the confirm button posts them with the new password. Input is checked
 * locally first. Then a Volley request tagged with the activity's tag is queued and a modal
 * progress dialog shown. Both response callbacks close the dialog, and onDestroy cancels any
 * request still pending under that tag.
 */
package com.zaldetor.torlenor.login;

import android.app.ProgressDialog;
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
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends UmengActivity {

	private static final String TAG = ResetPasswordActivity.class.getSimpleName();

	/**
	 * Extra keys the caller sets; onCreate reads both, and they are sent as the mobile and vcode
	 * form fields.
	 */
	public static final String EXTRA_VCODE = "extra_vcode";
	public static final String EXTRA_MOBILE = "extra_mobile";

	private EditText mPasswordView;
	private EditText mPassword2View;
	private ProgressDialog mProgressDialog;

	private String mVCode;
	private String mMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.confirm).setOnClickListener(mOnClickListener);

		mPasswordView = (EditText)findViewById(R.id.password);
		mPassword2View = (EditText)findViewById(R.id.password2);

		mVCode = getIntent().getStringExtra(EXTRA_VCODE);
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
					doResetPassword();
					break;
			}
		}
	};

	private void doResetPassword() {
		final String password = mPasswordView.getText().toString();
		String password2 = mPassword2View.getText().toString();
		// Both fields must be filled and the password must have at least 6 characters. The
		// confirmation's length is covered by the equality check that follows.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2) || password.length() < 6) {
			AndroidUtils.showShortToast(this, "请设置密码(不少于6位)");
			return;
		}
		if (!TextUtils.equals(password, password2)) {
			AndroidUtils.showShortToast(this, "密码与确认密码不同");
			return;
		}
		StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_RESET_PASSWORD,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doResetPassword response = " + response);
				JSONObject resp = HttpApi.toJSONObject(response);
				// Only when HttpApi.parseResonse returns true does the activity finish with
				// RESULT_OK.
				if (resp != null && HttpApi.parseResonse(ResetPasswordActivity.this, resp)) {
					AndroidUtils.showShortToast(ResetPasswordActivity.this, "密码重置成功，请重新登录");
					setResult(RESULT_OK);
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				Logger.d(TAG, "Error : " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mMobile);
				params.put("vcode", mVCode);
				params.put("password", password);
				return params;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		// The dialog is not cancelable, so it stays up until one of the two callbacks closes it.
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在提交，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Cleared so that the next request creates a new dialog.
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
		// Cancelling by TAG keeps pending callbacks from running on the destroyed activity.
		MyVolley.cancelAll(TAG);
	}
}
