/*
 * Checks, under Robolectric, that the main screen's home tab fills its eight party slots from the
 * same nearby list the server returns for the simulated location. It also checks that the tab
 * shows the user's own party as the current one, and that tapping the first slot opens that
 * party's info screen, or the login screen when no token is stored. openMain simulates the
 * location, builds MainActivity and clicks the home tab, so both tests start from the same screen.
 * The first test also registers a user, creates a party and stores the token before opening it.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the home tab shows the nearby parties in its slots, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Slot containers, matched index for index with the title views below; NAMES[i] is only read
     * when SLOTS[i] is expected to be shown.
     */
    private static final int[] SLOTS = {R.id.rl_party1, R.id.rl_party2, R.id.rl_party3, R.id.rl_party4,
            R.id.rl_party5, R.id.rl_party6, R.id.rl_party7, R.id.rl_party8};
    private static final int[] NAMES = {R.id.tv_name_party1, R.id.tv_name_party2, R.id.tv_name_party3,
            R.id.tv_name_party4, R.id.tv_name_party5, R.id.tv_name_party6, R.id.tv_name_party7, R.id.tv_name_party8};

    @Before
    public void setUp() {
        TestApp.startService();
    }

    private MainActivity openMain() {
        Location here = new Location("gps");
        here.setLongitude(113.93);
        here.setLatitude(22.533);
        // The location is simulated before the activity is built, so it is already in place when
        // setup() runs; the coordinates are the ones the first test sends in its own nearby query.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        TestApp.startServices();
        main.findViewById(R.id.tab_main).performClick();
        TestApp.settle();
        return main;
    }

    @Test
    public void nearbyPartiesFillTheSlotsAndATapOpensOne() throws Exception {
        String token = TestApp.register("13902000601", "home");
        // The party starts one hour (3600000 ms) from now, so it still lies ahead when the home
        // tab loads.
        TestApp.call(HttpApi.URL_CREATE_PARTY, token, "title", "t2海边派对", "barId", "10", "members", "8",
                "startDate", String.valueOf(System.currentTimeMillis() + 3600000L), "desc", "t2");
        PreferenceHelper.setLoginToken(token);
        MainActivity main = openMain();

        JSONArray near = TestApp.call(HttpApi.URL_GET_NEAR_PARTY_LIST + "?longitude=113.93&latitude=22.533&max=10", token)
                .getJSONObject("content").getJSONArray("partyList");
        // Slots fill in server order. With three nearby parties, slots 0 to 2 are shown with those
        // titles and slots 3 to 7 are hidden; with more than eight, all eight are shown.
        for (int i = 0; i < SLOTS.length; i++) {
            boolean shown = i < near.length();
            assertEquals(shown, main.findViewById(SLOTS[i]).isShown());
            if (shown) {
                assertEquals(near.getJSONObject(i).getString("title"), ((TextView) main.findViewById(NAMES[i])).getText().toString());
            }
        }
        View current = main.findViewById(R.id.cur_party);
        assertEquals(View.VISIBLE, current.getVisibility());
        assertEquals("t2海边派对", ((TextView) current.findViewById(R.id.tv_name_party)).getText().toString());

        // The first slot must open the first party of the server's list, so the info screen has to
        // show that party's title.
        main.findViewById(R.id.rl_party1).performClick();
        Activity info = TestApp.next(main);
        assertEquals(PartyInfoActivity.class, info.getClass());
        assertEquals(near.getJSONObject(0).getString("title"), ((TextView) info.findViewById(R.id.party_name)).getText().toString());
    }

    @Test
    public void withoutLoginATapAsksToLogIn() {
        MainActivity main = openMain();
        main.findViewById(R.id.rl_party1).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the null check that
        // follows proves the tap started the login screen and nothing else.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
