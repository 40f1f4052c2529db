/*
 * Loads and shows the current user's identity card for one party and lets the user ask the server
 * to verify it. onFinishInflateView reads the party id from the host activity's intent, wires the
 * two buttons and hides the user overlay. onFirstVisibleToUser then starts the identity GET, whose
 * response sets the card image and chooses between showing the user overlay and showing the verify
 * button. The verify button posts location and party id, and a successful answer triggers the
 * identity fetch again. Both requests send the login token header, share one progress dialog and
 * carry TAG so onDestroy can cancel them.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.WebViewActivity;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdCardUserFragment extends LazyFragment {

	private static final String TAG = IdCardUserFragment.class.getSimpleName();
	private View mView;
	private IdCardView mIdCardView;
	private TextView mVerifyInfoView;
	/**
	 * Comes from the host activity's intent and defaults to 0 when the extra is missing, in which
	 * case 0 is sent to the server in both requests.
	 */
	private long partyId;
	/**
	 * Non-null only while a dialog is up; both requests share it, so the first callback to arrive
	 * closes it.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * One listener serves the verify button and the rule-page link, dispatching on the clicked
	 * view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.verify:
				doRequestidentityVerify();
				break;
				
			case R.id.view_declare:
				// Opens the rule page inside WebViewActivity, passing the title and URL as intent
				// extras.
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("extra_title", "扑克牌中奖规则");
				intent.putExtra("extra_url", HttpApi.URL_RULE_PAGE);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_id_card_user, container, false);
		return mView;
	}

	@Override
	protected void onFinishInflateView() {
		partyId = getActivity().getIntent().getLongExtra("extra_party_id", 0);
		mView.findViewById(R.id.verify).setOnClickListener(mOnClickListener);
		mView.findViewById(R.id.view_declare).setOnClickListener(mOnClickListener);
		mIdCardView = ((IdCardView) mView.findViewById(R.id.id_card));
		// The avatar and name overlay stays hidden until a response marks the card as verified.
		mIdCardView.setUserShown(false);
		mVerifyInfoView = ((TextView) mView.findViewById(R.id.verify_info));
	}

	@Override
	protected void onFirstVisibleToUser() {
		// The identity load waits until the fragment is first visible instead of running when the
		// view is created.
		doGetMyIdentity();
	}
	
	private void doGetMyIdentity() {
		// Adds partyId to the base URL as a query parameter, for example partyId 42 adds
		// partyId=42.
		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_MY_IDENTITY).buildUpon();
		builder.appendQueryParameter("partyId", String.valueOf(partyId));
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed before parsing, so it goes away whether or not the
						// response is accepted.
						cancelProgressDialog();
						Logger.d(TAG, "==========doGetMyIdentity response = "
								+ response.toString());
						// Views change only when parseResonse accepts the response; otherwise the
						// card keeps its current state.
						if (HttpApi.parseResonse(getActivity(), response)) {
							JSONObject content = response.optJSONObject("content");
							// optString gives an empty string when pokerInfo is missing, and the
							// check below treats that as unverified.
							String pokerInfo = content.optString("pokerInfo");
							mIdCardView.setIdCard(pokerInfo);
							
							User user = User.create(content.optJSONObject("pokerUser"));
							// A card image ending in "0.png" means the identity is not verified yet
							if (!TextUtils.isEmpty(pokerInfo) && !pokerInfo.endsWith("0.png")) {
								mIdCardView.setUserIcon(user.getUserimage());
								mIdCardView.setUserName(user.getNickname());
								mIdCardView.setUserShown(true);
								// INVISIBLE keeps the button's space in the layout, so the
								// surrounding views do not move.
								mView.findViewById(R.id.verify).setVisibility(View.INVISIBLE);
							} else {
								// Clearing the icon and name stops a previously verified user from
								// staying on screen after a refresh.
								mIdCardView.setUserIcon(null);
								mIdCardView.setUserName(null);
								mIdCardView.setUserShown(false);
								mView.findViewById(R.id.verify).setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						HttpApi.parseError(getActivity(), error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies the base headers into a new mutable map and adds the stored login token
				// each time the request is sent.
				Map<String, String> header = new HashMap<String, String>(super.getHeaders());
				header.put("x-auth-token", PreferenceHelper.getLoginToken());
				return header;
			}
		};
		// The tag lets onDestroy cancel this request through MyVolley.cancelAll(TAG).
		jsonObjectRequest.setTag(TAG);
		MyVolley.add(jsonObjectRequest);
		// Shown after queueing; if a dialog is already up, showProgressDialog does nothing.
		showProgressDialog();
	}
	
	private void doRequestidentityVerify() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				HttpApi.URL_REQUEST_IDENTITY_VERIFY,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						Logger.d(TAG, "==========doRequestidentityVerify response = " + response.toString());
						// The body arrives as plain text and is converted here; if that gives
						// null, nothing is shown, but the dialog is already closed.
						JSONObject responseJSONObject = HttpApi.toJSONObject(response);
						if (responseJSONObject != null) {
							// The server's content message is toasted whether or not parseResonse
							// then accepts the response.
							AndroidUtils.showShortToast(getActivity(), responseJSONObject.optString("content"));
							if (HttpApi.parseResonse(getActivity(), responseJSONObject)) {
								// After a successful request the identity is fetched again, so the
								// card image and verify button show the new state.
								doGetMyIdentity();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						AndroidUtils.showShortToast(getActivity(), "验证失败，请重试！");
						Logger.d(TAG, "Error : " + error.getMessage());
					}
				}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> header = new HashMap<String, String>(super.getHeaders());
				header.put("x-auth-token", PreferenceHelper.getLoginToken());
				return header;
			}
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("longitude", PreferenceHelper.getLongitude());
				params.put("latitude", PreferenceHelper.getLatitude());
				params.put("partyId", String.valueOf(partyId));
				return params;
			}
		};
		stringRequest.setTag(TAG);
		MyVolley.add(stringRequest);
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// The guard stops dialogs from stacking; the dialog is indeterminate, and the user
			// cannot cancel it (last argument false).
			mProgressDialog = ProgressDialog.show(getActivity(), null, "正在加载，请稍后...", true, false);
		}
	}
	
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Resetting the field lets the next show create a fresh dialog; a dialog that exists
			// but is not showing stays in the field.
			mProgressDialog = null;
		}
	}
	
	@Override
	protected String Tag() {
		return TAG;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels in-flight requests so their callbacks do not run against a destroyed fragment,
		// then closes any open dialog.
		MyVolley.cancelAll(TAG);
		cancelProgressDialog();
	}
}
