/*
 * Drives the party details screen as a signed-in user, opening it from the parties tab of a fresh
 * MainActivity and checking each action through info(). The organiser, the party and the user
 * token are static and made only by the first setUp, while token is still null. Later tests reuse
 * them, and setUp only starts the service and stores the token again. Both tests share the one
 * party. bookCancelCollectCommentShareAndLinks cancels its booking before it ends, so either order
 * leaves myStatus at 0 for the other test.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.umeng.socialize.ShareRecorder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: party details from the party list: book, cancel, collect, comment, share, map, members, guide. */
@RunWith(RobolectricTestRunner.class)
public class PartyInfoTest {

    /**
     * Read with optLong and appended as-is to the detail and share URLs.
     */
    private static long partyId;
    private static String token;

    @Before
    public void setUp() {
        TestApp.startService();
        if (token == null) {
            String organiser = TestApp.register("13903001000", "t3组织者");
            // The start is 600000 ms (ten minutes) ahead at bar 2, whose map page later shows
            // 工体月光.
            partyId = TestApp.call(HttpApi.URL_CREATE_PARTY, organiser, "title", "t3派对", "barId", "2", "desc", "t3的派对",
                    "startDate", String.valueOf(System.currentTimeMillis() + 600000), "members", "6")
                    .optJSONObject("content").optJSONObject("party").optLong("id");
            token = TestApp.register("13903001001", "t3");
        }
        // Runs before every test, whether or not the accounts were just made.
        PreferenceHelper.setLoginToken(token);
    }

    /** Taps the row of t3派对 in the parties tab. */
    private PartyInfoActivity openParty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.tab_party).performClick();
        TestApp.settle();
        // BarInfoTest.row finds the list row whose party_name reads t3派对.
        BarInfoTest.row((ListView) main.findViewById(R.id.party_list), R.id.party_name, "t3派对").performClick();
        return TestApp.next(main);
    }

    private JSONObject info() {
        return TestApp.call(HttpApi.URL_GET_PARTY_INFO + partyId, token).optJSONObject("content");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bookCancelCollectCommentShareAndLinks() {
        PartyInfoActivity party = openParty();
        View page = party.getWindow().getDecorView();
        assertEquals("t3派对", text(page, R.id.party_name));
        assertEquals("已报名:0", text(page, R.id.sign_count));

        ((CheckBox) page.findViewById(R.id.read_declare)).setChecked(true);
        page.findViewById(R.id.party_type).performClick();
        TestApp.settle();
        // myStatus is 1 after booking and 0 again after cancelling. The same button switches to
        // the cancel label in between.
        assertEquals(1, info().optInt("myStatus"));
        // A successful booking opens a screen whose party_1 shows the first party the service
        // recommends.
        Activity success = TestApp.next(party);
        String recommended = TestApp.call(HttpApi.URL_GET_RECOMMEND_PARTY_LIST, token).optJSONArray("content")
                .optJSONObject(0).optString("title");
        assertEquals(recommended, text(success.getWindow().getDecorView(), R.id.party_1));
        assertEquals("取消报名", text(page, R.id.party_type));
        page.findViewById(R.id.party_type).performClick();
        TestApp.settle();
        assertEquals(0, info().optInt("myStatus"));

        page.findViewById(R.id.prefer).performClick();
        TestApp.settle();
        assertTrue(info().optBoolean("isCollected"));
        page.findViewById(R.id.prefer).performClick();
        TestApp.settle();
        assertFalse(info().optBoolean("isCollected"));

        ((EditText) page.findViewById(R.id.comment)).setText("好期待");
        page.findViewById(R.id.add_comment).performClick();
        TestApp.settle();
        ListView comments = (ListView) page.findViewById(R.id.comment_list);
        // Selecting the first row after the headers lays out the first comment, so its text
        // appears in the screen dump.
        comments.setSelection(comments.getHeaderViewsCount());
        TestApp.settle();
        assertTrue(TestApp.screen(page).contains("#comment_content \"好期待\""));

        // The share dialog is reopened for each platform, and only the latest entry in
        // ShareRecorder.SENT is checked. The Sina button maps to SINA and the friend button to
        // WEIXIN.
        for (int id : new int[] {R.id.share_wx_friend, R.id.share_sina}) {
            page.findViewById(R.id.share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(id).performClick();
            ShareRecorder.Share sent = ShareRecorder.SENT.get(ShareRecorder.SENT.size() - 1);
            assertEquals(id == R.id.share_sina ? SHARE_MEDIA.SINA : SHARE_MEDIA.WEIXIN, sent.platform);
            assertEquals(HttpApi.URL_PARTY_DETAIL_PAGE + partyId, sent.url);
            assertEquals("分享成功", TestApp.lastToast());
        }

        page.findViewById(R.id.party_address).performClick();
        Activity bar = TestApp.next(party);
        bar.findViewById(R.id.view_map).performClick();
        // Address leads to the bar screen, and its map button leads to a screen naming bar 2.
        assertEquals("工体月光", text(TestApp.next(bar).getWindow().getDecorView(), R.id.bar_name));

        page.findViewById(R.id.party_members).performClick();
        assertTrue(TestApp.screen(TestApp.next(party).getWindow().getDecorView()).contains("#user_name \"t3组织者\""));

        page.findViewById(R.id.view_declare).performClick();
        // Only the started intent is checked, so the web activity is never created.
        Intent guide = shadowOf(party).getNextStartedActivity();
        assertEquals(HttpApi.URL_GUIDE_PAGE, guide.getStringExtra("extra_url"));
    }

    @Test
    public void bookingWithoutReadingTheNoticeIsRefused() {
        PartyInfoActivity party = openParty();
        party.findViewById(R.id.party_type).performClick();
        TestApp.settle();
        assertEquals("请查看报名须知", TestApp.lastToast());
        assertEquals(0, info().optInt("myStatus"));
    }
}
