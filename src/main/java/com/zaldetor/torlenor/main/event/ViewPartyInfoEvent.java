/*
 * Carries the Party whose details should be shown; the constructor is private, so create is the
 * only way to build it, and there is no setter.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Party;

public class ViewPartyInfoEvent {

	private Party mParty;

	private ViewPartyInfoEvent() {
	}

	public static ViewPartyInfoEvent create(Party party) {
		ViewPartyInfoEvent res = new ViewPartyInfoEvent();
		res.mParty = party;
		return res;
	}

	public Party getParty() {
		return mParty;
	}

}
