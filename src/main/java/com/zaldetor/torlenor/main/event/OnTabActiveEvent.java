/*
 * Carries the int identifying the tab that became active, exactly as given to create.
 */
package com.zaldetor.torlenor.main.event;

public class OnTabActiveEvent {

	private int mTab;

	private OnTabActiveEvent() {
	}

	public static OnTabActiveEvent create(int tab) {
		OnTabActiveEvent res = new OnTabActiveEvent();
		res.mTab = tab;
		return res;
	}

	public int getTab() {
		return mTab;
	}

}
