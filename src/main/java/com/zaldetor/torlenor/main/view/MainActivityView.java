/*
 * Root layout of the main screen, holding a title bar, a tab bar and a view pager. Swipe paging is
 * disabled at inflation, so pages change only through setCurrentPagerItem. Nothing here links the
 * pager to the tabs, so callers must pair setCurrentPagerItem with setSelectedTab to keep the
 * highlighted tab matching the page.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaldetor.torlenor.common.widget.MyViewPager;
import com.torlenor.user2.R;

public class MainActivityView extends RelativeLayout {

	private MainTitleBar mTitleBar;
	private MainTabBar mTabBar;
	private MyViewPager mViewPager;

	public MainActivityView(Context context) {
		this(context, null);
	}

	public MainActivityView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainActivityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleBar = (MainTitleBar) findViewById(R.id.main_title_bar);
		mTabBar = (MainTabBar) findViewById(R.id.main_tab_bar);
		mViewPager = (MyViewPager) findViewById(R.id.view_pager);
		mViewPager.setPagingEnbaled(false);
	}

	/**
	 * Number of pages kept alive on each side of the current one.
	 */
	public void setOffscreenPageLimit(int limit) {
		mViewPager.setOffscreenPageLimit(limit);
	}

	public void setViewPagerAdapter(FragmentPagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}

	public void setSelectedTab(int tab) {
		mTabBar.setSelectedTab(tab);
	}

	public void setCurrentPagerItem(int item) {
		// Passing false jumps straight to the page without the smooth-scroll animation.
		mViewPager.setCurrentItem(item, false);
	}

	public void setTitleBarText(CharSequence text) {
		mTitleBar.setTitleText(text);
	}

	public void setTitleBarLoginShown(boolean shown) {
		mTitleBar.setLoginShown(shown);
	}
}
