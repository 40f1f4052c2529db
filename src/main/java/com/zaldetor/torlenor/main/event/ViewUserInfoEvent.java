/*
 * Carries the long id of the user whose information should be shown, stored exactly as given to
 * create.
 */
package com.zaldetor.torlenor.main.event;

public class ViewUserInfoEvent {

	private long mUserId;

	private ViewUserInfoEvent() {
	}

	public static ViewUserInfoEvent create(long userId) {
		ViewUserInfoEvent res = new ViewUserInfoEvent();
		res.mUserId = userId;
		return res;
	}

	public long getUserId() {
		return mUserId;
	}

}
