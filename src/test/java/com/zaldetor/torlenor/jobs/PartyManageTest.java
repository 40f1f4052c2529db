/*
 * Runs the organiser's management screen against the service. It also supplies the static helpers
 * partyIntent, openParty and createParty, which PartyHallTest uses to make and open its parties.
 * openManage registers an organiser and a guest with numbers built from the test's suffix, creates
 * a six-member party, books the guest, and reaches management through the details screen's
 * party_type button. Results are read back from the service: list(1) and list(2) give the sign-up
 * and passed lists, and partyStatus goes from 1 to 2 when started or to 3 when cancelled.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.partymanage.CancelPartyActivity;
import com.zaldetor.torlenor.partymanage.PartyHallActivity;
import com.zaldetor.torlenor.partymanage.PartyManageActivity;
import com.zaldetor.torlenor.partymanage.PartyMembersActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the organiser opens his party's details, reviews sign-ups and members, starts or cancels the party. */
@RunWith(RobolectricTestRunner.class)
public class PartyManageTest {

    private String owner;
    private String partyId;

    /** The Intent that opens the party's details for this user, with the party as the party lists hand it on. */
    public static Intent partyIntent(String token, String partyId) {
        // The token is stored as the logged-in user before the details are fetched. The extra is
        // built with Party.create from the party object in the response.
        PreferenceHelper.setLoginToken(token);
        JSONObject party = TestApp.call(HttpApi.URL_GET_PARTY_INFO + partyId, token).optJSONObject("content");
        return new Intent(RuntimeEnvironment.getApplication(), PartyInfoActivity.class)
                .putExtra(PartyInfoActivity.EXTRA_PARTY, Party.create(party.optJSONObject("party")));
    }

    public static PartyInfoActivity openParty(String token, String partyId) {
        PartyInfoActivity info = Robolectric.buildActivity(PartyInfoActivity.class, partyIntent(token, partyId)).setup().get();
        TestApp.settle();
        return info;
    }

    /** Creates a recruiting party at bar 1 (home court) for this organiser; returns its id. */
    public static String createParty(String token, int members) {
        // The start is one hour ahead at bar 1. The title is built from the member count, so
        // parties with the same count share a title but not an id.
        return TestApp.call(HttpApi.URL_CREATE_PARTY, token, "title", "party" + members, "barId", "1", "desc", "d",
                "startDate", String.valueOf(System.currentTimeMillis() + 3600000L), "members", String.valueOf(members))
                .optJSONObject("content").optJSONObject("party").optString("id");
    }

    private PartyManageActivity openManage(String n) {
        TestApp.startService();
        owner = TestApp.register("1390718000" + n, "organiser18");
        partyId = createParty(owner, 6);
        // The guest's token is used only for this booking.
        TestApp.call(HttpApi.URL_BOOK_PARTY, TestApp.register("1390718100" + n, "guest18"), "partyId", partyId);
        PartyInfoActivity info = openParty(owner, partyId);
        info.findViewById(R.id.party_type).performClick();
        return TestApp.next(info);
    }

    private JSONObject party() {
        return TestApp.call(HttpApi.URL_GET_PARTY_INFO + partyId, owner).optJSONObject("content");
    }

    private String list(int status) {
        // Returns the array as JSON text, where [] means the list is empty.
        return TestApp.call(HttpApi.URL_GET_PARTY_MANAGE_LIST + "?partyId=" + partyId + "&status=" + status, owner)
                .optJSONArray("content").toString();
    }

    private static View page(PartyManageActivity manage, int index) {
        return manage.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index).getView();
    }

    @Test
    public void acceptsKicksListsAndStarts() {
        PartyManageActivity manage = openManage("1");
        View sign = page(manage, 0);
        assertTrue(TestApp.screen(sign).contains("guest18"));
        // Accepting moves the guest from list 1 to list 2 and leaves the sign-up page showing its
        // empty view.
        sign.findViewById(R.id.accept).performClick();
        TestApp.settle();
        assertEquals("[]", list(1));
        assertTrue(list(2).contains("guest18"));
        assertEquals(View.VISIBLE, sign.findViewById(R.id.empty_view).getVisibility());

        manage.findViewById(R.id.tab_pass).performClick();
        TestApp.settle();
        View pass = page(manage, 1);
        assertTrue(TestApp.screen(pass).contains("guest18"));
        // Rejecting on the passed page removes the guest from list 2.
        pass.findViewById(R.id.reject).performClick();
        TestApp.settle();
        assertEquals("[]", list(2));

        manage.findViewById(R.id.party_members).performClick();
        PartyMembersActivity members = TestApp.next(manage);
        assertTrue(TestApp.screen(members.findViewById(R.id.member_list)).contains("organiser18"));

        // Starting sets partyStatus to 2, opens the hall and finishes the management screen.
        manage.findViewById(R.id.btn_start_party).performClick();
        TestApp.settle();
        assertEquals(2, party().optInt("partyStatus"));
        assertTrue(TestApp.next(manage) instanceof PartyHallActivity);
        assertTrue(manage.isFinishing());
    }

    @Test
    public void cancelNeedsAReason() {
        PartyManageActivity manage = openManage("2");
        manage.findViewById(R.id.btn_cancel_party).performClick();
        CancelPartyActivity cancel = TestApp.next(manage);
        // Submitting without a reason is refused with a toast, and the party stays at status 1.
        cancel.findViewById(R.id.submit).performClick();
        TestApp.settle();
        assertEquals("请选择放弃派对的原因", TestApp.lastToast());
        assertEquals(1, party().optInt("partyStatus"));

        // reason2 stores 派对场地停业 as the cancel reason and sets status 3.
        cancel.findViewById(R.id.reason2).performClick();
        cancel.findViewById(R.id.submit).performClick();
        TestApp.settle();
        assertEquals(3, party().optInt("partyStatus"));
        assertEquals("派对场地停业", party().optString("canceledReason"));
        assertTrue(cancel.isFinishing());
        // The cancel result is delivered by hand, and on it the management screen finishes too.
        shadowOf(manage).receiveResult(cancel.getIntent(), shadowOf(cancel).getResultCode(),
                shadowOf(cancel).getResultIntent());
        assertTrue(manage.isFinishing());
    }
}
