/*
 * Shows the parties a given user has joined as a paged pull-to-refresh list. The user id comes
 * from the launching intent. The pull-to-refresh listener maps a refresh to reloading page 0 and a
 * load-more to the next page, both through doGetJoinedPartyList, which sends the login token. Each
 * response either replaces or extends mPartyList before the list goes to the adapter. mCurrentPage
 * is advanced before the request and put back if the request fails. Events on the global bus,
 * received only while resumed, open a party, user or location screen.
 */
package com.zaldetor.torlenor.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

/**
 * 我参加的Party
 */
public class MeJoinedPartyActivity extends UmengActivity {
	/**
	 * Intent extra key for the user whose joined parties are listed; the same key string is used
	 * when this screen opens UserInfoActivity.
	 */
	public static final String EXTRA_USER_ID = "extra_user_id";
	private static final String TAG = MeJoinedPartyActivity.class.getSimpleName();
	private long userId;
	private EventHandler mEventHandler = new EventHandler();
	private PullToRefreshListView mListView;
	private MeJoinedPartyListAdater mListAdapter;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_join_party);
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		mListView = (PullToRefreshListView) findViewById(R.id.party_list);
		mListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		mListAdapter = new MeJoinedPartyListAdater(this);
		mListView.setAdapter(mListAdapter);
		// Defaults to 0 when the extra is absent, and that 0 is then sent as the userId parameter.
		userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
		mListView.autoRefresh();
	}

	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

		@Override
		public void onRefresh() {
			doGetJoinedPartyList(true);
		}

		@Override
		public void onLoadMore() {
			doGetJoinedPartyList(false);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}
		}
	};

	private List<Party> mPartyList = new ArrayList<Party>();

	/**
	 * Zero-based index of the page last requested; a refresh resets it and a load-more advances
	 * it.
	 */
	private int mCurrentPage = 0;

	private void doGetJoinedPartyList(final boolean isRefresh) {
		// Saved so that either failure path can restore it. Example: with pages 0 and 1 loaded, a
		// load-more requests page 2; if that fails, the index returns to 1 and the next load-more
		// asks for page 2 again.
		final int previousPage = mCurrentPage;
		if (isRefresh) {
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}

		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_USER_JOINED_PARTY_LIST).buildUpon();
		builder.appendQueryParameter("userId", String.valueOf(userId));
		// Each page holds at most 10 parties.
		builder.appendQueryParameter("size", String.valueOf(10));
		builder.appendQueryParameter("page", String.valueOf(mCurrentPage));
		final String url = builder.build().toString();
		Logger.d(TAG, "========doGetJoinedPartyList url = " + url);

		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Both indicators are stopped on every response because the same method serves
				// refresh and load-more.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				Logger.d(TAG, "==========doGetJoinedPartyList response = " + response.toString());
				// On failure, the accumulated list is left as it is and the page number goes back
				// to its value before this request.
				if (HttpApi.parseResonse(MeJoinedPartyActivity.this, response) == false) {
					mCurrentPage = previousPage;
					return;
				}
				// The party array is nested: the outer content field holds an object whose own
				// content field is the array.
				JSONObject jsonObject = response.optJSONObject("content");
				// Cleared only after a successful refresh, so a failed refresh keeps the parties
				// already shown; a load-more appends to them.
				if (isRefresh) {
					mPartyList.clear();
				}
				JSONArray jsonArray = jsonObject.optJSONArray("content");
				for (int i = 0, length = jsonArray.length(); i < length; i++) {
					JSONObject partyObject = jsonArray.optJSONObject(i);
					Party party = Party.create(partyObject);
					mPartyList.add(party);
				}

				// Reflects the whole accumulated list, so an empty later page does not show the
				// empty view while earlier parties remain.
				findViewById(R.id.empty_view).setVisibility(mPartyList.isEmpty() ? View.VISIBLE : View.GONE);

				mListAdapter.updateData(mPartyList);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Network errors are only logged; the list keeps its current contents.
				mCurrentPage = previousPage;
				Logger.d(TAG, "Error : " + error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}
		};

		request.setTag(TAG);
		MyVolley.add(request);
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * Each subscriber opens a screen with the event's data. Registration in onResume and removal
	 * in onPause limit this to while the screen is in the foreground.
	 */
	private class EventHandler {
		@Subscribe
		public void viewPartyInfo(final ViewPartyInfoEvent event) {
			Intent intent = new Intent(MeJoinedPartyActivity.this, PartyInfoActivity.class);
			intent.putExtra("extra_party", event.getParty());
			MeJoinedPartyActivity.this.startActivity(intent);
		}

		@Subscribe
		public void viewUserInfo(final ViewUserInfoEvent event) {
			Intent intent = new Intent(MeJoinedPartyActivity.this, UserInfoActivity.class);
			intent.putExtra("extra_user_id", event.getUserId());
			MeJoinedPartyActivity.this.startActivity(intent);
		}

		@Subscribe
		public void viewLocation(final ViewLocationEvent event) {
			Intent intent = new Intent(MeJoinedPartyActivity.this, MapActivity.class);
			intent.putExtra("extra_bar", event.getBar());
			MeJoinedPartyActivity.this.startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBusFactory.GLOBAL.register(mEventHandler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
