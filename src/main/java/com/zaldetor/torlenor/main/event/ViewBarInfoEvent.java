/*
 * Carries the Bar whose information should be shown; the constructor is private, so create is the
 * only way to build it.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Bar;

public class ViewBarInfoEvent {

	private Bar mBar;

	private ViewBarInfoEvent() {
	}

	public static ViewBarInfoEvent create(Bar bar) {
		ViewBarInfoEvent res = new ViewBarInfoEvent();
		res.mBar = bar;
		return res;
	}

	public Bar getBar() {
		return mBar;
	}

}
