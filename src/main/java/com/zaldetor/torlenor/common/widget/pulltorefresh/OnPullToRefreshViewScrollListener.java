/*
 * Scroll listener for list views, with one extra callback that receives the view being scrolled.
 */
package com.zaldetor.torlenor.common.widget.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;

public interface OnPullToRefreshViewScrollListener extends AbsListView.OnScrollListener {

	public void onXScrolling(View view);

}
