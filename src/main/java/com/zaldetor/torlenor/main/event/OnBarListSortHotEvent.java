/*
 * Carries the direction for sorting the bar list by hotness; isSortUp returns the flag given to
 * create.
 */
package com.zaldetor.torlenor.main.event;

public class OnBarListSortHotEvent {

	private boolean mSortUp;

	private OnBarListSortHotEvent() {
	}

	public static OnBarListSortHotEvent create(boolean sortUp) {
		OnBarListSortHotEvent res = new OnBarListSortHotEvent();
		res.mSortUp = sortUp;
		return res;
	}

	public boolean isSortUp() {
		return mSortUp;
	}

}
