/*
 * Signals a request to create a party at a bar; the constructor is private, so create is the only
 * way to build it.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Bar;

public class CreateBarPartyEvent {

	private Bar mBar;

	private CreateBarPartyEvent() {
	}

	public static CreateBarPartyEvent create(Bar bar) {
		CreateBarPartyEvent res = new CreateBarPartyEvent();
		res.mBar = bar;
		return res;
	}

	public Bar getBar() {
		return mBar;
	}

}
