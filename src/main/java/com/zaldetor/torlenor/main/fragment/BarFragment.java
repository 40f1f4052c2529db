/*
 * Shows a paged list of bars near the stored location, filtered and sorted by choices kept in
 * PreferenceHelper, and switches to keyword search results on request. Pull-to-refresh and
 * load-more callbacks call doGetBarList, which builds the query through getBuilder and either
 * replaces or extends mBarList from the Volley response. doSearchBar sends the same query with the
 * keyword and fills mSearchList instead. Filter, sort, search and item actions arrive as Otto
 * events on the global bus, and EventHandler handles them only while the fragment is resumed.
 * Picker activities return through onActivityResult, after which refreshFilterBarUI updates the
 * filter labels and either reloads the list or reruns the search.
 */
package com.zaldetor.torlenor.main.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.BarInfoActivity;
import com.zaldetor.torlenor.main.BarPartyListActivity;
import com.zaldetor.torlenor.main.PickBarHomeCourtActivity;
import com.zaldetor.torlenor.main.PickBarTypeActivity;
import com.zaldetor.torlenor.main.PickRegionActivity;
import com.zaldetor.torlenor.main.adapter.BarListAdater;
import com.zaldetor.torlenor.main.event.BookBarSeatEvent;
import com.zaldetor.torlenor.main.event.CreateBarPartyEvent;
import com.zaldetor.torlenor.main.event.OnBarListSortHotEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarAreaClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarHomeCourtClickEvent;
import com.zaldetor.torlenor.main.event.OnFilterBarTypeClickEvent;
import com.zaldetor.torlenor.main.event.OnSearchBarTextChangeEvent;
import com.zaldetor.torlenor.main.event.OnTabRefreshEvent;
import com.zaldetor.torlenor.main.event.SearchBarEvent;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewBarPartyEvent;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.main.view.BarFragmentView;
import com.zaldetor.torlenor.newparty.NewPartyActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarFragment extends LazyFragment {

	private static final String TAG = BarFragment.class.getSimpleName();
	/**
	 * Request codes for the type, home court and region pickers, which onActivityResult uses to
	 * tell their results apart.
	 */
	public static final int REQEST_CODE_TYPE = 0;
	public static final int REQEST_CODE_HOME_COURT = 1;
	public static final int REQEST_CODE_AREA = 2;

	private EventHandler mEventHandler;

	private BarFragmentView mFragmentView;
	private BarListAdater mBarListAdater;
	private ProgressDialog mProgressDialog;

	/**
	 * Browse results, accumulated page by page, kept apart from mSearchList so that clearing the
	 * search restores them without a new request.
	 */
	private List<Bar> mBarList;
	private List<Bar> mSearchList;
	/**
	 * Zero-based index of the last browse page requested; doGetBarList moves it before sending and
	 * rolls it back on failure.
	 */
	private int mCurrentPage;

	/**
	 * Current search text; null or empty means the fragment is in browse mode.
	 */
	private String keyword;

	public BarFragment() {
		mEventHandler = new EventHandler();
		mCurrentPage = 0;
		mBarList = new ArrayList<Bar>();
		mSearchList = new ArrayList<Bar>();
	}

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
		mBarListAdater = new BarListAdater(getActivity());
		mFragmentView.setBarListAdapter(mBarListAdater);
	}

	@Override
	protected void onFirstVisibleToUser() {
		refreshFilterBarUI();
	}

	private OnPullToRefreshListener mOnPullToRefreshListener = new OnPullToRefreshListener() {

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
	 * previousPage lets a failed or rejected response undo the page move. With mCurrentPage at 2,
	 * load-more requests page 3; a failure sets it back to 2, so the next load-more asks for page
	 * 3 again.
	 */
	private void doGetBarList(final boolean refresh) {

		final int previousPage = mCurrentPage;
		if (refresh) {
			mCurrentPage = 0;
		} else {
			mCurrentPage++;
		}

		// getBuilder gets an empty keyword here, so the page parameter is mCurrentPage rather than
		// 0.
		String url = HttpApi.URL_GET_BAR_LIST;
		Uri.Builder builder = getBuilder(url, "");

		Logger.d(TAG, "========doGetBarList url = " + builder.build().toString());

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder
				.build().toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// The loading state is stopped before parsing, as in the error listener,
						// so the indicator ends whatever the response holds.
						mFragmentView.stopLoadingState();

						Logger.d(TAG, "==========doGetBarList response = "
								+ response.toString());
						if (HttpApi.parseResonse(getActivity(), response)) {
							JSONObject contentObj = response
									.optJSONObject("content");
							// The server's last flag turns load-more off once the final page
							// arrives; a missing flag counts as not last.
							mFragmentView
									.setPullLoadEnable(!contentObj.optBoolean(
											"last", false));

							JSONArray barArray = contentObj
									.optJSONArray("content");
							// Only a refresh drops earlier pages. Load-more appends, so after
							// pages 0 and 1 the list holds up to 20 bars.
							if (refresh) {
								mBarList.clear();
							}
							for (int i = 0, length = barArray.length(); i < length; i++) {
								mBarList.add(Bar.create(barArray
										.optJSONObject(i)));
							}

							mFragmentView.setEmptyViewShown(mBarList.isEmpty());

							mBarListAdater.updateData(mBarList);
						} else {
							// A response rejected by parseResonse leaves the page index where it
							// was before this call.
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
		request.setTag(TAG);
		MyVolley.add(request);

	}

	/**
	 * Builds the shared query for browse and search from the stored location and filter
	 * preferences. It reads PreferenceHelper on every call, so changed filters apply to the next
	 * request.
	 */
	private Uri.Builder getBuilder(String url, String keyword) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("longitude",
				PreferenceHelper.getLongitude());
		builder.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
		// The page size is fixed at 10 bars.
		builder.appendQueryParameter("size", String.valueOf(10));
		// a search always asks for the first page of its matches
		builder.appendQueryParameter("page", String.valueOf(TextUtils.isEmpty(keyword) ? mCurrentPage : 0));
		// server-side bar type codes: 0 = any, 1 = disco, 2 = quiet, 3 = music
		int typeValue = 0;
		switch (PreferenceHelper.getBarType()) {
		case NONE:
			typeValue = 0;
			break;
		case DISCO_BAR:
			typeValue = 1;
			break;
		case QUIET_BAR:
			typeValue = 2;
			break;
		case MUSIC_BAR:
			typeValue = 3;
			break;
		default:
			break;
		}
		builder.appendQueryParameter("type", String.valueOf(typeValue));
		// Home court filter: OTHER and any unmatched value send master=0, and HOME_COURT sends
		// master=1.
		int masterValue = 0;
		switch (PreferenceHelper.getBarHomeCourt()) {
		case OTHER:
			masterValue = 0;
			break;
		case HOME_COURT:
			masterValue = 1;
			break;
		default:
			break;
		}
		builder.appendQueryParameter("master", String.valueOf(masterValue));
		builder.appendQueryParameter("area",
				String.valueOf(PreferenceHelper.getBarRegionId()));
		// Popularity order follows the stored direction: with sort-up set the query carries
		// sort=popular,asc, otherwise popular,desc.
		if (PreferenceHelper.isBarSortHotUp()) {
			builder.appendQueryParameter("sort", "popular,asc");
		} else {
			builder.appendQueryParameter("sort", "popular,desc");
		}

		builder.appendQueryParameter("keyword", keyword);

		return builder;
	}

	/**
	 * Search results replace mSearchList whole rather than being appended, because the query
	 * always asks for page 0. The browse list and the page index are left untouched.
	 */
	private void doSearchBar() {
		String url = HttpApi.URL_GET_BAR_LIST;
		Uri.Builder builder = getBuilder(url, keyword);

		Logger.d(TAG, "========doSearchBar url = " + builder.build().toString());

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder
				.build().toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						cancelProgressDialog();
						Logger.d(TAG, "==========doSearchBar response = "
								+ response.toString());
						if (HttpApi.parseResonse(getActivity(), response)) {

							JSONArray barArray = response.optJSONObject(
									"content").optJSONArray("content");

							mSearchList.clear();
							for (int i = 0, length = barArray.length(); i < length; i++) {
								mSearchList.add(Bar.create(barArray
										.optJSONObject(i)));
							}

							mFragmentView.setEmptyViewShown(mSearchList
									.isEmpty());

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
		request.setTag(TAG);
		MyVolley.add(request);

		// The dialog is shown after the request is queued, and both listeners cancel it.
		showProgressDialog();

	}

	private void showProgressDialog() {
		// Only one dialog exists at a time, so a second search while one is showing reuses it.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					"正在搜索，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Cleared so that the next search creates a fresh dialog.
			mProgressDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// No extras are read for type or home court results; refreshFilterBarUI takes the new
			// values from PreferenceHelper.
			case REQEST_CODE_TYPE:
				refreshFilterBarUI();
				break;
			case REQEST_CODE_HOME_COURT:
				refreshFilterBarUI();
				break;
			case REQEST_CODE_AREA:
				// The region id defaults to 0 when the extra is missing. Id and name are saved
				// before the labels are rebuilt, so both the label and the next query use them.
				long regionId = data.getLongExtra("extra_region_id", 0);
				String regionName = data
						.getStringExtra("extra_region_name");

				PreferenceHelper.setBarRegionId(regionId);
				PreferenceHelper.setBarRegionName(regionName);
				refreshFilterBarUI();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Brings the sort and filter labels in line with the stored preferences, then reloads the list
	 * in whichever mode is active.
	 */
	private void refreshFilterBarUI() {

		mFragmentView.setBarListSortHot(PreferenceHelper.isBarSortHotUp());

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

		switch (PreferenceHelper.getBarHomeCourt()) {
		case OTHER:
			mFragmentView.setFilterHomeCourtText("其它");
			break;
		case HOME_COURT:
			mFragmentView.setFilterHomeCourtText("主场");
			break;
		// Any home court value other than OTHER shows the home court label.
		default:
			mFragmentView.setFilterHomeCourtText("主场");
			break;
		}
		String regionName = PreferenceHelper.getBarRegionName();
		if (TextUtils.isEmpty(regionName)) {
			mFragmentView.setFilterAreaText("区域");
		} else {
			mFragmentView.setFilterAreaText(regionName);
		}

		// The reload follows the mode: browse mode goes through the view's auto refresh, while
		// search mode reruns doSearchBar with the new filters.
		if (TextUtils.isEmpty(keyword)) {
			mFragmentView.autoRefresh();
		} else {
			doSearchBar();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so bus events posted while paused are not
		// handled here.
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
		// Cancels every pending browse and search request tagged with TAG, so their listeners are
		// not delivered after destruction.
		MyVolley.cancelAll(TAG);
		cancelProgressDialog();
	}

	/**
	 * Holds the Otto subscriber methods, kept on a separate object so the fragment registers and
	 * unregisters exactly this set with the global bus.
	 */
	private class EventHandler {

		@Subscribe
		public void refresh(OnTabRefreshEvent event) {
			// tab index 2 is the bar tab
			if (event.getTab() == 2) {
				mFragmentView.autoRefresh();
			}
		}

		@Subscribe
		public void onBarListSortHot(OnBarListSortHotEvent event) {
			// The sort choice is saved first so that refreshFilterBarUI and getBuilder read the
			// new direction.
			PreferenceHelper.setBarSortHotUp(event.isSortUp());
			refreshFilterBarUI();
		}

		@Subscribe
		public void onFilterBarTypeClick(OnFilterBarTypeClickEvent event) {
			startActivityForResult(new Intent(getActivity(),
					PickBarTypeActivity.class), REQEST_CODE_TYPE);
		}

		@Subscribe
		public void onFilterBarHomeCourtClick(OnFilterBarHomeCourtClickEvent event) {
			startActivityForResult(new Intent(getActivity(),
					PickBarHomeCourtActivity.class), REQEST_CODE_HOME_COURT);
		}

		@Subscribe
		public void onFilterBarAreaClick(OnFilterBarAreaClickEvent event) {
			Intent intent = new Intent(getActivity(), PickRegionActivity.class);
			// The current region id goes to the picker under the same key that onActivityResult
			// reads back.
			intent.putExtra("extra_region_id",
					PreferenceHelper.getBarRegionId());
			startActivityForResult(intent, REQEST_CODE_AREA);
		}

		@Subscribe
		public void viewBarInfo(ViewBarInfoEvent event) {
			// This and the other bar actions below need a login token; without one, the login
			// screen opens instead of the target.
			if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(),
						BarInfoActivity.class);
				intent.putExtra("extra_bar", event.getBar());
				startActivity(intent);
			}
		}

		@Subscribe
		public void viewBarParties(ViewBarPartyEvent event) {
			if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(),
						BarPartyListActivity.class);
				intent.putExtra("extra_bar", event.getBar());
				intent.putExtra("extra_bar_ongoing", true);
				startActivity(intent);
			}
		}

		@Subscribe
		public void bookBarSeat(BookBarSeatEvent event) {
			if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				final Bar bar = event.getBar();
				final AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.create();
				View view = View
						.inflate(getActivity(), R.layout.dialog_book_bar_seat,
								null);
				// The custom layout is set on the window after show(), replacing the dialog's
				// default content.
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(view);
				TextView phoneView = (TextView) view.findViewById(R.id.phone);
				phoneView.setText(bar.getCellphone());
				view.findViewById(R.id.call).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								AndroidUtils.call(getActivity(),
										bar.getCellphone());
							}
						});
				view.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
			}
		}

		@Subscribe
		public void searchBar(SearchBarEvent event) {
			// On submit, an empty keyword returns to browsing through auto refresh, and any other
			// keyword sends a search request.
			keyword = event.getKeyword();
			if (TextUtils.isEmpty(keyword)){
				mFragmentView.autoRefresh();
			}else {
				doSearchBar();
			}
		}

		@Subscribe
		public void onSearchBarTextChange(OnSearchBarTextChangeEvent event) {

			// Typing only switches views and sends no request. Clearing the text restores the
			// cached browse list and re-enables pulling; non-empty text shows the last search
			// results and disables refresh and load-more, so paging cannot mix into them.
			keyword = event.getKeyword();

			if (TextUtils.isEmpty(keyword)) {

				mFragmentView.setPullRefreshEnable(true);
				// Load-more comes back only when browse results exist, so an empty list keeps it
				// off.
				mFragmentView.setPullLoadEnable(!mBarList.isEmpty());
				mFragmentView.setEmptyViewShown(mBarList.isEmpty());
				mBarListAdater.updateData(mBarList);
				mSearchList.clear();
				// Stored as null, which the empty-keyword checks treat the same as an empty
				// string.
				keyword = null;

			} else {
				mFragmentView.setPullRefreshEnable(false);
				mFragmentView.setPullLoadEnable(false);
				mBarListAdater.updateData(mSearchList);
			}
		}
		
		@Subscribe
		public void createBarParty(CreateBarPartyEvent event){
			// Creating a party for a bar uses the same login-token check as the other bar actions.
			if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				Intent intent = new Intent(getActivity(),
						NewPartyActivity.class);
				intent.putExtra("extra_bar", event.getBar());
				startActivity(intent);
			}
		}

	}

}
