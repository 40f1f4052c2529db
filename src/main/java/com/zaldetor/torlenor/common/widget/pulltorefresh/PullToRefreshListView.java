/*
 * Adds a pull-to-refresh header and a load-more footer to a list and reports both actions to an
 * OnPullToRefreshListener. Dragging down while the header row is at the top grows the header's
 * inner layout. On release, the header either starts a refresh and stays open at its content
 * height, or it collapses. Load-more starts when the list comes to rest at its end, when a user
 * scroll reaches the end, or when the footer is clicked. Callers end each action with stopRefresh
 * or stopLoadMore, which clear the flags that block repeats.
 */
package com.zaldetor.torlenor.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView that refreshes when pulled down past its header and loads more when scrolled to its
 * end (or when its footer is clicked).
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag distance is divided by this, so the header grows 1 pixel per 1.8 pixels of finger
	 * travel.
	 */
	private static final float PULL_RATIO = 1.8f;

	private OnPullToRefreshListener mListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private View mHeaderLayout;
	private View mHeaderProgress;
	private TextView mHeaderArrow;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Pulling beyond this height arms the refresh, and a running refresh holds the header at it.
	 */
	private int mHeaderContentHeight;

	private View mFooterView;
	private View mFooterLayout;
	private View mFooterProgress;
	private TextView mFooterHintView;
	private boolean mFooterAdded;

	private boolean mPullRefreshEnable = true;
	private boolean mPullRefreshing;
	private boolean mPullLoadEnable = true;
	private boolean mPullLoading;

	/**
	 * Raw y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(android.view.Gravity.BOTTOM);
		mHeaderLayout = inflater.inflate(R.layout.pull_to_refresh_header, mHeaderView, false);
		// A height of zero keeps the header hidden until pulled.
		mHeaderView.addView(mHeaderLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderProgress = mHeaderLayout.findViewById(R.id.header_progressbar);
		mHeaderArrow = (TextView) mHeaderLayout.findViewById(R.id.header_arrow);
		mHeaderHintView = (TextView) mHeaderLayout.findViewById(R.id.header_hint_text);
		mHeaderTimeView = (TextView) mHeaderLayout.findViewById(R.id.header_hint_time);
		mHeaderContentHeight = mHeaderLayout.findViewById(R.id.header_content).getLayoutParams().height;
		// Added first, so the header is list position 0 and getFirstVisiblePosition() == 0 means
		// it is the top row.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		mFooterLayout = mFooterView.findViewById(R.id.footer_layout);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// Registered on super because this class's setOnScrollListener only stores the caller's
		// listener, to which every event is forwarded.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after any header views the caller added
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
			setPullLoadEnable(mPullLoadEnable);
		}
		super.setAdapter(adapter);
	}

	public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		// A refresh in progress keeps its header open until stopRefresh collapses it.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			mFooterLayout.setVisibility(View.VISIBLE);
			setFooterState(mPullLoading);
		} else {
			mFooterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the refreshing header and asks the listener for a refresh, as a pull would.
	 */
	public void autoRefresh() {
		// Set even when pulling is disabled, so stopRefresh still clears it and load-more stays
		// blocked until then.
		mPullRefreshing = true;
		if (mPullRefreshEnable) {
			setHeaderState(true, false);
			setHeaderHeight(mHeaderContentHeight);
			setSelection(0);
		}
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(false, false);
			mHeaderTimeView.setText("最近更新：" + new SimpleDateFormat("HH:mm").format(new Date()));
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(true, false);
		setHeaderHeight(mHeaderContentHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Each load reaches the listener once: repeats are ignored until stopLoadMore, as is
		// everything while loading is off or a refresh runs.
		if (!mPullLoadEnable || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderLayout.setLayoutParams(lp);
		if (mScrollListener instanceof OnPullToRefreshViewScrollListener) {
			((OnPullToRefreshViewScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	private int getHeaderHeight() {
		return mHeaderLayout.getLayoutParams().height;
	}

	private void setHeaderState(boolean refreshing, boolean ready) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mHeaderArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		mHeaderArrow.setText(ready ? "↑" : "↓");
		mHeaderHintView.setText(refreshing ? "正在刷新..." : ready ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterState(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHintView.setText(loading ? "正在加载..." : "查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose DOWN never reached this method still gets a starting y from its first
		// event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling applies only at the top of the list, and once the header is open, upward
			// moves shrink it too. Example: a 36-pixel move down adds 20 pixels of header.
			if (mPullRefreshEnable && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				setHeaderState(false, getHeaderHeight() > mHeaderContentHeight);
				// Keeps the header row at the top while it resizes; returning true skips
				// ListView's own handling of this move.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPullRefreshEnable && !mPullRefreshing && getHeaderHeight() > 0) {
				// A release past the content height starts a refresh; shorter pulls collapse the
				// header.
				if (getHeaderHeight() > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && isAtEnd()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// only a scroll by the user loads more; layout passes also land here
		if (mScrollState != SCROLL_STATE_IDLE && isAtEnd()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private boolean isAtEnd() {
		int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// getCount() includes the header and footer rows. This is true when the last list row is
		// visible and there is at least one adapter row, so an empty list never loads more.
		return count > 0 && getLastVisiblePosition() == getCount() - 1;
	}
}
