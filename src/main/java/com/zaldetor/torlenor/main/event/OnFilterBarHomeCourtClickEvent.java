/*
 * Field-less marker event for a click on the bar home-court filter; create returns a fresh
 * instance.
 */
package com.zaldetor.torlenor.main.event;

public class OnFilterBarHomeCourtClickEvent {

	private OnFilterBarHomeCourtClickEvent() {
	}

	public static OnFilterBarHomeCourtClickEvent create() {
		return new OnFilterBarHomeCourtClickEvent();
	}

}
