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
        String id = TestApp.call(HttpApi.URL_CREATE_PARTY, owner, "title", "收藏测试派对", "barId", "4", "startDate",
                String.valueOf(System.currentTimeMillis() + 86400000L), "desc", "d", "members", "8")
                .getJSONObject("content").getJSONObject("party").getString("id");
        TestApp.call(HttpApi.URL_COLLECT_PARTY, user, "partyId", id);
        TestApp.call(HttpApi.URL_COLLECT_BAR, user, "barId", "3");

        MePreferActivity prefer = fromMeTab(user, R.id.item_prefer_party);
        View parties = page(prefer, MePreferActivity.TAB_PARTY);
        assertNotNull(row(parties.findViewById(R.id.prefer_list), "收藏测试派对"));
        assertEquals(View.GONE, parties.findViewById(R.id.empty_view).getVisibility());

        prefer.findViewById(R.id.tab_bar).performClick();
        TestApp.settle();
        View bars = page(prefer, MePreferActivity.TAB_BAR);
        assertNotNull(row(bars.findViewById(R.id.prefer_list), "南锣小院"));
        assertNull(row(bars.findViewById(R.id.prefer_list), "五道口码头"));
    }
}
