/*
 * Stateless marker object whose only constructor is private, reached through create().
 */
package com.zaldetor.torlenor.login;

public class LoginEvent {

	private LoginEvent() {
	}

	public static LoginEvent create() {
		return new LoginEvent();
	}
}
