/*
 * Starts the main screen with a simulated GPS fix, then checks that the services store the
 * longitude and load three provinces and a city list. It also checks that each tab switches both
 * the pager page and the title, and that the new-party tab starts NewPartyActivity. start takes
 * the stored token and the querying token separately, so a user can run logged out and still query
 * the bar list as a registered user. The first bar id in that list shows whether the service
 * received the location.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.newparty.NewPartyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app starts, shows its tabs, and its service takes the location and loads the city list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Set by start and read by the tab checks.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.startService();
    }

    /** Starts the app in Shenzhen (near bar 10) and returns the id of the first bar the service lists for the user. */
    private long start(String storedToken, String userToken) {
        PreferenceHelper.setLoginToken(storedToken);
        // Cleared first, so the size check of 3 counts only what this start loaded.
        HttpApi.getProvinces().clear();
        Location here = new Location("gps");
        here.setLongitude(113.93);
        here.setLatitude(22.533);
        // The time is set so this fix counts as recent; the location stub keeps the newest
        // last-known fix by time, and a fix with time 0 would lose to any other.
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Robolectric records this as the last known location and sends it to any listeners
        // already registered.
        shadowOf(lm).simulateLocation(here);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.startServices();
        assertEquals("113.93", PreferenceHelper.getLongitude());
        // Reads content.content[0].id from the service's bar list, as seen by userToken.
        return TestApp.call(HttpApi.URL_GET_BAR_LIST, userToken).optJSONObject("content")
                .optJSONArray("content").optJSONObject(0).optLong("id");
    }

    @Test
    public void startsWithTabsLocationAndCities() {
        String token = TestApp.register("13901000001", "start");
        // With the same token stored and used, the service has this location, and bar 10 comes
        // first.
        assertEquals(10, start(token, token));
        assertEquals(3, HttpApi.getProvinces().size());
        assertFalse(PreferenceHelper.getCityList().isEmpty());

        TextView title = (TextView) main.findViewById(R.id.title_bar_title);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        // The first tab's title carries a count of nearby parties, which is 0 here.
        assertEquals("附近派对(0)", title.getText().toString());
        int[] tabs = {R.id.tab_main, R.id.tab_party, R.id.tab_bar, R.id.tab_me};
        String[] titles = {"附近派对(0)", "派对", "酒吧", "我的"};
        // Starts from the last tab, so the very first click already moves away from page 0 and
        // every step really changes the page.
        for (int i = 3; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], title.getText().toString());
        }
        // This tab starts a new screen instead of switching the page.
        main.findViewById(R.id.tab_new_party).performClick();
        assertEquals(NewPartyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Not logged in: the location stays on the phone, the service does not get it. */
    @Test
    public void loggedOutKeepsLocationToItself() {
        String token = TestApp.register("13901000002", "nologin");
        // With no stored token, the service never gets this location, so the first bar is 1 and
        // not 10.
        assertEquals(1, start(null, token));
    }
}
