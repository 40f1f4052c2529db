/*
 * Carries the search keyword as typed; the string is stored exactly as given to create, so it may
 * be null or empty.
 */
package com.zaldetor.torlenor.main.event;

public class OnSearchBarTextChangeEvent {

	private String mKeyword;

	private OnSearchBarTextChangeEvent() {
	}

	public static OnSearchBarTextChangeEvent create(String keyword) {
		OnSearchBarTextChangeEvent res = new OnSearchBarTextChangeEvent();
		res.mKeyword = keyword;
		return res;
	}

	public String getKeyword() {
		return mKeyword;
	}

}
