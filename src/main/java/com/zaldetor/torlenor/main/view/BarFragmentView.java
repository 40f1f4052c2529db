/*
 * Lays out the bar-search screen: a keyword box, a pull-to-refresh bar list and a BarListHeaderBar
 * of sort and filter controls. A search starts either from the keyboard's search action or from
 * the search button. Both paths post a SearchBarEvent with the current text on the global event
 * bus and hide the soft keyboard. Every edit of the text also posts an OnSearchBarTextChangeEvent.
 * The public setters only forward to the list or the header, so they rely on onFinishInflate
 * having already found those children.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.OnTextChangedListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.OnPullToRefreshListener;
import com.zaldetor.torlenor.common.widget.pulltorefresh.PullToRefreshListView;
import com.zaldetor.torlenor.main.event.OnSearchBarTextChangeEvent;
import com.zaldetor.torlenor.main.event.SearchBarEvent;
import com.torlenor.user2.R;

public class BarFragmentView extends LinearLayout implements View.OnClickListener {

	private BarListHeaderBar mHeaderBar;
	private PullToRefreshListView mBarListView;
	private EditText mKeywordView;

	public BarFragmentView(Context context) {
		this(context, null);
	}

	public BarFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderBar = (BarListHeaderBar) findViewById(R.id.bar_list_header_bar);
		mBarListView = (PullToRefreshListView) findViewById(R.id.bar_list);
		// Pull-to-refresh starts enabled for every inflated instance; setPullRefreshEnable can
		// turn it off later.
		mBarListView.setPullRefreshEnable(true);
		findViewById(R.id.btn_search).setOnClickListener(this);
		mKeywordView = (EditText) findViewById(R.id.keyword);
		mKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. Returning false for any other action leaves
				// that key or IME action to its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = mKeywordView.getText().toString();
					EventBusFactory.GLOBAL.post(SearchBarEvent.create(keyword));
					AndroidUtils.hideSoftInput(getContext(), v);
					return true;
				}
				return false;
			}
		});
		
		mKeywordView.addTextChangedListener(new OnTextChangedListener() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including programmatic setText, so subscribers receive
				// each intermediate string, such as "b", "ba", "bar" while typing.
				EventBusFactory.GLOBAL.post(OnSearchBarTextChangeEvent.create(s.toString()));
				
			}
		});
	}

	public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
		mBarListView.setOnPullToRefreshListener(listener);
	}

	public void setBarListAdapter(BaseAdapter adapter) {
		mBarListView.setAdapter(adapter);
	}

	/**
	 * The empty view is looked up on each call rather than cached in a field.
	 */
	public void setEmptyViewShown(boolean shown) {
		findViewById(R.id.empty_view).setVisibility(
				shown ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enabled) {
		mBarListView.setPullLoadEnable(enabled);
	}

	public void setPullRefreshEnable(boolean enabled) {
		mBarListView.setPullRefreshEnable(enabled);
	}

	public void autoRefresh() {
		mBarListView.autoRefresh();
	}

	/**
	 * Stops both the refresh and the load-more indicators, since the caller need not know which
	 * one was running.
	 */
	public void stopLoadingState() {
		mBarListView.stopRefresh();
		mBarListView.stopLoadMore();
	}

	public void setBarListHeaderShown(boolean shown) {
		// INVISIBLE counts as not shown here, so shown=false turns an INVISIBLE header into GONE,
		// while a matching state skips setVisibility entirely.
		boolean barListHeaderShown = mHeaderBar.getVisibility() == View.VISIBLE;
		if (barListHeaderShown != shown) {
			mHeaderBar.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	public void setFilterTypeText(CharSequence text) {
		mHeaderBar.setFilterTypeText(text);
	}

	public void setFilterHomeCourtText(CharSequence text) {
		mHeaderBar.setFilterHomeCourtText(text);
	}

	public void setFilterAreaText(CharSequence text) {
		mHeaderBar.setFilterAreaText(text);
	}

	public void setBarListSortHot(boolean sortUp) {
		mHeaderBar.setBarListSortHot(sortUp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			String keyword = mKeywordView.getText().toString();
			EventBusFactory.GLOBAL.post(SearchBarEvent.create(keyword));
			AndroidUtils.hideSoftInput(getContext(), v);
			break;
		default:
			break;
		}
	}
}
