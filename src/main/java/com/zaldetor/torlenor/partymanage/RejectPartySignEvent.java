/*
 * Bus event carrying a User; instances come only from create because the constructor is private.
 */
package com.zaldetor.torlenor.partymanage;

import com.zaldetor.torlenor.main.model.User;

public class RejectPartySignEvent {
    private User mUser;

    private RejectPartySignEvent() {
    };

    public static RejectPartySignEvent create(User user) {
        RejectPartySignEvent res = new RejectPartySignEvent();
        res.mUser = user;
        return res;
    }

    public User getUser() {
        return mUser;
    }
}
