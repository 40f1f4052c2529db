/*
 * Field-less marker event for a click on the bar area filter.
 */
package com.zaldetor.torlenor.main.event;

public class OnFilterBarAreaClickEvent {

	private OnFilterBarAreaClickEvent() {
	}

	public static OnFilterBarAreaClickEvent create() {
		return new OnFilterBarAreaClickEvent();
	}

}
