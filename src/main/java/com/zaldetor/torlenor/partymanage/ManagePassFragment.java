/*
 * Lists the users in one party whose sign-up has status 2, and lets the manager remove any of
 * them. The list loads once, when LazyFragment reports the fragment first visible, using the party
 * id set through setPartyId. A reject button in a row posts a RejectPartySignEvent, which
 * EventHandler gets while the fragment is resumed. It then sends a kick-out POST, and on success
 * removes that user and refreshes the adapter. Both requests carry the login token header, share
 * one progress dialog, and are tagged with TAG, so onDestroy can cancel any still pending.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagePassFragment extends LazyFragment {
	private static final String TAG = ManagePassFragment.class.getSimpleName();
	
	/**
	 * One dialog is shared by both requests; null means none is showing.
	 */
	private ProgressDialog mProgressDialog;
	private View mMainView;

	/**
	 * This object is registered only between onResume and onPause, so reject events are handled
	 * only while the fragment is resumed.
	 */
	private EventHandler mEventHandler = new EventHandler();
	private ManagePassListAdater mUserListAdapter;
	private PullToRefreshListView mPartyListView;
	/**
	 * Both callbacks are empty; pull-to-refresh and load-more are switched off in
	 * onFinishInflateView.
	 */
	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

		@Override
		public void onRefresh() {

		}

		@Override
		public void onLoadMore() {
			
		}

	};
	/**
	 * Server results are appended here and never cleared, and rejects remove entries from it.
	 */
	private List<User> mUserList = new ArrayList<User>();
	/**
	 * This stays 0 until setPartyId is called, and it must be set before the fragment first
	 * becomes visible.
	 */
	private long partyId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_party_manage, container, false);
		return mMainView;
	}
	
	@Override
	protected void onFinishInflateView() {
		mPartyListView = (PullToRefreshListView) mMainView.findViewById(R.id.party_list);
		mPartyListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		mPartyListView.setPullRefreshEnable(false);
		mPartyListView.setPullLoadEnable(false);
		mUserListAdapter = new ManagePassListAdater(getActivity());
		mPartyListView.setAdapter(mUserListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBusFactory.GLOBAL.register(mEventHandler);
	};

	@Override
	public void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}

	@Override
	protected void onFirstVisibleToUser() {
		doGetPartyPassedList();
	}
	
	public void setPartyId(long partyId) {
		this.partyId = partyId;
	}
	
	/**
	 * Sends a GET with the party id and status=2 as query parameters, and appends each returned
	 * user to mUserList.
	 */
	private void doGetPartyPassedList() {
		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_PARTY_MANAGE_LIST).buildUpon();
		builder.appendQueryParameter("partyId", String.valueOf(partyId));
		builder.appendQueryParameter("status", String.valueOf(2));
		Logger.d(TAG, "========doGetPartyPassedList url = " + builder.build().toString());
		JsonObjectRequest passPartyRequest = new JsonObjectRequest(Request.Method.GET, builder.build().toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog closes on any reply, even one that parseResonse then rejects.
						cancelProgressDialog();
						Logger.d(TAG,
								"==========doGetPartyPassedList response = "
										+ response.toString());
						if (HttpApi.parseResonse(getActivity(), response)) {
							// A reply that passes parseResonse must carry a "content" array,
							// because a missing one leaves array null and length() throws.
							JSONArray array = response.optJSONArray("content");
							final int N = array.length();
							for (int i = 0; i < N; i++) {
								mUserList.add(User.create(array.optJSONObject(i)));
							}
							// The empty view shows only when the list is still empty after the
							// reply is added.
							mMainView.findViewById(R.id.empty_view).setVisibility(mUserList.isEmpty() ? View.VISIBLE : View.GONE);
							mUserListAdapter.updateData(mUserList);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						Logger.d(TAG, "Error : " + error);
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies the default headers and adds the saved login token, which both requests
				// send.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());			
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};
		// The tag lets MyVolley.cancelAll(TAG) in onDestroy cancel this request.
		passPartyRequest.setTag(TAG);
		MyVolley.add(passPartyRequest);
		// The dialog is shown after the request is queued. Volley delivers replies on the main
		// thread, after this method returns, so the reply cannot close the dialog before it is
		// shown.
		showProgressDialog();
	}
	
	/**
	 * Sends partyId and userId as form fields to the kick-out endpoint. The list and adapter
	 * change only after the server accepts the request.
	 */
	private void doRejectUser(final User user) {
		StringRequest rejectRequest = new StringRequest(Request.Method.POST, HttpApi.URL_KICK_OUT_PARTY,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						Logger.d(TAG, "==========doRejectUser response = " + response.toString());
						// A body that fails to parse gives null, and then the list is left as it
						// was.
						JSONObject json = HttpApi.toJSONObject(response);
						if (json != null && HttpApi.parseResonse(getActivity(), json)) {
							// Users are matched by id rather than by reference, and only the first
							// match is removed.
							for (int i = 0; i < mUserList.size(); i++) {
								User u = mUserList.get(i);
								if (u.getId() == user.getId()) {
									mUserList.remove(i);
									break;
								}
							}
							mMainView.findViewById(R.id.empty_view).setVisibility(mUserList.isEmpty() ? View.VISIBLE : View.GONE);
							mUserListAdapter.updateData(mUserList);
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
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());			
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();	
				params.put("partyId", String.valueOf(partyId));
				params.put("userId", String.valueOf(user.getId()));
				return params;
			}
		};
		rejectRequest.setTag(TAG);
		MyVolley.add(rejectRequest);
		showProgressDialog();
	}
	
	/**
	 * A second request made while the dialog shows reuses it, and whichever reply comes first
	 * closes it.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					"正在加载，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Clearing the field lets the next showProgressDialog make a new dialog.
			mProgressDialog = null;
		}
	}
	
	@Override
	protected String Tag() {
		return TAG;
	}

	/**
	 * Gets the RejectPartySignEvent posted by a row's reject button in ManagePassListItemView.
	 */
	private class EventHandler {
		@Subscribe
		public void rejectPartySign(RejectPartySignEvent event) {
			doRejectUser(event.getUser());
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending request for this fragment by its tag, so its listeners do not run
		// after the fragment is gone.
		MyVolley.cancelAll(TAG);
		cancelProgressDialog();
	}
}
