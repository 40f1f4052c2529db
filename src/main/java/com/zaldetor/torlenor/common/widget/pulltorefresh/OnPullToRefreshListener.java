/*
 * Callbacks for a refresh request and a load-more request, each without arguments.
 */
package com.zaldetor.torlenor.common.widget.pulltorefresh;

public interface OnPullToRefreshListener {

	public void onRefresh();

	public void onLoadMore();

}
