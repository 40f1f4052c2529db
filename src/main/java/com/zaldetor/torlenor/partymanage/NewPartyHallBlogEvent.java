/*
 * An event with no payload; because the constructor is private, create() is the only way to obtain
 * one.
 */
package com.zaldetor.torlenor.partymanage;

public class NewPartyHallBlogEvent {

	private NewPartyHallBlogEvent() {

	}

	public static NewPartyHallBlogEvent create() {
		return new NewPartyHallBlogEvent();
	}
}
