/*
 * Sets up parties through direct server calls, then checks how the me tab's party screens show
 * them. It covers the created and joined lists, quitting a booked party with and without a reason,
 * the cancelled status, paging after a failed load of more, and toasting a started party. party()
 * registers a fresh owner and guest into the shared fields and links them through a new party;
 * each test calls it once before reaching the screens with MeScreens.fromMeTab. tearDown closes
 * whatever MeScreens opened, and tests that switch user also close it in between.
 */
package com.zaldetor.torlenor.jobs;

import static com.zaldetor.torlenor.jobs.MeScreens.fromMeTab;
import static com.zaldetor.torlenor.jobs.MeScreens.page;
import static com.zaldetor.torlenor.jobs.MeScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.me.AbandonPartyActivity;
import com.zaldetor.torlenor.me.MeOldPartyActivity;
import com.zaldetor.torlenor.me.MeSignPartyActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 16: my parties from the me tab (created, joined, booked with quitting, recent with toasting). */
@RunWith(RobolectricTestRunner.class)
public class MyPartiesTest {
    /**
     * Tokens of the accounts the last party() call registered; later server calls and fromMeTab
     * use them.
     */
    private String owner;
    private String guest;

    @Before
    public void setUp() {
        TestApp.startService();
    }

    @After
    public void tearDown() {
        // JUnit runs this after failing tests too, so screens left open by one test are ended
        // before the next begins.
        MeScreens.close();
    }

    /** A party at bar 2 created by the owner, booked by the guest and, when permit, permitted. */
    private String party(String n, String title, long start, boolean permit) throws Exception {
        // Mobiles are built from n: for example, n "2" gives 13906000121 for the owner and
        // 13906000122 for the guest, so each test gets its own pair of accounts.
        owner = TestApp.register("139060001" + n + "1", "主人" + n);
        guest = TestApp.register("139060001" + n + "2", "客人" + n);
        // start is an offset from now in milliseconds (86400000 is a day, 3600000 an hour); every
        // party is at bar 2 with room for 20.
        String id = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", title, "barId", "2", "startDate",
                String.valueOf(System.currentTimeMillis() + start), "desc", "d", "members", "20")
                .getJSONObject("content").getJSONObject("party").getString("id");
        TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", id);
        if (permit) {
            // Permitting needs the guest's user id, which is read from the guest's own info.
            String guestId = TestApp.call(HttpApi.URL_GET_MYINFO, guest).getJSONObject("content").getString("id");
            TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, owner, "partyId", id, "userId", guestId);
        }
        return id;
    }

    private int booked() throws Exception {
        // Counts the parties the server still lists as booked by the guest, taken from the array
        // at content.content.
        return TestApp.call(HttpApi.URL_GET_USER_BOOKED_PARTY_LIST, guest).getJSONObject("content").getJSONArray("content").length();
    }

    @Test
    public void listsCreatedAndJoinedParties() throws Exception {
        party("1", "列表测试派对", 86400000L, true);
        Activity created = fromMeTab(owner, R.id.item_create_party);
        assertNotNull(row(created.findViewById(R.id.party_list), "列表测试派对"));
        // Closed before switching user, so the next fromMeTab builds a new main screen with the
        // guest's token.
        MeScreens.close();
        Activity joined = fromMeTab(guest, R.id.item_join_party);
        assertNotNull(row(joined.findViewById(R.id.party_list), "列表测试派对"));
    }

    @Test
    public void quitsBookedParty() throws Exception {
        party("2", "退出测试派对", 86400000L, false);
        MeSignPartyActivity sign = fromMeTab(guest, R.id.item_sign_party);
        row(sign.findViewById(R.id.party_list), "退出测试派对").findViewById(R.id.abandon).performClick();
        AbandonPartyActivity abandon = MeScreens.next(sign);
        abandon.findViewById(R.id.reason1).performClick();
        abandon.findViewById(R.id.submit).performClick();
        TestApp.settle();
        assertTrue(abandon.isFinishing());
        // The result the abandon screen set is delivered to the list screen by hand; only after
        // that can its row reflect the quit.
        shadowOf(sign).receiveResult(abandon.getIntent(), shadowOf(abandon).getResultCode(), shadowOf(abandon).getResultIntent());
        TestApp.settle();
        // After the quit, the row's abandon button is disabled and the server no longer lists the
        // party as booked.
        assertFalse(row(sign.findViewById(R.id.party_list), "退出测试派对").findViewById(R.id.abandon).isEnabled());
        assertEquals(0, booked());
    }

    @Test
    public void quitWithoutReasonShowsToast() throws Exception {
        party("3", "原因测试派对", 86400000L, false);
        MeSignPartyActivity sign = fromMeTab(guest, R.id.item_sign_party);
        row(sign.findViewById(R.id.party_list), "原因测试派对").findViewById(R.id.abandon).performClick();
        AbandonPartyActivity abandon = MeScreens.next(sign);
        // Submitting with no reason picked must be refused: a toast appears, the screen stays open
        // and the booking remains.
        abandon.findViewById(R.id.submit).performClick();
        TestApp.settle();
        assertEquals("请选择放弃派对的原因", TestApp.lastToast());
        assertFalse(abandon.isFinishing());
        assertEquals(1, booked());
    }

    @Test
    public void cancelledPartiesShowTheirStatus() throws Exception {
        String booked = party("5", "取消状态报名派对", 86400000L, false);
        // The second party is created directly rather than through party(), which would register
        // accounts again and replace owner and guest.
        String joined = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", "取消状态参加派对", "barId", "2", "startDate",
                String.valueOf(System.currentTimeMillis() + 86400000L), "desc", "d", "members", "20")
                .getJSONObject("content").getJSONObject("party").getString("id");
        TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", joined);
        TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, owner, "partyId", joined, "userId",
                TestApp.call(HttpApi.URL_GET_MYINFO, guest).getJSONObject("content").getString("id"));
        // Both parties are cancelled by the owner. One was only booked and the other permitted, so
        // the status is checked in both the booked list and the joined list.
        for (String id : new String[] {booked, joined}) {
            TestApp.call(HttpApi.URL_CANCEL_PARTY, owner, "partyId", id, "canceledReason", "下雨");
        }
        MeSignPartyActivity sign = fromMeTab(guest, R.id.item_sign_party);
        assertEquals("/已取消...", status(row(sign.findViewById(R.id.party_list), "取消状态报名派对")));
        MeScreens.close();
        Activity joinedList = fromMeTab(guest, R.id.item_join_party);
        assertEquals("/已取消...", status(row(joinedList.findViewById(R.id.party_list), "取消状态参加派对")));
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.party_status)).getText().toString();
    }

    /** Twelve parties of the owner, started, with the guest permitted in each: two pages of every list. */
    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        // Party 01 starts in one hour and party i in i hours, so the twelve start times are all
        // different, each one hour apart.
        party("7", "翻页派对01", 3600000L, true);
        String guestId = TestApp.call(HttpApi.URL_GET_MYINFO, guest).getJSONObject("content").getString("id");
        for (int i = 2; i <= 12; i++) {
            String id = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", String.format("翻页派对%02d", i), "barId", "2",
                    "startDate", String.valueOf(System.currentTimeMillis() + i * 3600000L), "desc", "d", "members", "20")
                    .getJSONObject("content").getJSONObject("party").getString("id");
            TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", id);
            TestApp.call(HttpApi.URL_JOIN_PARTY_PERMIT, owner, "partyId", id, "userId", guestId);
        }
        // The ids come from a first page of size 20, which holds all twelve parties; each is
        // started because the recent lists checked below must hold all twelve.
        for (Object id : served(HttpApi.URL_GET_USER_CREATED_PARTY_LIST, owner, "id")) {
            TestApp.call(HttpApi.URL_START_PARTY, owner, "partyId", id.toString());
        }
        // Each list is checked on a fresh screen, and MeScreens.close ends it before the next
        // fromMeTab.
        pagesAfterAFailure(fromMeTab(owner, R.id.item_create_party).findViewById(R.id.party_list),
                HttpApi.URL_GET_USER_CREATED_PARTY_LIST, owner);
        MeScreens.close();
        pagesAfterAFailure(fromMeTab(guest, R.id.item_join_party).findViewById(R.id.party_list),
                HttpApi.URL_GET_USER_JOINED_PARTY_LIST, guest);
        MeScreens.close();
        MeOldPartyActivity mine = fromMeTab(owner, R.id.item_old_party);
        pagesAfterAFailure(page(mine, MeOldPartyActivity.TAB_CRATE_PARTY).findViewById(R.id.party_list),
                HttpApi.URL_GET_USER_RECENT_CREATED_PARTY_LIST, owner);
        MeScreens.close();
        MeOldPartyActivity old = fromMeTab(guest, R.id.item_old_party);
        // The guest's join tab is tapped before its page is read.
        old.findViewById(R.id.tab_join_party).performClick();
        TestApp.settle();
        pagesAfterAFailure(page(old, MeOldPartyActivity.TAB_JOIN_PARTY).findViewById(R.id.party_list),
                HttpApi.URL_GET_USER_RECENT_JOINED_PARTY_LIST, guest);
    }

    private static List<Object> served(String url, String token, String key) throws Exception {
        // A single request of size 20 at page 0 gives the server's full order for up to 20
        // parties; the list on screen must match that order.
        JSONArray content = TestApp.call(url + "?size=20&page=0", token).getJSONObject("content").getJSONArray("content");
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) values.add(content.getJSONObject(i).get(key));
        return values;
    }

    private static void pagesAfterAFailure(View list, String url, String token) throws Exception {
        // After TestApp.loadMoreAfterAFailure, the list must hold all twelve parties, in the order
        // the server gives.
        TestApp.loadMoreAfterAFailure(list);
        List<String> titles = MeScreens.titles(list);
        assertEquals(12, titles.size());
        assertEquals(served(url, token, "title"), titles);
    }

    @Test
    public void toastsRecentParty() throws Exception {
        String id = party("4", "敬酒测试派对", 3600000L, true);
        // The owner starts the party, so it can appear in both users' recent lists.
        TestApp.call(HttpApi.URL_START_PARTY, owner, "partyId", id);
        MeOldPartyActivity mine = fromMeTab(owner, R.id.item_old_party);
        assertNotNull(row(page(mine, MeOldPartyActivity.TAB_CRATE_PARTY).findViewById(R.id.party_list), "敬酒测试派对"));
        MeScreens.close();
        MeOldPartyActivity old = fromMeTab(guest, R.id.item_old_party);
        old.findViewById(R.id.tab_join_party).performClick();
        TestApp.settle();
        View toast = row(page(old, MeOldPartyActivity.TAB_JOIN_PARTY).findViewById(R.id.party_list), "敬酒测试派对").findViewById(R.id.toast);
        toast.performClick();
        TestApp.settle();
        assertEquals("敬酒成功", TestApp.lastToast());
        assertFalse(toast.isEnabled());
        // A second toast sent straight to the server gets the already-toasted reply, which shows
        // the tap was recorded.
        assertEquals("您已经敬过酒了", TestApp.call(HttpApi.URL_TOAST_PARTY, guest, "partyId", id).getString("content"));
    }
}
