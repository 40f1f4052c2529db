/*
 * Field-less marker event for a click on the bar type filter.
 */
package com.zaldetor.torlenor.main.event;

public class OnFilterBarTypeClickEvent {

	private OnFilterBarTypeClickEvent() {
	}

	public static OnFilterBarTypeClickEvent create() {
		return new OnFilterBarTypeClickEvent();
	}

}
