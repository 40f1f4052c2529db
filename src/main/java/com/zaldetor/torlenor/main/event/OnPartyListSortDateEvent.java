/*
 * Carries the date sort direction for the party list; isSortDateUp returns the flag given to
 * create, where true means up.
 */
package com.zaldetor.torlenor.main.event;

public class OnPartyListSortDateEvent {

	private boolean dateUp;

	private OnPartyListSortDateEvent() {
	}

	public static OnPartyListSortDateEvent create(boolean up) {
		OnPartyListSortDateEvent res = new OnPartyListSortDateEvent();
		res.dateUp = up;
		return res;
	}

	public boolean isSortDateUp() {
		return dateUp;
	}

}
