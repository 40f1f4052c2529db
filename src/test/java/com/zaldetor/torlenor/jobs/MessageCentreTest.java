/*
 * Builds one party message and one system message for a guest through direct server calls, then
 * checks them in the guest's message centre opened from the me tab. The host creates a party a day
 * ahead, the guest books it and the host permits the booking. The guest then asks to become the
 * host's acquaintance, and the host answers with action 2. The counts, both message lists, the tap
 * from a party message to its party, and clearing the system messages (declined first, then
 * confirmed) are checked on the screen and on the server.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.model.Party;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Job 15: the message centre's counts, party messages (from a permit) and system messages (from an accepted request). */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Test
    public void countsPartyAndSystemMessages() {
        TestApp.startService();
        String host = TestApp.register("13905000021", "组织者");
        String guest = TestApp.register("13905000022", "小红");
        long guestId = FriendsTest.id(guest);
        // 86400000 ms is one day, so the party lies ahead; its id is read from content.party.id in
        // the create reply.
        long partyId = TestApp.call(HttpApi.URL_CREATE_PARTY, host, "title", "消息测试派对", "barId", "1", "desc", "",
                "members", "5", "startDate", String.valueOf(System.currentTimeMillis() + 86400000L))
                .optJSONObject("content").optJSONObject("party").optLong("id");
        TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", String.valueOf(partyId));
        TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, host, "partyId", String.valueOf(partyId), "userId", String.valueOf(guestId));
        TestApp.call(HttpApi.URL_REQUEST_FRIEND, guest, "friendId", String.valueOf(FriendsTest.id(host)), "msg", "你好");
        TestApp.call(HttpApi.URL_FRIEND_ACTION, host, "friendId", String.valueOf(guestId), "action", "2");

        Activity centre = FriendsTest.openFromMeTab(guest, R.id.item_message);
        // Each count is shown in brackets: one system message, one party message and none from
        // friends.
        assertEquals("(1)", FriendsTest.text(centre, R.id.system_message_count));
        assertEquals("(1)", FriendsTest.text(centre, R.id.party_message_count));
        assertEquals("(0)", FriendsTest.text(centre, R.id.friend_message_count));

        centre.findViewById(R.id.item_party_message).performClick();
        Activity partyMessages = TestApp.next(centre);
        ListView list = (ListView) partyMessages.findViewById(R.id.message_list);
        assertEquals(1, list.getCount());
        assertEquals("报名已通过", FriendsTest.cell(list, R.id.title));
        assertEquals("您报名的派对「消息测试派对」已通过审核", FriendsTest.cell(list, R.id.content));
        list.getChildAt(0).performClick();
        // Tapping the row starts the party info screen with the party serialized in its extra;
        // that party's id must be the one created above.
        Party party = (Party) shadowOf(partyMessages).getNextStartedActivity().getSerializableExtra(PartyInfoActivity.EXTRA_PARTY);
        assertEquals(partyId, party.getId());

        centre.findViewById(R.id.item_system_message).performClick();
        Activity systemMessages = TestApp.next(centre);
        list = (ListView) systemMessages.findViewById(R.id.message_list);
        assertEquals("组织者 接受了您的熟人请求", FriendsTest.cell(list, R.id.content));
        systemMessages.findViewById(R.id.clear).performClick();
        // Declining with the dialog's negative button leaves the list as it was, so the count
        // stays at 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // changed my mind
        TestApp.settle();
        assertEquals(1, list.getCount());
        systemMessages.findViewById(R.id.clear).performClick();
        FriendsTest.confirm();
        assertEquals(0, list.getCount());
        // Clearing is also checked on the server: no system messages remain, and the party count
        // in the message list is zero as well.
        assertEquals(0, TestApp.call(HttpApi.URL_GET_SYSTEM_MESSAGE, guest).optJSONArray("content").length());
        assertEquals(0, TestApp.call(HttpApi.URL_GET_MESSAGE_LIST, guest).optJSONObject("content").optInt("party"));
    }
}
