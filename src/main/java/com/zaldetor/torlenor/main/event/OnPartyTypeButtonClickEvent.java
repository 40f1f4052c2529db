/*
 * Field-less marker event for a click on the party type button.
 */
package com.zaldetor.torlenor.main.event;

public class OnPartyTypeButtonClickEvent {

	private OnPartyTypeButtonClickEvent() {
	}

	public static OnPartyTypeButtonClickEvent create() {
		return new OnPartyTypeButtonClickEvent();
	}

}
