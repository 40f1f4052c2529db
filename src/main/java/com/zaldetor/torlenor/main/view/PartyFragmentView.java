/*
 * Passes each call to one of the two children found at inflation, the header bar or the list, so
 * callers never touch them directly. Pull-to-refresh is switched on as soon as the layout is
 * inflated, while loading more is switched by setPullLoadEnable.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.torlenor.user2.R;

/**
 * Sort and filter header above the pull-to-refresh party list. The header's clicks go out as
 * events on the global bus.
 */
public class PartyFragmentView extends LinearLayout {

	private PartyListHeaderBar mHeaderBar;
	private PullToRefreshListView mPartyListView;

	public PartyFragmentView(Context context) {
		this(context, null);
	}

	public PartyFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderBar = (PartyListHeaderBar) findViewById(R.id.header_bar);
		mPartyListView = (PullToRefreshListView) findViewById(R.id.party_list);
		mPartyListView.setPullRefreshEnable(true);
	}

	public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
		mPartyListView.setOnPullToRefreshListener(listener);
	}

	public void setPartyListAdapter(BaseAdapter adapter) {
		mPartyListView.setAdapter(adapter);
	}

	/**
	 * The empty view is looked up on each call rather than kept in a field.
	 */
	public void setEmptyViewShown(boolean shown) {
		findViewById(R.id.empty_view).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enabled) {
		mPartyListView.setPullLoadEnable(enabled);
	}

	public void autoRefresh() {
		mPartyListView.autoRefresh();
	}

	/**
	 * Stops both the refresh and the load-more indicator, so the caller need not track which kind
	 * of load was running.
	 */
	public void stopLoadingState() {
		mPartyListView.stopRefresh();
		mPartyListView.stopLoadMore();
	}

	public void setPartyListSortDate(boolean isUp) {
		mHeaderBar.setListSortDate(isUp);
	}

	public void setPartyListSortHot(boolean isUp) {
		mHeaderBar.setListSortHot(isUp);
	}

	public void setFilterPartyStatusText(CharSequence text) {
		mHeaderBar.setFilterPartyStatusText(text);
	}

	public void setFilterPartyMemberLimitText(CharSequence text) {
		mHeaderBar.setFilterPartyMemberLimitText(text);
	}

	public void setFilterPartyArea(CharSequence text) {
		mHeaderBar.setFilterPartyArea(text);
	}
}
