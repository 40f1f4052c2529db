/*
 * Field-less marker event requesting entry to party management.
 */
package com.zaldetor.torlenor.main.event;

public class EnterPartyManageEvent {

	private EnterPartyManageEvent() {
	}

	public static EnterPartyManageEvent create() {
		return new EnterPartyManageEvent();
	}

}
