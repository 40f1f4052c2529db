/*
 * Field-less marker event for a click on the party status filter; each create call returns a new
 * instance.
 */
package com.zaldetor.torlenor.main.event;

public class OnFilterPartyStatusClickEvent {

	private OnFilterPartyStatusClickEvent() {
	}

	public static OnFilterPartyStatusClickEvent create() {
		OnFilterPartyStatusClickEvent res = new OnFilterPartyStatusClickEvent();
		return res;
	}

}
