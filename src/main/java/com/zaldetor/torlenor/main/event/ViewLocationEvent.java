/*
 * Carries the Bar whose location should be shown; the constructor is private, so create is the
 * only way to build it.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Bar;

public class ViewLocationEvent {

	private Bar mBar;

	private ViewLocationEvent() {
	}

	public static ViewLocationEvent create(Bar bar) {
		ViewLocationEvent res = new ViewLocationEvent();
		res.mBar = bar;
		return res;
	}

	public Bar getBar() {
		return mBar;
	}

}
