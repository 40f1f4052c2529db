/*
 * Collects parties and bars through direct service calls, then opens the favourites screen from
 * the me tab through MeScreens and checks its two pages. The first test collects one party and one
 * bar and checks each page's list, the party page's empty view and the booking button on a bar
 * row. The second collects twelve parties and checks that all of them end up listed after a
 * load-more that fails once. MeScreens.close runs after each test.
 */
package com.zaldetor.torlenor.jobs;

import static com.zaldetor.torlenor.jobs.MeScreens.fromMeTab;
import static com.zaldetor.torlenor.jobs.MeScreens.page;
import static com.zaldetor.torlenor.jobs.MeScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.me.MePreferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 17: favourites from the me tab (collected parties and collected bars). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() {
        TestApp.startService();
    }

    @After
    public void tearDown() {
        MeScreens.close();
    }

    @Test
    public void showsCollectedPartiesAndBars() throws Exception {
        String owner = TestApp.register("13906000201", "收藏主人");
        String user = TestApp.register("13906000202", "收藏者");
        // The id comes from content.party in the create response and is passed to the collect call
        // as a string.
        String id = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", "收藏测试派对", "barId", "4", "startDate",
                String.valueOf(System.currentTimeMillis() + 86400000L), "desc", "d", "members", "8")
                .getJSONObject("content").getJSONObject("party").getString("id");
        TestApp.call(HttpApi.URL_COLLECT_PARTY, user, "partyId", id);
        TestApp.call(HttpApi.URL_COLLECT_BAR, user, "barId", "3");

        MePreferActivity prefer = fromMeTab(user, R.id.item_prefer_party);
        // Pages are fetched by tab index; the bar page is checked only after its tab is tapped and
        // the looper settled.
        View parties = page(prefer, MePreferActivity.TAB_PARTY);
        assertNotNull(row(parties.findViewById(R.id.prefer_list), "收藏测试派对"));
        assertEquals(View.GONE, parties.findViewById(R.id.empty_view).getVisibility());

        prefer.findViewById(R.id.tab_bar).performClick();
        TestApp.settle();
        View bars = page(prefer, MePreferActivity.TAB_BAR);
        assertNotNull(row(bars.findViewById(R.id.prefer_list), "南锣小院"));
        // A bar this user did not collect must not appear on the bar page.
        assertNull(row(bars.findViewById(R.id.prefer_list), "五道口码头"));

        row(bars.findViewById(R.id.prefer_list), "南锣小院").findViewById(R.id.book_seat).performClick();
        assertEquals("13910000003 tel:13910000003", TestApp.dialled(prefer));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        String owner = TestApp.register("13906000203", "翻页收藏主人");
        String user = TestApp.register("13906000204", "翻页收藏者");
        List<String> expected = new ArrayList<>();
        // Twelve parties, each starting one day after the one before; each title goes to the
        // front, so expected runs from 12 down to 1, latest start first, and %02d keeps titles
        // such as 01 and 12 the same width.
        for (int i = 1; i <= 12; i++) {
            String title = String.format("收藏翻页派对%02d", i);
            expected.add(0, title);
            String id = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", title, "barId", "4", "startDate",
                    String.valueOf(System.currentTimeMillis() + i * 86400000L), "desc", "d", "members", "8")
                    .getJSONObject("content").getJSONObject("party").getString("id");
            TestApp.call(HttpApi.URL_COLLECT_PARTY, user, "partyId", id);
        }
        View list = page(fromMeTab(user, R.id.item_prefer_party), MePreferActivity.TAB_PARTY).findViewById(R.id.prefer_list);
        // The list's paging is driven with one failed request; afterwards all twelve titles must
        // be listed in order, with none missing or repeated.
        TestApp.loadMoreAfterAFailure(list);
        assertEquals(expected, MeScreens.titles(list));
    }
}
