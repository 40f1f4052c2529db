/*
 * Moves one party through booking, permitting, starting and cancelling with direct service calls.
 * After each step it opens PartyInfoActivity as the guest or the organiser to check the party
 * button's label and what a tap on it does. tap builds a new screen every time, so the label
 * matches the service's state at that moment.
 */
package com.zaldetor.torlenor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.jobs.PartyManageTest;
import com.zaldetor.torlenor.partymanage.PartyHallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** PartyInfoActivity's party button for a member and the organiser as the party moves: booked, permitted, started, cancelled. */
@RunWith(RobolectricTestRunner.class)
public class PartyInfoStatusTest {

    /**
     * Set when the party is created; tap and myStatus both read it.
     */
    private String partyId;

    /** Opens the party as this user, checks the button's label, taps it, leaves; returns the screen it started, if any. */
    private Intent tap(String token, String label) {
        ActivityController<PartyInfoActivity> screen =
                Robolectric.buildActivity(PartyInfoActivity.class, PartyManageTest.partyIntent(token, partyId)).setup();
        TestApp.settle();
        PartyInfoActivity info = screen.get();
        assertEquals(label, ((TextView) info.findViewById(R.id.party_type)).getText().toString());
        info.findViewById(R.id.party_type).performClick();
        TestApp.settle();
        // The screen is only paused and never destroyed; each tap builds a new one.
        screen.pause();
        // Null when the tap started no screen.
        return shadowOf(info).getNextStartedActivity();
    }

    private int myStatus(String token) {
        return TestApp.call(HttpApi.URL_GET_PARTY_INFO + partyId, token).optJSONObject("content").optInt("myStatus");
    }

    @Test
    public void partyButtonFollowsTheStates() {
        TestApp.startService();
        String owner = TestApp.register("13907200001", "organiser20");
        String guest = TestApp.register("13907200002", "guest20");
        String guestId = TestApp.call(HttpApi.URL_GET_MYINFO, guest).optJSONObject("content").optString("id");
        partyId = PartyManageTest.createParty(owner, 6);
        TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", partyId);
        TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, owner, "partyId", partyId, "userId", guestId);

        // For a permitted guest, tapping the cancel-booking label starts nothing, and the guest's
        // myStatus drops to 0.
        assertNull(tap(guest, "取消报名"));
        assertEquals(0, myStatus(guest));

        // Books and permits the guest again, then starts the party, so the button should lead into
        // the hall.
        TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", partyId);
        TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, owner, "partyId", partyId, "userId", guestId);
        TestApp.call(HttpApi.URL_START_PARTY, owner, "partyId", partyId);
        Intent hall = tap(guest, "进入派对大厅");
        assertEquals(PartyHallActivity.class.getName(), hall.getComponent().getClassName());
        // The default is true, so if the extra were missing the check would fail; the guest must
        // enter the hall with false.
        assertFalse(hall.getBooleanExtra(PartyHallActivity.EXTRA_ME, true));
        // The party id has to come across as a long; the default of 0 would not match.
        assertEquals(Long.parseLong(partyId), hall.getLongExtra(PartyHallActivity.EXTRA_PARTY_ID, 0));

        TestApp.call(HttpApi.URL_CANCEL_PARTY, owner, "partyId", partyId, "canceledReason", "下雨");
        // After cancelling, guest and organiser see the same label and start nothing, but each
        // gets a different toast.
        assertNull(tap(guest, "派对已取消"));
        assertEquals("派对已被组织者取消", TestApp.lastToast());
        assertNull(tap(owner, "派对已取消"));
        assertEquals("已取消的派对不能管理", TestApp.lastToast());
    }
}
