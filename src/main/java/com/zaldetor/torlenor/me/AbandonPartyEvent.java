/*
 * Event holding one Party, built only through create because the constructor is private; getParty
 * returns that party.
 */
package com.zaldetor.torlenor.me;

import com.zaldetor.torlenor.main.model.Party;

public class AbandonPartyEvent {

    private Party mParty;

    private AbandonPartyEvent() {}

    public static AbandonPartyEvent create(Party party) {
        AbandonPartyEvent res = new AbandonPartyEvent();
        res.mParty = party;
        return res;
    }

    public Party getParty() {
        return mParty;
    }
}
