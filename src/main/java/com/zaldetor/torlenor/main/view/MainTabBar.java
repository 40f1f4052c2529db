package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.main.event.OnTabActiveEvent;
import com.zaldetor.torlenor.main.event.OnTabRefreshEvent;
import com.torlenor.user2.R;

/**
 * Bottom tabs: 0 home, 1 parties, 2 bars, 3 me, and 4 the new-party button, which is never
 * selected. A click posts OnTabActiveEvent; a click on the tab already selected posts
 * OnTabRefreshEvent instead.
 */
public class MainTabBar extends LinearLayout implements View.OnClickListener {

	private static final int TAB_NEW_PARTY = 4;

	private TextView[] mTabViews;
	private int mSelectedTab = -1;

	public MainTabBar(Context context) {
		this(context, null);
	}

	public MainTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTabViews = new TextView[] { (TextView) findViewById(R.id.tab_main),
				(TextView) findViewById(R.id.tab_party), (TextView) findViewById(R.id.tab_bar),
				(TextView) findViewById(R.id.tab_me), (TextView) findViewById(R.id.tab_new_party) };
		for (TextView tab : mTabViews) {
			tab.setOnClickListener(this);
		}
	}

	/**
	 * Marks the tab and posts OnTabActiveEvent for it, so the page and title follow.
	 */
	public void setSelectedTab(int tab) {
		if (tab != TAB_NEW_PARTY) {
			mSelectedTab = tab;
			for (int i = 0; i < TAB_NEW_PARTY; i++) {
				mTabViews[i].setSelected(i == tab);
				mTabViews[i].setTextColor(getResources().getColor(
						i == tab ? R.color.tab_text_color_active : R.color.tab_text_color));
			}
		}
		EventBusFactory.GLOBAL.post(OnTabActiveEvent.create(tab));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabViews.length; i++) {
			if (mTabViews[i] == v) {
				if (i == mSelectedTab) {
					EventBusFactory.GLOBAL.post(OnTabRefreshEvent.create(i));
				} else {
					setSelectedTab(i);
				}
				return;
			}
		}
	}
}
