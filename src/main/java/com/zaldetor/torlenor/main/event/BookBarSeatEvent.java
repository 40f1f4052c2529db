/*
 * Carries the Bar chosen for a seat booking; there is no setter, so the bar stays as given to
 * create.
 */
package com.zaldetor.torlenor.main.event;

import com.zaldetor.torlenor.main.model.Bar;

public class BookBarSeatEvent {

	private Bar mBar;

	private BookBarSeatEvent() {
	}

	public static BookBarSeatEvent create(Bar bar) {
		BookBarSeatEvent res = new BookBarSeatEvent();
		res.mBar = bar;
		return res;
	}

	public Bar getBar() {
		return mBar;
	}

}
