/*
 * Loads nearby parties from the server and hands them to the inflated MainFragmentView, together
 * with the optional party the user is currently in. The first load runs with a blocking progress
 * dialog when the fragment is first shown. Later loads run on resume if a preference flag asks for
 * one, and on a tab-0 refresh event. The event handler is registered only between onResume and
 * onPause, so refresh events arriving while paused are missed. Every request carries TAG, so
 * onDestroy can cancel any that are still pending.
 */
package com.zaldetor.torlenor.main.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.event.OnTabRefreshEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.main.view.MainFragmentView;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends LazyFragment {
	private static final String TAG = MainFragment.class.getSimpleName();

	private EventHandler mEventHandler = new EventHandler();
	/**
	 * The layout's root view is cast directly, so R.layout.fragment_main must have a
	 * MainFragmentView as its root, or onCreateView throws ClassCastException.
	 */
	private MainFragmentView mMainView;
	/**
	 * Null whenever no dialog is open; showProgressDialog checks this to avoid stacking a second
	 * dialog.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Kept across loads and cleared only after a successful parse, so a failed request leaves the
	 * previous list and view as they were.
	 */
	private List<Party> mPartyList = new ArrayList<Party>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_main, container, false);
		mMainView = (MainFragmentView) view;
		return view;
	}

	@Override
	protected void onFinishInflateView() {
	}

	@Override
	protected void onFirstVisibleToUser() {
		doGetNearPartyList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBusFactory.GLOBAL.register(mEventHandler);

		// Reloads silently, without a dialog. The flag is reset right after the request is queued,
		// not after it succeeds, so each set of the flag triggers exactly one reload.
		if(PreferenceHelper.isNeedRefreshMain()){
			doGetNearPartyList(false);
			PreferenceHelper.setNeedRefreshMain(false);
		}
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}

	private void doGetNearPartyList(boolean showProgressDialog) {
		String url = HttpApi.URL_GET_NEAR_PARTY_LIST;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String longitude = PreferenceHelper.getLongitude();
		String latitude = PreferenceHelper.getLatitude();

		// Location is sent only when both coordinates are non-empty; otherwise the request carries
		// max alone.
		if (!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)) {
			builder.appendQueryParameter("longitude", longitude);
			builder.appendQueryParameter("latitude", latitude);
		}
		
		// For example, longitude 116.3 and latitude 39.9 give a query of
		// longitude=116.3&latitude=39.9&max=10.
		builder.appendQueryParameter("max", String.valueOf(10));
		Logger.d(TAG, "========doGetNearPartyList url = " + builder.build().toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder
				.build().toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed before parsing, so it goes away whether or not
						// parseResonse accepts the body.
						cancelProgressDialog();
						Logger.d(TAG, "========doGetNearPartyList response = " + response.toString());
						if(HttpApi.parseResonse(getActivity(), response)){
							mPartyList.clear();
							JSONObject content = response.optJSONObject("content");
							JSONArray array = content.optJSONArray("partyList");
							
							Party party = null;
							for (int i = 0, size = array.length(); i < size; i++) {
								party = Party.create(array.optJSONObject(i));
								mPartyList.add(party);
							}
							
							// currentParty is optional; when the field is absent, null is passed
							// to updateData.
							JSONObject currentParty = content.optJSONObject("currentParty");
							Party current = null;
							if(currentParty!=null){
								current = Party.create(currentParty);
							}

							mMainView.updateData(mPartyList, current);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged, and the list and view keep their last data.
						cancelProgressDialog();
						Logger.d(TAG, "Error : " + error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies the base headers and adds x-auth-token only when a login token is stored,
				// so logged-out users still get the list.
				Map<String, String> headers = new HashMap<>(super.getHeaders());
				
				String login_token = PreferenceHelper.getLoginToken();
				if (!TextUtils.isEmpty(login_token)) {
					headers.put("x-auth-token", login_token);
				}
				
				return headers;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		// The dialog is shown after the request is queued; cancelProgressDialog in either callback
		// closes it.
		if (showProgressDialog) {
			showProgressDialog();
		}
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// The dialog is indeterminate and not cancelable, so only a response, an error or
			// onDestroy closes it.
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					"正在加载数据，请稍后...", true, false);
		}

	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private class EventHandler {
		@Subscribe
		public void refresh(OnTabRefreshEvent event) {
			// Refresh events for other tab indices are ignored.
			if (event.getTab() == 0) {
				doGetNearPartyList(true);
			}
		}
	}

	@Override
	protected String Tag() {
		return TAG;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG stops Volley from delivering responses to this destroyed fragment.
		MyVolley.cancelAll(TAG);
		cancelProgressDialog();
	}
}
