/*
 * Field-less marker event for a click on the party member-limit filter; each create call returns a
 * new instance.
 */
package com.zaldetor.torlenor.main.event;

public class OnFilterPartyMemberLimitClickEvent {

	private OnFilterPartyMemberLimitClickEvent() {
	}

	public static OnFilterPartyMemberLimitClickEvent create() {
		OnFilterPartyMemberLimitClickEvent res = new OnFilterPartyMemberLimitClickEvent();
		return res;
	}

}
