/*
 * Carries a search keyword, stored exactly as passed to create and returned unchanged by
 * getKeyword.
 */
package com.zaldetor.torlenor.main.event;

public class SearchBarEvent {

	private String mKeyword;

	private SearchBarEvent() {
	}

	public static SearchBarEvent create(String keyword) {
		SearchBarEvent res = new SearchBarEvent();
		res.mKeyword = keyword;
		return res;
	}

	public String getKeyword() {
		return mKeyword;
	}

}
