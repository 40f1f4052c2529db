/*
 * Field-less marker event for a click on the party area filter; each create call returns a new
 * instance.
 */
package com.zaldetor.torlenor.main.event;

public class OnFilterPartyAreaClickEvent {

	private OnFilterPartyAreaClickEvent() {
	}

	public static OnFilterPartyAreaClickEvent create() {
		OnFilterPartyAreaClickEvent res = new OnFilterPartyAreaClickEvent();
		return res;
	}

}
