/*
 * Creates twelve parties as one user, books the guest onto all of them, then opens the guest's
 * signed-party list to check paging. The first load shows 10 rows and load-more adds the other 2.
 * A refresh that fails offline keeps the rows and the page, so load-more adds nothing. A refresh
 * that succeeds goes back to 10, and load-more gives 12 again. titles reads the rows; pullDown
 * fakes the refresh gesture.
 */
package com.zaldetor.torlenor.me;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The paging rule of the list screens: refresh resets to page 0 and replaces, load-more asks for the next page and
 * appends, and a failed request leaves the page where it was.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSignPartyActivityTest {

    private static List<String> titles(ListView list) {
        // The list has header and footer views, so its adapter is a HeaderViewListAdapter;
        // counting the wrapped adapter leaves those views out.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            // A null convertView makes each row be built fresh from its data.
            TextView name = adapter.getWrappedAdapter().getView(i, null, list).findViewById(R.id.party_name);
            titles.add(name.getText().toString());
        }
        return titles;
    }

    /**
     * Zero-padded titles in the same format the parties were created with; for example,
     * expected(2) is 分页派对01 and 分页派对02.
     */
    private static List<String> expected(int count) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            titles.add(String.format("分页派对%02d", i));
        }
        return titles;
    }

    /**
     * Goes down at y 10, moves in 20 px steps from 30 up to 590, and lifts at 600. That is a drag
     * of 590 px, and each event's time grows with y.
     */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void refreshResetsToFirstPageAndLoadMoreAppendsNextPage() throws Exception {
        TestApp.startService();
        String owner = TestApp.register("13906000301", "分页主人");
        String guest = TestApp.register("13906000302", "分页客人");
        for (int i = 1; i <= 12; i++) {
            // Each party starts i days after now (86400000 ms per day); the list shows them in
            // creation order.
            String id = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", String.format("分页派对%02d", i), "barId", "1",
                    "startDate", String.valueOf(System.currentTimeMillis() + i * 86400000L), "desc", "d", "members", "10")
                    .getJSONObject("content").getJSONObject("party").getString("id");
            TestApp.call(HttpApi.URL_BOOK_PARTY, guest, "partyId", id);
        }
        // The screen loads the bookings of whoever holds the stored token, here the guest.
        PreferenceHelper.setLoginToken(guest);
        ActivityController<MeSignPartyActivity> controller = Robolectric.buildActivity(MeSignPartyActivity.class).setup();
        TestApp.settle();
        ListView list = controller.get().findViewById(R.id.party_list);
        // The first page holds 10 rows.
        assertEquals(expected(10), titles(list));

        TestApp.loadMoreAfterAFailure(list);
        // After the helper, the list holds all 12 rows.
        assertEquals(expected(12), titles(list));

        // a failed refresh keeps the rows and their page: the next load-more adds nothing twice
        TestApp.offline(() -> pullDown(list));
        list.findViewById(R.id.footer_layout).performClick();
        TestApp.settle();
        // Still 12 and not 14, because the page did not go back after the failed refresh.
        assertEquals(expected(12), titles(list));

        pullDown(list);
        TestApp.settle();
        // A refresh that succeeds asks for page 0 and replaces the rows, so only 10 are left.
        assertEquals(expected(10), titles(list));

        list.findViewById(R.id.footer_layout).performClick();
        TestApp.settle();
        // Load-more after that refresh asks for page 1 again and appends the last 2 rows.
        assertEquals(expected(12), titles(list));
        controller.pause().stop().destroy();
    }
}
