/*
 * Event carrying the id of a user to befriend, built only through the static create factory.
 */
package com.zaldetor.torlenor.partymanage;

public class AddFriendEvent {

    private long mUserId;

    private AddFriendEvent() {
    }

    public static AddFriendEvent create(long userId) {
        AddFriendEvent res = new AddFriendEvent();
        res.mUserId = userId;
        return res;
    }

    public long getUserId() {
        return mUserId;
    }
}
