/*
 * Field-less marker event asking for the login button to be shown.
 */
package com.zaldetor.torlenor.main.event;

public class ShowLoginButtonEvent {

	private ShowLoginButtonEvent() {
	}

	public static ShowLoginButtonEvent create() {
		return new ShowLoginButtonEvent();
	}

}
