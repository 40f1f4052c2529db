/*
 * Shows a paged list of parties fetched from a server, filtered and sorted by values kept in
 * PreferenceHelper. Pull-to-refresh and load-more both go through doGetPartyList, which builds a
 * GET URL from location, page and the stored filters, then merges the JSON page into the static
 * HttpApi.mPartyList that feeds the adapter. Header taps arrive as event-bus events: sort events
 * write preferences directly, while filter taps open picker activities whose results return
 * through onActivityResult, and both paths end in a header redraw and an automatic refresh. The
 * event handler is registered only while the fragment is resumed, and requests tagged with TAG are
 * cancelled on destroy.
 */
package com.zaldetor.torlenor.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.MapActivity;
import com.zaldetor.torlenor.main.PickPartyMembersActivity;
import com.zaldetor.torlenor.main.PickPartyStatusActivity;
import com.zaldetor.torlenor.main.PickRegionActivity;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.adapter.PartyListAdater;
import com.zaldetor.torlenor.main.event.OnFilterPartyAreaClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterPartyMemberLimitClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterPartyStatusClickEvent;
import com.zaldetor.torlenor.main.event.OnPartyListSortDateEvent;
import com.zaldetor.torlenor.main.event.OnPartyListSortHotEvent;
import com.zaldetor.torlenor.main.event.OnTabRefreshEvent;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.main.view.PartyFragmentView;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyFragment extends LazyFragment {
	
	private static final String TAG = PartyFragment.class.getSimpleName();

	private PartyFragmentView mFragmentView;
	
	/**
	 * Event-bus subscriber kept as a separate object so it can be registered and unregistered with
	 * the fragment's resume and pause.
	 */
	private EventHandler mEventHandler = new EventHandler();
	
	private PartyListAdater mPartyListAdater;

	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {
		@Override
		public void onRefresh() {
			doGetPartyList(true);
		}

		@Override
		public void onLoadMore() {
			doGetPartyList(false);
		}
	};
	
	/**
	 * Last page requested; callbacks restore it when a request fails.
	 */
	private int mCurrentPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = (PartyFragmentView) inflater.inflate(R.layout.fragment_party, container, false);
		return mFragmentView;
	}

	@Override
	protected void onFinishInflateView() {
		// The listener and adapter are attached here, before onFirstVisibleToUser calls
		// autoRefresh, so the first load has a place to deliver its rows.
		mFragmentView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		mPartyListAdater = new PartyListAdater(getActivity());
		mFragmentView.setPartyListAdapter(mPartyListAdater);
	}

	@Override
	protected void onFirstVisibleToUser() {
		// Draws the header from the stored preferences before the first load, so the labels match
		// the filters the request will send.
		refreshListHeaderFiltersUI();
		mFragmentView.autoRefresh();
	}
	
	/**
	 * Page index is zero-based. A refresh resets it to 0, and a load-more advances it before the
	 * request is built, so the request asks for the next page of 10.
	 * A failed request puts it back, so the next load-more asks for the same page again.
	 */
	private void doGetPartyList(final boolean refresh ) {
		// Captured so either callback can undo the page change below.
		final int previousPage = mCurrentPage;
		if (refresh) {
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}
		Uri.Builder b = Uri.parse(HttpApi.URL_GET_PARTY_LIST).buildUpon();
		b.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
		b.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
		b.appendQueryParameter("size", String.valueOf(10));
		b.appendQueryParameter("page", String.valueOf(mCurrentPage));
		// Member-limit filter, for example M_6_11 adds min=6&max=11; M_40 sends only min=40, and
		// any other value adds neither, so no size filter is sent.
		switch (PreferenceHelper.getPartyLimit()) {
		case M_2_5:
			b.appendQueryParameter("min", String.valueOf(2));
			b.appendQueryParameter("max", String.valueOf(5));
			break;
		case M_6_11:
			b.appendQueryParameter("min", String.valueOf(6));
			b.appendQueryParameter("max", String.valueOf(11));
			break;
		case M_12_19:
			b.appendQueryParameter("min", String.valueOf(12));
			b.appendQueryParameter("max", String.valueOf(19));
			break;
		case M_20_39:
			b.appendQueryParameter("min", String.valueOf(20));
			b.appendQueryParameter("max", String.valueOf(39));
			break;
		case M_40:
			b.appendQueryParameter("min", String.valueOf(40));
			break;
		default:
			break;
		}
		// Status codes do not follow case order: YI_JIE_SHU sends 4 and YI_QU_XIAO sends 3; any
		// other value sends no status parameter.
		switch (PreferenceHelper.getPartyStatus()) {
		case ZHAO_MU_ZHONG:
			b.appendQueryParameter("status", String.valueOf(1));
			break;
		case JIN_XING_ZHONG:
			b.appendQueryParameter("status", String.valueOf(2));
			break;
		case YI_JIE_SHU:
			b.appendQueryParameter("status", String.valueOf(4));
			break;
		case YI_QU_XIAO:
			b.appendQueryParameter("status", String.valueOf(3));
			break;
		default:
			break;
		}
		// The area is sent on every request, including when the stored region id is the default.
		b.appendQueryParameter("area", String.valueOf(PreferenceHelper.getPartyRegionId()));
		//build sort
		
		String sort = null;
		if (PreferenceHelper.isPartyListSortDateUP()) {
			if (PreferenceHelper.isPartySortHotUp()) {
				sort = "sort=popular,desc&sort=datetime,desc";
			} else {
				sort = "sort=popular,asc&sort=datetime,desc";
			}
		} else {
			if (PreferenceHelper.isPartySortHotUp()) {
				sort = "sort=popular,desc&sort=datetime,asc";
			} else {
				sort = "sort=popular,asc&sort=datetime,asc";
			}
		}
		
		Logger.d(TAG, "========mPartyList url = " + b.build().toString() + "&" + sort);
		// The builder's URL already has a query string, so "&" joins the sort text onto it.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, b.build().toString() + "&" + sort, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Called first in both callbacks so the loading indicator stops even when
						// parseResonse rejects the response.
						mFragmentView.stopLoadingState();
						Logger.d(TAG, "==========mPartyList response = " + response.toString());
						if (HttpApi.parseResonse(getActivity(), response)) {
							JSONObject contentObj = response.optJSONObject("content");
							// Load-more stays enabled unless the page reports "last" as true; a
							// missing flag counts as false.
							mFragmentView.setPullLoadEnable(!contentObj.optBoolean("last", false));
							JSONArray contentArray = contentObj.optJSONArray("content");
							// A refresh replaces the shared list; a load-more appends the new page
							// to it.
							if (refresh) {
								HttpApi.mPartyList.clear();
							}
							for (int i = 0, count = contentArray.length(); i < count; i++) {
								HttpApi.mPartyList.add(Party.create(contentArray.optJSONObject(i)));
							}
							// The empty view follows the whole accumulated list, not just this
							// page.
							mFragmentView.setEmptyViewShown(HttpApi.mPartyList.isEmpty());
							mPartyListAdater.updateData(HttpApi.mPartyList);
						} else {
							// A response that parseResonse rejects rolls the page back, the same
							// as a network error.
							mCurrentPage = previousPage;
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mFragmentView.stopLoadingState();
						mCurrentPage = previousPage;
						Logger.d(TAG, "Error : " + error);
					}
				});
		// The tag lets onDestroy cancel this request if it is still pending.
		request.setTag(TAG);
		MyVolley.add(request);
	}

	/**
	 * Redraws the header from preferences; any member-limit or status value not listed, and an
	 * empty region name, show the default labels.
	 */
	private void refreshListHeaderFiltersUI() {
		mFragmentView.setPartyListSortDate(PreferenceHelper.isPartyListSortDateUP());
		mFragmentView.setPartyListSortHot(PreferenceHelper.isPartySortHotUp());
		switch (PreferenceHelper.getPartyLimit()) {
		case M_2_5:
			mFragmentView.setFilterPartyMemberLimitText("2~5人");
			break;
		case M_6_11:
			mFragmentView.setFilterPartyMemberLimitText("6~11人");
			break;
		case M_12_19:
			mFragmentView.setFilterPartyMemberLimitText("12~19人");
			break;
		case M_20_39:
			mFragmentView.setFilterPartyMemberLimitText("20~39人");
			break;
		case M_40:
			mFragmentView.setFilterPartyMemberLimitText("40人以上");
			break;
		default:
			mFragmentView.setFilterPartyMemberLimitText("人数");
			break;
		}
		switch (PreferenceHelper.getPartyStatus()) {
		case ZHAO_MU_ZHONG:
			mFragmentView.setFilterPartyStatusText("招募中");
			break;
		case JIN_XING_ZHONG:
			mFragmentView.setFilterPartyStatusText("进行中");
			break;
		case YI_JIE_SHU:
			mFragmentView.setFilterPartyStatusText("已结束");
			break;
		case YI_QU_XIAO:
			mFragmentView.setFilterPartyStatusText("已取消");
			break;
		default:
			mFragmentView.setFilterPartyStatusText("状态");
			break;
		}
		String regionName = PreferenceHelper.getPartyRegionName();
		if (TextUtils.isEmpty(regionName)) {
			mFragmentView.setFilterPartyArea("区域");
		} else {
			mFragmentView.setFilterPartyArea(regionName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker leaves the list and header as they
		// were.
		if (resultCode == Activity.RESULT_OK) {
			long regionId;
			String regionName;
			switch (requestCode) {
			// Request codes match EventHandler: 0 is the member picker, 1 the region picker, 2 the
			// status picker.
			case 0:
				refreshListHeaderFiltersUI();
				mFragmentView.autoRefresh();
				break;
			case 1:
				// The region id falls back to 0 when the extra is missing; it is stored before the
				// redraw so both the header and the next request read the new value.
				regionId = data.getLongExtra("extra_region_id", 0);
				regionName = data.getStringExtra("extra_region_name");
				PreferenceHelper.setPartyRegionId(regionId);
				PreferenceHelper.setPartyRegionName(regionName);
				refreshListHeaderFiltersUI();
				mFragmentView.autoRefresh();
				break;
			case 2:
				refreshListHeaderFiltersUI();
				mFragmentView.autoRefresh();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBusFactory.GLOBAL.register(mEventHandler);
		// Re-feeds the adapter from the static list on every resume, so it shows whatever that
		// list holds now.
		mPartyListAdater.updateData(HttpApi.mPartyList);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}
	
	
	
	@Override
	protected String Tag() {
		return TAG;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending list requests so their callbacks do not reach this fragment's views
		// after it is destroyed.
		MyVolley.cancelAll(TAG);
	}
	
	/**
	 * Receives header and list-item events from the global bus and turns them into preference
	 * changes, refreshes or new screens.
	 */
	private class EventHandler {

		@Subscribe
		public void refresh(OnTabRefreshEvent e) {
			// Tab index 1 is the only one this fragment refreshes for.
			if(e.getTab() == 1) {
				mFragmentView.autoRefresh();
			}
		}

		@Subscribe
		public void onPartyListSortDate(OnPartyListSortDateEvent event) {
			// The order is store, redraw, refresh: doGetPartyList reads the sort flag from
			// preferences, so it must be saved first.
			PreferenceHelper.setPartyListSortDateUP(event.isSortDateUp());
			refreshListHeaderFiltersUI();
			mFragmentView.autoRefresh();
		}

		@Subscribe
		public void onPartyListSortHot(OnPartyListSortHotEvent event) {
			PreferenceHelper.setPartySortHotUp(event.isHotUp());
			refreshListHeaderFiltersUI();
			mFragmentView.autoRefresh();
		}
		
		@Subscribe
		public void viewUserInfo(ViewUserInfoEvent event) {
			// Without a login token the user is sent to the login screen instead of the profile.
			if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
 				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				intent.putExtra("extra_user_id", event.getUserId());	
				startActivity(intent);
			}
		}
		
		@Subscribe
		public void viewLocation(ViewLocationEvent event) {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtra("extra_bar", event.getBar());
			startActivity(intent);
		}
		
		@Subscribe
		public void onPickStatusClick(OnFilterPartyStatusClickEvent event) {
			startActivityForResult(new Intent(getActivity(), PickPartyStatusActivity.class), 2);
		}
		
		@Subscribe
		public void onPickMemberLimitClick(OnFilterPartyMemberLimitClickEvent event) {
			startActivityForResult(new Intent(getActivity(), PickPartyMembersActivity.class), 0);
		}
		
		@Subscribe
		public void onFilterPartyAreaClick(OnFilterPartyAreaClickEvent event) {
			Intent intent = new Intent(getActivity(), PickRegionActivity.class);
			// Passes the current region id so the picker receives the stored selection.
			intent.putExtra("extra_region_id", PreferenceHelper.getPartyRegionId());
			startActivityForResult(intent, 1);
		}

	}

}
