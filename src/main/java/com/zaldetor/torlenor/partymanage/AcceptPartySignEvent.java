/*
 * Event carrying the User whose party sign-up is being accepted; created only via create, since
 * the constructor is private.
 */
package com.zaldetor.torlenor.partymanage;

import com.zaldetor.torlenor.main.model.User;

public class AcceptPartySignEvent {

    private User mUser;

    private AcceptPartySignEvent() {
    }

    public static AcceptPartySignEvent create(User user) {
        AcceptPartySignEvent res = new AcceptPartySignEvent();
        res.mUser = user;
        return res;
    }

    public User getUser() {
        return mUser;
    }
}
