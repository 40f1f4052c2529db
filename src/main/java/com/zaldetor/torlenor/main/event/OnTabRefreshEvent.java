/*
 * Carries the int identifying the tab to refresh, exactly as given to create.
 */
package com.zaldetor.torlenor.main.event;

public class OnTabRefreshEvent {

	private int mTab;

	private OnTabRefreshEvent() {
	}

	public static OnTabRefreshEvent create(int tab) {
		OnTabRefreshEvent res = new OnTabRefreshEvent();
		res.mTab = tab;
		return res;
	}

	public int getTab() {
		return mTab;
	}

}
