/*
 * Collects a phone number and an SMS verification code as the first step of a password reset, then
 * passes both to the next screen. Tapping the get-code control validates the number, posts it to
 * the SMS endpoint and starts a countdown on mHandler that keeps the control disabled until it
 * runs out. Tapping next validates the number, asks nextIntent for the target screen, validates
 * the code and starts that screen for a result. An OK result is passed back to this screen's
 * caller and closes this screen. Subclasses can swap the layout and the next screen through
 * getLayoutId and nextIntent.
 */
package com.zaldetor.torlenor.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.zaldetor.torlenor.api.HttpApi;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends UmengActivity {

	private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

	private EditText mPhoneView;
	private EditText mVerifyCodeView;
	private TextView mGetVerifyCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.next).setOnClickListener(mOnClickListener);
		mPhoneView = (EditText)findViewById(R.id.phone);
		mVerifyCodeView = (EditText)findViewById(R.id.verify_code);
		mGetVerifyCodeView = (TextView)findViewById(R.id.get_verify_code);
		mGetVerifyCodeView.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.get_verify_code:
					doGetVerifyCode();
					break;
				case R.id.next:{
					String mobile = mPhoneView.getText().toString();
					// Same phone check as doGetVerifyCode: non-empty, exactly 11 characters, and
					// accepted by AndroidUtils.isPhoneNumberValid.
					if (TextUtils.isEmpty(mobile) || mobile.length() != 11
							|| !AndroidUtils.isPhoneNumberValid(mobile)) {
						AndroidUtils.showShortToast(ForgetPasswordActivity.this, "请填写正确的11位手机号码");
						return;
					}
					// The phone is checked before the next screen is chosen, and the code only
					// after, so a null from an override stops here with no code toast.
					Intent intent = nextIntent(mobile);
					if (intent == null) {
						return;
					}
					String vCode = mVerifyCodeView.getText().toString();
					if (TextUtils.isEmpty(vCode) || vCode.length() != 6) {
						AndroidUtils.showShortToast(ForgetPasswordActivity.this, "请输入正确的验证码(6位)");
						return;
					}
					// These keys are the same strings as PasswordActivity's EXTRA_VCODE and
					// EXTRA_MOBILE.
					intent.putExtra("extra_vcode", vCode);
					intent.putExtra("extra_mobile", mobile);
					startActivityForResult(intent, 0);
					break;
				}
			}
		}
	};

	protected int getLayoutId() {
		return R.layout.activity_forget_password;
	}

	/** The next step's screen for this mobile number, or null when the rest of this screen's input is wrong. */
	protected Intent nextIntent(String mobile) {
		return new Intent(this, ResetPasswordActivity.class);
	}

	/**
	 * Shared between mRunnable and each new request; reset to 60 once the countdown reaches zero.
	 */
	private int mRemainTime = 60;
	private Handler mHandler = new Handler();
	// Counts down once per second until the verify code can be requested again
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Trace from 60: the first run shows 60 and posts again; the labels run 60 down to 1 a
			// second apart, and the run at zero re-enables the control, about 60 seconds after the
			// tap.
			if (mRemainTime == 0) {
				mGetVerifyCodeView.setText("获取验证码");
				mGetVerifyCodeView.setEnabled(true);
				mRemainTime = 60;
			} else {
				mGetVerifyCodeView.setText(mRemainTime + "秒后重试");
				mGetVerifyCodeView.setEnabled(false);
				mRemainTime--;
				mHandler.postDelayed(mRunnable, 1000);
			}
		}
	};

	/**
	 * Sends the code request as a form POST with a single mobile field. The success response is
	 * only logged.
	 */
	private void doGetVerifyCode() {
		final String mobile = mPhoneView.getText().toString();
		if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !AndroidUtils.isPhoneNumberValid(mobile)) {
			AndroidUtils.showShortToast(this, "请填写正确的11位手机号码");
			return;
		}
		StringRequest request = new StringRequest(StringRequest.Method.POST, HttpApi.URL_REQUEST_SMS,
													new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.d(TAG, "==========doGetVerifyCode response = " + response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AndroidUtils.showShortToast(ForgetPasswordActivity.this, "获取验证码失败，请重试！");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile",mobile);
				return params;
			}
		};
		// The tag lets onDestroy cancel this request if it is still pending.
		request.setTag(TAG);
		MyVolley.add(request);
		// The countdown starts as soon as the request is queued, whatever the server answers, and
		// the disabled control blocks repeat taps until it ends.
		mHandler.post(mRunnable);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Success on the next screen closes this one too and reports OK to whoever started it.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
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
		MyVolley.cancelAll(TAG);
		// Removing the pending tick stops the countdown from touching views after the activity is
		// gone.
		mHandler.removeCallbacks(mRunnable);
	}


}
