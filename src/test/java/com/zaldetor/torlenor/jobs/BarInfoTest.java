/*
 * Drives the bar details screen through the UI against the running test service. The bars tab is
 * opened from a simulated location, bar 1's row is tapped, and the screen that opens is checked
 * field by field against what the service returns. Each button on the details screen is then
 * tapped and the activity it starts is inspected, with the collect button checked through the
 * service's list of collected bars. Setup registers an organiser, creates a party at bar 1 and
 * registers a user, but only while the static token is still null.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.BarInfoActivity;
import com.zaldetor.torlenor.main.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: bar details from the bar list, collecting, its parties, its map and a new party there. */
@RunWith(RobolectricTestRunner.class)
public class BarInfoTest {

    /**
     * Set on the first setUp; the null check skips registering the same mobiles again for later
     * tests.
     */
    private static String token;

    @Before
    public void setUp() {
        TestApp.startService();
        if (token == null) {
            String organiser = TestApp.register("13903000900", "t3店主");
            // The party starts one minute ahead and is later expected among bar 1's parties.
            TestApp.call(HttpApi.URL_CREATE_PARTY, organiser, "title", "t3酒吧派对", "barId", "1", "desc", "t3",
                    "startDate", String.valueOf(System.currentTimeMillis() + 60000), "members", "8");
            token = TestApp.register("13903000901", "t3");
        }
    }

    /** Scrolls the list as a user would until a row shows the text under the id; null when none does. */
    static View row(ListView list, int id, String text) {
        // getChildAt only reaches rows that are currently laid out, so each position is selected
        // and settled to bring it into the children; rows that stay visible are checked again on
        // each pass.
        for (int pos = 0; pos < list.getCount(); pos++) {
            list.setSelection(pos);
            TestApp.settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = (TextView) list.getChildAt(i).findViewById(id);
                if (view != null && view.getText().toString().equals(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Opens the bars tab, 500 m south of bar 1, and taps the row of bar 1. */
    private Activity tapBarRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location here = new Location("gps");
        // 0.0045 degrees of latitude, which GeoUtilsTest puts at about 500.4 m and roundDistance
        // shows as 500 metres in the distance fields below.
        here.setLatitude(39.9375 - 0.0045);
        here.setLongitude(116.4551);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        TestApp.startServices();
        main.findViewById(R.id.tab_bar).performClick();
        TestApp.settle();
        row((ListView) main.findViewById(R.id.bar_list), R.id.bar_name, "三里屯回声酒吧").performClick();
        // Returns whichever activity the tap started: the details screen when logged in, the login
        // screen otherwise.
        return TestApp.next(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONArray collected() {
        return TestApp.call(HttpApi.URL_GET_COLLECT_BAR_LIST, token).optJSONObject("content").optJSONArray("content");
    }

    @Test
    public void barDetailsCollectPartiesMapAndNewParty() {
        PreferenceHelper.setLoginToken(token);
        BarInfoActivity info = (BarInfoActivity) tapBarRow();
        assertEquals("三里屯回声酒吧", text(info, R.id.bar_name));
        assertEquals("500米", text(info, R.id.bar_distance));
        // The expected count is read from the service rather than fixed, so the check holds
        // however many parties bar 1 has.
        int ongoing = TestApp.call(HttpApi.URL_GET_BARINFO + 1, null).optJSONObject("content").optInt("ongoingPartyCount");
        assertEquals("(" + ongoing + ")", text(info, R.id.ongoing_party_count));

        // The button toggles: the first tap makes bar 1 the only collected bar, and the second tap
        // removes it again.
        info.findViewById(R.id.prefer).performClick();
        TestApp.settle();
        assertEquals(1, collected().length());
        assertEquals(1, collected().optJSONObject(0).optLong("id"));
        info.findViewById(R.id.prefer).performClick();
        TestApp.settle();
        assertEquals(0, collected().length());

        info.findViewById(R.id.ongoging_party).performClick();
        Activity parties = TestApp.next(info);
        assertNotNull(row((ListView) parties.findViewById(R.id.party_list), R.id.party_name, "t3酒吧派对"));

        info.findViewById(R.id.view_map).performClick();
        Activity map = TestApp.next(info);
        assertEquals("三里屯回声酒吧", text(map, R.id.bar_name));
        assertEquals("地址：北京市朝阳区三里屯路19号", text(map, R.id.bar_address));
        assertEquals("距离：500米", text(map, R.id.bar_distance));

        info.findViewById(R.id.create_party).performClick();
        assertEquals("三里屯回声酒吧", text(TestApp.next(info), R.id.party_location));

        info.findViewById(R.id.book_seat).performClick();
        // The booking button dials the bar's number, and the expected text pairs that number with
        // its tel: URI.
        assertEquals("13910000001 tel:13910000001", TestApp.dialled(info));
    }

    @Test
    public void loggedOutTapOpensLoginInstead() {
        // With no token, the same tap must lead to login instead of the details screen.
        PreferenceHelper.setLoginToken(null);
        assertTrue(tapBarRow() instanceof LoginActivity);
    }
}
