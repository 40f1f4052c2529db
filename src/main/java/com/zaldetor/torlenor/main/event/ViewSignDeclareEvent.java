/*
 * Field-less marker event asking for the sign declaration to be shown.
 */
package com.zaldetor.torlenor.main.event;

public class ViewSignDeclareEvent {

	private ViewSignDeclareEvent() {
	}

	public static ViewSignDeclareEvent create() {
		return new ViewSignDeclareEvent();
	}

}
