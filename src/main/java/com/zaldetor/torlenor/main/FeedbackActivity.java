/*
 * Collects free-text feedback and posts it to the server. The submit button rejects empty text
 * with a toast; otherwise doSendFeedback sends the text as the content form field, with the login
 * token header, while a blocking progress dialog shows. A confirmed reply shows a thank-you toast
 * and closes the screen, and a network error shows a failure toast and keeps the typed text for
 * another try.
 */
package com.zaldetor.torlenor.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class FeedbackActivity extends UmengActivity {
	
	private static final String TAG = FeedbackActivity.class.getSimpleName();
	private EditText mContentView;
	private ProgressDialog mProgressDialog;
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit:
				String content = mContentView.getText().toString();
				// TextUtils.isEmpty rejects only zero-length text, so feedback made only of spaces
				// is still sent.
				if (TextUtils.isEmpty(content)) {
					AndroidUtils.showShortToast(FeedbackActivity.this, "请输入反馈内容");
					return;
				}
				doSendFeedback(content);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);
		
		mContentView = (EditText) findViewById(R.id.content);
		findViewById(R.id.submit).setOnClickListener(mOnClickListener);
	}
	
	/**
	 * content is final so the anonymous getParams can read it when Volley builds the request body.
	 */
	private void doSendFeedback(final String content) {
		StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_SEND_FEEDBACK, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				cancelProgressDialog();
				
				Logger.d(TAG, "==========doSendFeedback response = " + response.toString());
				
				// A reply that doesn't parse, or that parseResonse rejects, closes the dialog but
				// keeps the screen open and shows no toast from here.
				JSONObject resp = HttpApi.toJSONObject(response);
				if (resp != null && HttpApi.parseResonse(FeedbackActivity.this, resp)) {
					
					AndroidUtils.showShortToast(FeedbackActivity.this, "反馈成功，感谢您的反馈！");
					finish();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				AndroidUtils.showShortToast(FeedbackActivity.this, "反馈失败，请重试！");
				
				Logger.d(TAG, "Error : " + error.getMessage());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				// Keeps any base headers and adds the login token under x-auth-token.
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				
				return headers;
			}
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("content", content);
				
				return params;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		
		// Shown after queuing; the listeners run later on the main thread and close it.
		showProgressDialog();
	}
	
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Not cancelable, so the user waits for a response or an error before the dialog goes
			// away.
			mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
		}
	}
	
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
}
