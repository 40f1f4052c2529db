/*
 * Shows a paged list of the parties one user has booked, fetched with authenticated GET requests
 * and drawn through MeSignPartyListAdater. Pull-to-refresh and load-more both go through
 * doGetBookedPartyList, which resets or advances mCurrentPage before the request and rolls it back
 * when the request fails. Row taps arrive as events on the global bus, and the inner EventHandler
 * turns them into screen launches, but only between onResume and onPause. An abandon returns a
 * party id through onActivityResult, and each list update passes both the parties and the
 * abandoned ids to the adapter, so abandoned rows stay disabled.
 */
package com.zaldetor.torlenor.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.MapActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeSignPartyActivity extends UmengActivity {
	private static final String TAG = MeSignPartyActivity.class.getSimpleName();
	
	/**
	 * One instance is kept so that onPause unregisters the same object onResume registered.
	 */
	private EventHandler mEventHandler = new EventHandler();
	
	public static final String EXTRA_USER_ID = "extra_user_id";
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Falls back to 0 when the launching intent carries no EXTRA_USER_ID.
	 */
	private long userId;
	private PullToRefreshListView mListView;
	private MeSignPartyListAdater mListAdapter;
	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {
		public void onRefresh() {
			doGetBookedPartyList(true);
		}

		public void onLoadMore() {
			doGetBookedPartyList(false);
		}
	};
	
	/**
	 * Holds every page loaded so far, in arrival order, and is cleared only by a successful
	 * refresh.
	 */
	private List<Party> mPartyList = new ArrayList<Party>();
	/**
	 * Ids only ever accumulate here: they are never cleared, even on refresh, and the same id can
	 * be added twice.
	 */
	private List<Long> mAbandonPartyIds = new ArrayList<Long>();
	/**
	 * Zero-based index of the last requested page.
	 */
	private int mCurrentPage = 0;
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_sign_party);
		
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		
		userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
		
		mListView = (PullToRefreshListView) findViewById(R.id.party_list);
		mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		mListAdapter = new MeSignPartyListAdater(this);
		mListView.setAdapter(mListAdapter);
		
		mListView.autoRefresh();
	}
	
	private void doGetBookedPartyList(final boolean refresh) {
		// Snapshot for rollback. If page 2 is loaded, load-more sets page 3, and a failure
		// restores 2, so the next load-more asks for page 3 again.
		final int previousPage = mCurrentPage;
		if (refresh) {
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}
		
		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_USER_BOOKED_PARTY_LIST).buildUpon();
		
		builder.appendQueryParameter("userId", String.valueOf(userId));
		// Page size is fixed at 10.
		builder.appendQueryParameter("size", String.valueOf(10));
		builder.appendQueryParameter("page", String.valueOf(mCurrentPage));
		
		Logger.d(TAG, "========doGetBookedPartyList url = " + builder.build().toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null
				, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						// Both spinners are stopped whichever action started the request, because
						// the callback does not record which one did.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						
						Logger.d(TAG, "==========doGetBookedPartyList response = " + response.toString());
						// If parseResonse rejects the response, the list is left untouched and
						// only the page index is rolled back.
						if (HttpApi.parseResonse(MeSignPartyActivity.this, response)) {
							JSONObject content = response.optJSONObject("content");
							
							// Clearing waits for a successful response, so a failed refresh keeps
							// the old rows visible.
							if (refresh) {
								mPartyList.clear();
							}
							
							JSONArray partyArray = content.optJSONArray("content");
							int length = partyArray.length();
							for (int i = 0; i < length; i++) {
								mPartyList.add(Party.create(partyArray.optJSONObject(i)));
							}
							
							// The empty view follows the whole accumulated list, not just this
							// page.
							findViewById(R.id.empty_view).setVisibility(mPartyList.isEmpty() ? View.VISIBLE : View.GONE);
							mListAdapter.updateData(mPartyList, mAbandonPartyIds);
						} else {
							mCurrentPage = previousPage;
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						mCurrentPage = previousPage;
						
						Logger.d(TAG, "Error : " + error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Parent headers are copied into a new HashMap so the token can be added without
				// changing the parent's map.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};
		// Tagged with TAG, the same value getTag returns, so these requests can be found as a
		// group in the Volley queue.
		request.setTag(TAG);
		
		MyVolley.add(request);
	}
	
	private void showProgressDialog() {
		// Creates the dialog only while none exists. It is indeterminate and cannot be cancelled
		// by the user.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
		}
	}
	
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Nulling the field lets the next showProgressDialog build a fresh dialog.
			mProgressDialog = null;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// An abandonment comes back as RESULT_OK carrying extra_party_id. requestCode is not
		// checked, and a result without data is ignored.
		if (resultCode == RESULT_OK && data != null) {
			// A missing extra yields 0, and that 0 is still added as an abandoned id.
			long partyId = data.getLongExtra("extra_party_id", 0);
			
			Logger.d(TAG, "=========Abandon party id : " + partyId);
			
			mAbandonPartyIds.add(Long.valueOf(partyId));
			
			// Pushes both lists again so the adapter redraws the abandoned row with its button
			// disabled.
			mListAdapter.updateData(mPartyList, mAbandonPartyIds);
		}
	};
	
	protected void onResume() {
		super.onResume();
		
		// Registered only while the activity is in the foreground, so events posted while it is
		// paused are not handled here.
		EventBusFactory.GLOBAL.register(mEventHandler);
	}
	
	protected void onPause() {
		super.onPause();
		
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}
	
	/***********************************  Event Handlers  *********************************/
	private class EventHandler {
		/**
		 * Each handler turns one row event into an intent, using the extra keys the target screens
		 * read.
		 */
		@Subscribe
		public void viewPartyInfo(ViewPartyInfoEvent event) {
			Intent intent = new Intent(MeSignPartyActivity.this, PartyInfoActivity.class);
			intent.putExtra("extra_party", event.getParty());
			startActivity(intent);
		}
		
		@Subscribe
		public void viewUserInfo(ViewUserInfoEvent event) {
			Intent intent = new Intent(MeSignPartyActivity.this, UserInfoActivity.class);
			intent.putExtra("extra_user_id", event.getUserId());
			startActivity(intent);
		}
		
		@Subscribe
		public void abandonParty(AbandonPartyEvent event) {
			Intent intent = new Intent(MeSignPartyActivity.this, AbandonPartyActivity.class);
			intent.putExtra("extra_party_id", event.getParty().getId());
			// Uses request code 0, and onActivityResult does not check it.
			startActivityForResult(intent, 0);
		}
		
		@Subscribe
		public void viewLocation(ViewLocationEvent event) {
			Intent intent = new Intent(MeSignPartyActivity.this, MapActivity.class);
			intent.putExtra("extra_bar", event.getBar());
			startActivity(intent);
		}
	}

	protected String getTag() {
		return TAG;
	}
}
