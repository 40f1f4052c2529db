/*
 * Shows a paged, filterable list of bars from the server and lets the user pick one, handing it
 * back to the host activity. The filters (sort order, type, home court, region) are stored in
 * PreferenceHelper. getBuilder turns them into query parameters, and refreshFilterBarUI relabels
 * the filter bar and then reloads. Pull-to-refresh and load-more go through doGetBarList into
 * mBarList, while a non-empty keyword sends doSearchBar into the separate mSearchList, and the
 * adapter shows whichever list matches the keyword. Bus events, received only between onResume and
 * onPause, open picker activities whose results return through onActivityResult.
 */
package com.zaldetor.torlenor.newparty;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.zaldetor.torlenor.main.PickBarHomeCourtActivity;
import com.zaldetor.torlenor.main.PickBarTypeActivity;
import com.zaldetor.torlenor.main.PickRegionActivity;
import com.zaldetor.torlenor.main.enums.BarHomeCourt;
import com.zaldetor.torlenor.main.enums.BarType;
import com.zaldetor.torlenor.main.event.OnBarListSortHotEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarAreaClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarHomeCourtClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarTypeClickEvent;
import com.zaldetor.torlenor.main.event.OnSearchBarTextChangeEvent;
import com.zaldetor.torlenor.main.event.SearchBarEvent;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.main.view.BarFragmentView;
import com.zaldetor.torlenor.newparty.adapter.PickBarListAdater;
import com.zaldetor.torlenor.newparty.event.OnBarPickedEvent;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickBarFragment extends LazyFragment {
	private static final String TAG = PickBarFragment.class.getSimpleName();

	private BarFragmentView mFragmentView; 
	private EventHandler mEventHandler = new EventHandler();
	private PickBarListAdater mBarListAdater;
	/**
	 * The requests and labels read PreferenceHelper directly; these fields only hold the values
	 * that onDestroy writes back.
	 */
	private boolean mIsBarSortHotUp;
	private BarType mBarType;
	private BarHomeCourt mBarHomeCourt;
	private long mRegionId;
	private String mRegionName;
	/**
	 * Current search text; null or empty means the paged list is active, and anything else sends
	 * reloads to doSearchBar.
	 */
	private String keyword;
	
	/**
	 * Refresh restarts at page 0 and replaces the list; load-more asks for the next page and
	 * appends to it.
	 */
	private OnPullToRefreshListener mOnPullToRefreshListener = 
			new OnPullToRefreshListener() {
				
				@Override
				public void onRefresh() {
					doGetBarList(true);
				}
				
				@Override
				public void onLoadMore() {
					doGetBarList(false);
				}
			};
	
	/**
	 * Paged results are kept apart from mSearchList, so clearing the search box can show them
	 * again without a new request.
	 */
	private List<Bar> mBarList = new ArrayList<Bar>();
	private List<Bar> mSearchList = new ArrayList<Bar>();

	/**
	 * Zero-based number of the last page requested for mBarList; only doGetBarList changes it.
	 */
	private int mCurrentPage = 0;
	/**
	 * Null whenever no search dialog is showing, so showProgressDialog opens at most one.
	 */
	private ProgressDialog mProgressDialog;

	public static final int REQEST_CODE_TYPE = 0;
	public static final int REQEST_CODE_HOME_COURT = 1;
	public static final int REQEST_CODE_AREA = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = (BarFragmentView) inflater.inflate(
				R.layout.fragment_bar, container, false);
		return mFragmentView;
	}

	@Override
	protected void onFinishInflateView() {
		mFragmentView.setOnPullToRefreshListener(mOnPullToRefreshListener);
		mBarListAdater = new PickBarListAdater(getActivity());
		mFragmentView.setBarListAdapter(mBarListAdater);

		// Taken before any filter change on this screen, so onDestroy can put these values back.
		mIsBarSortHotUp = PreferenceHelper.isBarSortHotUp();
		mBarType = PreferenceHelper.getBarType();
		mBarHomeCourt = PreferenceHelper.getBarHomeCourt();
		mRegionName = PreferenceHelper.getBarRegionName();
		mRegionId = PreferenceHelper.getBarRegionId();

		// With keyword still null here, this draws the labels and then calls autoRefresh on the
		// view.
		refreshFilterBarUI();
	}

	@Override
	protected void onFirstVisibleToUser() {
	}
	
	/**
	 * The page counter changes before the URL is built, because getBuilder reads mCurrentPage.
	 * Pages start at 0, so a refresh followed by two load-mores asks for pages 0, 1 and 2.
	 * A failed request puts the counter back, so the next load-more asks for the same page again.
	 */
	private void doGetBarList(final boolean refresh) {
		// Saved so a failed response can roll the page back.
		final int previousPage = mCurrentPage;
		if (refresh) {
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}

		Uri.Builder builder = getBuilder(HttpApi.URL_GET_BAR_LIST, "");
		Logger.d(TAG, "========doGetBarList url = " + builder.build().toString());

		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mFragmentView.stopLoadingState();
						Logger.d(TAG, "==========doGetBarList response = " + response.toString());
						if (HttpApi.parseResonse(getActivity(), response)) {
							JSONObject object = response.optJSONObject("content");
							// The server's last flag turns load-more off once the final page has
							// arrived.
							mFragmentView.setPullLoadEnable(!object.optBoolean("last", false));
							JSONArray array = object.optJSONArray("content");
							
							// The old rows are cleared only after a successful refresh, so a
							// failed refresh leaves the previous list on screen.
							if (refresh) {
								mBarList.clear();
							}
							
							final int length = array.length();
							for (int i = 0; i < length; i++) {
								mBarList.add(Bar.create(array.optJSONObject(i)));
							}
							
							mFragmentView.setEmptyViewShown(mBarList.isEmpty());
							mBarListAdater.updateData(mBarList);
						} else {
							mCurrentPage = previousPage;
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						mFragmentView.stopLoadingState();
						mCurrentPage = previousPage;
						Logger.d(TAG, "Error : " + error);
					}
				});
		jr.setTag(TAG);
		MyVolley.add(jr);
	}
	
	/**
	 * Builds the list query from the saved filters, where an empty keyword means paged browsing
	 * and anything else means a search. Example: DISCO_BAR, HOME_COURT, sort up and mCurrentPage 2
	 * with no keyword give type=1, master=1, sort=popular,asc, page=2, size=10.
	 */
	private Uri.Builder getBuilder(String url, String keyword) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
		builder.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
		builder.appendQueryParameter("size", String.valueOf(10));
		// A search always asks for the first page of its matches.
		builder.appendQueryParameter("page", String.valueOf(TextUtils.isEmpty(keyword) ? mCurrentPage : 0));
		
		int type = 0;
		switch (PreferenceHelper.getBarType()) {
		case DISCO_BAR:
			type = 1;
			break;
		case QUIET_BAR:
			type = 2;
			break;
		case MUSIC_BAR:
			type = 3;
			break;
		// Any other BarType sends 0.
		default:
			type = 0;
			break;
		}
		builder.appendQueryParameter("type", String.valueOf(type));
		
		int master = 0;
		switch (PreferenceHelper.getBarHomeCourt()) {
		case HOME_COURT:
			master = 1;
			break;

		// OTHER and any other value both send 0, so only HOME_COURT narrows the list.
		default:
			master = 0;
			break;
		}
		builder.appendQueryParameter("master", String.valueOf(master));
		builder.appendQueryParameter("area", String.valueOf(PreferenceHelper.getBarRegionId()));
		
		if (PreferenceHelper.isBarSortHotUp()) {
			builder.appendQueryParameter("sort", "popular,asc");
		} else {
			builder.appendQueryParameter("sort", "popular,desc");
		}
		
		// Paged loads pass an empty keyword, so the parameter is still sent with no value.
		builder.appendQueryParameter("keyword", keyword);
		return builder;
	}
	
	/**
	 * Searches for keyword and replaces mSearchList with the results, leaving mBarList and
	 * mCurrentPage untouched. The dialog is shown after the request is queued and is closed by
	 * either callback.
	 */
	private void doSearchBar() {
		Uri.Builder builder = getBuilder(HttpApi.URL_GET_BAR_LIST, keyword);
		Logger.d(TAG, "========doSearchBar url = " + builder.build().toString());

		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.GET,
				builder.build().toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						cancelProgressDialog();
						Logger.d(TAG, "============doSearchBar response = " + response);
						if (HttpApi.parseResonse(getActivity(), response)) {
							JSONObject object = response.optJSONObject("content");
							JSONArray array = object.optJSONArray("content");

							mSearchList.clear();
							final int length = array.length();
							for (int i = 0; i < length; i++) {
								mSearchList.add(Bar.create(array.optJSONObject(i)));
							}

							mBarListAdater.updateData(mSearchList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						Logger.d(TAG, "Error : " + error);
					}
				});

		jr.setTag(TAG);
		MyVolley.add(jr);

		showProgressDialog();
	}
	
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// Indeterminate and not cancelable by the user, so it stays until a response or error
			// arrives.
			mProgressDialog = ProgressDialog.show(getActivity(), null, "正在搜索，请稍后...", true, false);
		}
	}
	
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Reset so the next search can create a new dialog.
			mProgressDialog = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Type and home court are reread from PreferenceHelper, so these cases only redraw and
			// reload.
			case REQEST_CODE_TYPE:
				refreshFilterBarUI();
				break;

			case REQEST_CODE_HOME_COURT:
				refreshFilterBarUI();
				break;

			case REQEST_CODE_AREA:
				// A missing id becomes 0 and is still saved.
				long regionId = data.getLongExtra(
						"extra_region_id", 0);
				String regionName = data
						.getStringExtra("extra_region_name");
				PreferenceHelper.setBarRegionId(regionId);
				PreferenceHelper.setBarRegionName(regionName);
				refreshFilterBarUI();
				break;
			}
		}
	}

	/**
	 * Redraws each filter label from PreferenceHelper, then reloads through the path that matches
	 * keyword, so every filter change also fetches again.
	 */
	private void refreshFilterBarUI() {
		mFragmentView.setBarListSortHot(PreferenceHelper.isBarSortHotUp());

		// 设置类型Text
		switch (PreferenceHelper.getBarType()) {
		case DISCO_BAR:
			mFragmentView.setFilterTypeText("迪吧");
			break;
		case QUIET_BAR:
			mFragmentView.setFilterTypeText("静吧");
			break;
		case MUSIC_BAR:
			mFragmentView.setFilterTypeText("音乐吧");
			break;
		default:
			mFragmentView.setFilterTypeText("类型");
			break;
		}

		// 设置主场Text
		switch (PreferenceHelper.getBarHomeCourt()) {
		case HOME_COURT:
			mFragmentView.setFilterHomeCourtText("主场");
			break;
		case OTHER:
			mFragmentView.setFilterHomeCourtText("其它");
			break;

		default:
			// With no stored value, the home-court label shows the same text as HOME_COURT, though
			// getBuilder sends master=0 for it.
			mFragmentView.setFilterHomeCourtText("主场");
			break;
		}

		// 设置区域Text
		String areaText = PreferenceHelper.getBarRegionName();
		// An empty region name falls back to a fixed placeholder label.
		if (TextUtils.isEmpty(areaText)) {
			mFragmentView.setFilterAreaText("区域");
		} else {
			mFragmentView.setFilterAreaText(areaText);
		}

		if (TextUtils.isEmpty(keyword)) {
			mFragmentView.autoRefresh();
		} else {
			doSearchBar();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bus events are received only while the fragment is resumed; onPause removes this
		// registration.
		EventBusFactory.GLOBAL.register(mEventHandler);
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
		// Cancels queued list and search requests tagged with TAG, so their callbacks are not
		// delivered after destruction.
		MyVolley.cancelAll(TAG);
		
		// Writes back the values captured in onFinishInflateView, undoing filter changes made
		// while picking.
		PreferenceHelper.setBarSortHotUp(mIsBarSortHotUp);
		PreferenceHelper.setBarHomeCourt(mBarHomeCourt);
		PreferenceHelper.setBarType(mBarType);
		PreferenceHelper.setBarRegionId(mRegionId);
		PreferenceHelper.setBarRegionName(mRegionName);
	}

	private class EventHandler {

		@Subscribe
		public void onBarListSortHot(OnBarListSortHotEvent event) {
			// Saved before the redraw, because refreshFilterBarUI and getBuilder read the
			// preference, not mIsBarSortHotUp.
			PreferenceHelper.setBarSortHotUp(event.isSortUp());
			refreshFilterBarUI();
		}

		@Subscribe
		public void onFilterBarTypeClick(OnFilterBarTypeClickEvent event) {
			Intent intent = new Intent(getActivity(),
					PickBarTypeActivity.class);
			startActivityForResult(intent, REQEST_CODE_TYPE);
		}

		@Subscribe
		public void onFilterBarHomeCourtClick(
				OnFilterBarHomeCourtClickEvent event) {
			Intent intent = new Intent(getActivity(),
					PickBarHomeCourtActivity.class);
			startActivityForResult(intent, REQEST_CODE_HOME_COURT);
		}

		@Subscribe
		public void onFilterBarAreaClick(OnFilterBarAreaClickEvent event) {
			Intent intent = new Intent(getActivity(),
					PickRegionActivity.class);
			// Sends the currently saved region id along with the request.
			intent.putExtra("extra_region_id",
					PreferenceHelper.getBarRegionId());
			startActivityForResult(intent, REQEST_CODE_AREA);
		}
		
		@Subscribe
		public void searchBar(SearchBarEvent event) {
			// Submitting an empty keyword returns to the paged list; any other keyword starts a
			// search.
			keyword = event.getKeyword();
			Logger.d(TAG, "==========keyword = " + keyword);
			if (TextUtils.isEmpty(keyword)) {
				mFragmentView.autoRefresh();
			} else {
				doSearchBar();
			}
		}
		
		@Subscribe
		public void onSearchBarTextChange(OnSearchBarTextChangeEvent event) {
			// Text edits only switch which list the adapter shows; the request itself is made on
			// SearchBarEvent.
			keyword = event.getKeyword();
			if (TextUtils.isEmpty(keyword)) {
				mFragmentView.setPullRefreshEnable(true);
				// Load-more comes back on whenever mBarList has rows.
				mFragmentView.setPullLoadEnable(!mBarList.isEmpty());
				mBarListAdater.updateData(mBarList);
				mSearchList.clear();
				keyword = null;
			} else {
				// Pull gestures are off during a search, since search results are not paged.
				mFragmentView.setPullRefreshEnable(false);
				mFragmentView.setPullLoadEnable(false);
				// Shows the previous search results until the next SearchBarEvent replaces them.
				mBarListAdater.updateData(mSearchList);
			}
		}
		
		@Subscribe
		public void onBarPicked(OnBarPickedEvent event) {
			Intent i = new Intent();
			// The chosen bar goes back to the caller under extra_bar, and the host activity
			// closes.
			i.putExtra("extra_bar", event.getBar());
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		}
	}
}
