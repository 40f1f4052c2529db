/*
 * Carries the Bar whose parties should be shown; the constructor is private, so create is the only
 * way to build it.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Bar;

public class ViewBarPartyEvent {

	private Bar mBar;

	private ViewBarPartyEvent() {
	}

	public static ViewBarPartyEvent create(Bar bar) {
		ViewBarPartyEvent res = new ViewBarPartyEvent();
		res.mBar = bar;
		return res;
	}

	public Bar getBar() {
		return mBar;
	}

}
