/*
 * Lists the parties held at one bar, either ongoing or finished as chosen by the launching intent.
 * onCreate turns off pull-to-refresh and load-more, so doGetBarPartyList makes a single GET
 * request whose party array fills the adapter and shows or hides the empty view. Taps inside the
 * list reach this screen as events on the global bus, and the inner handler turns them into
 * screens for party details, a user profile or the map. The handler is registered only between
 * onResume and onPause, and requests tagged with TAG are cancelled in onDestroy.
 */
package com.zaldetor.torlenor.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.adapter.PartyListAdater;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarPartyListActivity extends UmengActivity {

private static final String TAG = BarPartyListActivity.class.getSimpleName();
	
	public static final String EXTRA_BAR = "extra_bar";
	/**
	 * Boolean extra: true asks for ongoing parties, false for finished ones.
	 */
	public static final String EXTRA_BAR_ONGOING = "extra_bar_ongoing";
	
	private Bar mBar;
	private boolean mOngoingParty;
	private PartyListAdater mPartyListAdater;
	private PullToRefreshListView mPartyListView;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Both callbacks are empty; pulling is disabled in onCreate, so the list loads only once per
	 * screen.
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
	 * Subscriber object on the global bus, registered only while the screen is resumed.
	 */
	private EventHandler mEventHandler = new EventHandler();
	
	/**
	 * Parties from the response are appended here, and the whole list is handed to the adapter.
	 */
	private List<Party> mPartyList = new ArrayList<Party>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bar_party_list);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPartyListView = (PullToRefreshListView) findViewById(R.id.party_list);
		mPartyListView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		mPartyListView.setPullRefreshEnable(false);
		mPartyListView.setPullLoadEnable(false);
		
		mPartyListAdater = new PartyListAdater(this);
		mPartyListView.setAdapter(mPartyListAdater);
		
		mBar = (Bar) getIntent().getSerializableExtra(EXTRA_BAR);
		// A missing extra defaults to ongoing parties.
		mOngoingParty = getIntent().getBooleanExtra(EXTRA_BAR_ONGOING, true);
		
		doGetBarPartyList();
		
	}
	
	private void doGetBarPartyList() {
		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_BAR_PARTY_LIST).buildUpon();
		builder.appendQueryParameter("barId", String.valueOf(mBar.getId()));
		// type 1: ongoing parties, type 2: finished parties
		builder.appendQueryParameter("type", String.valueOf(mOngoingParty ? 1 : 2));
		
		Logger.d(TAG, "========doGetBarPartyList url = " + builder.build().toString());
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), 
				null, 
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						cancelProgressDialog();
						Logger.d(TAG, "==========doGetBarPartyList response = " + response.toString());
						
						if (HttpApi.parseResonse(BarPartyListActivity.this, response)) {
							
							JSONObject content = response.optJSONObject("content");
							
							// The party array sits in an inner content field of the outer content
							// object.
							JSONArray partyArray = content.optJSONArray("content");
							
							// Each array item becomes a Party appended to mPartyList; an empty
							// array leaves the list empty, which shows the empty view below.
							for (int i = 0, length = partyArray.length(); i < length; i++) {
								mPartyList.add(Party.create(partyArray.optJSONObject(i)));
							}
							
							findViewById(R.id.empty_view).setVisibility(mPartyList.isEmpty() ? View.VISIBLE : View.GONE);
							mPartyListAdater.updateData(mPartyList);
							
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						// On failure the list stays as it was and only a short failure toast is
						// shown.
						AndroidUtils.showShortToast(BarPartyListActivity.this, "加载失败，请重试！");
						Logger.d(TAG, "Error : " + error);
					}
				});
		// Tagged so that onDestroy can cancel it with MyVolley.cancelAll(TAG).
		request.setTag(TAG);
		MyVolley.add(request);
		
		showProgressDialog();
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

	@Override
	protected void onResume() {
		super.onResume();
		
		// Subscribing only while resumed keeps a background screen from reacting to list taps
		// posted on the global bus; onPause must unregister this same handler.
		EventBusFactory.GLOBAL.register(mEventHandler);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}
	
	@Override
	public String getTag() {
		return TAG;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels requests still queued under TAG, so their listeners do not run after the screen
		// is gone.
		MyVolley.cancelAll(TAG);
	}
	
	private class EventHandler {
		
		@Subscribe
		public void viewPartyInfo(ViewPartyInfoEvent event) {
			
			Intent intent = new Intent(BarPartyListActivity.this, PartyInfoActivity.class);
			intent.putExtra("extra_party", event.getParty());
			
			startActivity(intent);
			
		}
		
		@Subscribe
		public void viewUserInfo(ViewUserInfoEvent event) {
			Intent intent = new Intent(BarPartyListActivity.this, UserInfoActivity.class);
			intent.putExtra("extra_user_id", event.getUserId());
			
			startActivity(intent);
		}
		
		@Subscribe
		public void viewLocation(ViewLocationEvent event) {
			Intent intent = new Intent(BarPartyListActivity.this, MapActivity.class);
			// Opens the map with the event's Bar under extra_bar, the same key BarInfoActivity
			// uses for its map button.
			intent.putExtra("extra_bar", event.getBar());
			startActivity(intent);
		}
	}
}
