/*
 * Carries the int of the tab that should become selected, stored exactly as given to create.
 */
package com.zaldetor.torlenor.main.event;

public class SetSelectedTabEvent {

	private int mTab;

	private SetSelectedTabEvent() {
	}

	public static SetSelectedTabEvent create(int tab) {
		SetSelectedTabEvent res = new SetSelectedTabEvent();
		res.mTab = tab;
		return res;
	}

	public int getTab() {
		return mTab;
	}

}
