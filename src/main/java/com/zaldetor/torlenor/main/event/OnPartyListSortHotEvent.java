/*
 * Carries the hotness sort direction for the party list; isHotUp returns the flag given to create.
 */
package com.zaldetor.torlenor.main.event;

public class OnPartyListSortHotEvent {

	private boolean hotUp;

	private OnPartyListSortHotEvent() {
	}

	public static OnPartyListSortHotEvent create(boolean hotUp) {
		OnPartyListSortHotEvent res = new OnPartyListSortHotEvent();
		res.hotUp = hotUp;
		return res;
	}

	public boolean isHotUp() {
		return hotUp;
	}

}
