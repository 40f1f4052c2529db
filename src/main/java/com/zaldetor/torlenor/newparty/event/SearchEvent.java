/*
 * Event carrying a search keyword; the private constructor forces creation through create, and the
 * keyword is read-only afterwards.
 */
package com.zaldetor.torlenor.newparty.event;

public class SearchEvent {

    private String mKeyword;

    private SearchEvent() {
    }

    public static SearchEvent create(String keyword) {
        SearchEvent res = new SearchEvent();
        res.mKeyword = keyword;
        return res;
    }

    public String getKeyword() {
        return mKeyword;
    }
}
