/*
 * Checks the parties tab against the service's own listing instead of fixed titles. rows() reads
 * the Party titles from the list adapter, and served() asks the service for the page that the
 * picked filters stand for, so each assertion compares the order on screen with the order the
 * service returns. setUp opens the tab in a fresh MainActivity for each test. pick() taps a header
 * item, clicks a row in the picker it opens and delivers that picker's result back by hand.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.model.Party;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 7: the parties tab lists what the service returns for the filters picked from its header, in date/hot order. */
@RunWith(RobolectricTestRunner.class)
public class PartyListTest {

    private MainActivity main;
    private View page;

    @Before
    public void setUp() {
        TestApp.startService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        TestApp.startServices();
        main.findViewById(R.id.tab_party).performClick();
        TestApp.settle();
        // Header items and party_list are both found under header_bar's parent.
        page = (View) main.findViewById(R.id.header_bar).getParent();
    }

    /** Opens the picker behind a header item, clicks a row there and hands its result back, as Android would. */
    private void pick(int headerItem, int row) {
        page.findViewById(headerItem).performClick();
        // peek leaves the intent queued for TestApp.next and keeps it as the request intent that
        // receiveResult matches.
        Intent started = shadowOf(main).peekNextStartedActivity();
        Activity picker = TestApp.next(main);
        picker.findViewById(row).performClick();
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.settle();
    }

    private List<String> rows() {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.party_list)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Skips adapter items that are not Party, so rows() holds only party titles.
            if (adapter.getItem(i) instanceof Party) titles.add(((Party) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private List<String> served(String sort) {
        // The filters the three picks below stand for: 6 to 11 members, status 1, area 1002, plus
        // the sort under test.
        return served(10, "&min=6&max=11&status=1&area=1002&" + sort);
    }

    /** The first parties that the service lists where the user stands, for these filters. */
    private List<String> served(int size, String filters) {
        // A null token makes the call anonymous. It uses the stored location and always asks for
        // page 0.
        JSONArray content = TestApp.call(HttpApi.URL_GET_PARTY_LIST + "?longitude=" + PreferenceHelper.getLongitude()
                + "&latitude=" + PreferenceHelper.getLatitude() + "&size=" + size + "&page=0" + filters, null)
                .optJSONObject("content").optJSONArray("content");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) titles.add(content.optJSONObject(i).optString("title"));
        return titles;
    }

    private String header(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void filtersAndSortsShowWhatTheServiceReturns() {
        String token = TestApp.register("13902000701", "plist");
        long start = System.currentTimeMillis() + 7200000L;
        long a = 0;
        for (String[] p : new String[][]{{"t2胡同A", "8"}, {"t2胡同B", "9"}}) {
            JSONObject created = TestApp.call(HttpApi.URL_CREATE_PARTY, token, "title", p[0], "barId", "3", "members", p[1],
                    "startDate", String.valueOf(start += 60000), "desc", "t2");
            // Keeps only the first created id, A's.
            a = a == 0 ? created.optJSONObject("content").optJSONObject("party").optLong("id") : a;
        }

        pick(R.id.header_item_filter_status, R.id.type_2);
        pick(R.id.header_item_filter_number, R.id.type_2);
        page.findViewById(R.id.header_item_filter_area).performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        Activity regions = TestApp.next(main);
        ((ExpandableListView) regions.findViewById(R.id.region_list)).expandGroup(0);
        TestApp.settle();
        ((ExpandableListView) regions.findViewById(R.id.region_list)).getChildAt(2).performClick();
        shadowOf(main).receiveResult(started, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        TestApp.settle();

        assertEquals("招募中 6~11人 东城区", header(R.id.filter_status) + " " + header(R.id.filter_number) + " " + header(R.id.filter_area));
        List<String> rows = rows();
        // Before any sort header is tapped, the list uses popularity then date, both ascending.
        assertEquals(served("sort=popular,asc&sort=datetime,asc"), rows);
        assertTrue(rows.indexOf("t2胡同A") < rows.indexOf("t2胡同B"));

        page.findViewById(R.id.header_item_sort_date).performClick();
        TestApp.settle();
        rows = rows();
        assertEquals(served("sort=popular,asc&sort=datetime,desc"), rows);
        assertTrue(rows.indexOf("t2胡同B") < rows.indexOf("t2胡同A"));

        // One anonymous detail fetch of A ranks it above B under popular,desc, as the last check
        // expects.
        TestApp.call(HttpApi.URL_GET_PARTY_INFO + a, null);
        page.findViewById(R.id.header_item_sort_hot).performClick();
        TestApp.settle();
        rows = rows();
        assertEquals(served("sort=popular,desc&sort=datetime,desc"), rows);
        assertTrue(rows.indexOf("t2胡同A") < rows.indexOf("t2胡同B"));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() {
        String token = TestApp.register("13902000702", "plist翻页");
        for (int i = 1; i <= 11; i++) {
            TestApp.call(HttpApi.URL_CREATE_PARTY, token, "title", "t2翻页" + i, "barId", "1", "members", "8",
                    "startDate", String.valueOf(System.currentTimeMillis() + i * 3600000L), "desc", "t2");
        }
        main.findViewById(R.id.tab_party).performClick(); // the shown tab, tapped again, refreshes
        TestApp.settle();
        // Eleven new parties make more than ten, so the rows must equal the first 20 the service
        // lists with no filter picked.
        TestApp.loadMoreAfterAFailure(page.findViewById(R.id.party_list));
        assertEquals(served(20, "&area=0&sort=popular,asc&sort=datetime,asc"), rows());
    }

    @Test
    public void backingOutOfAPickerKeepsTheFilter() {
        // The list must be non-empty, or the equality after backing out would prove nothing.
        List<String> before = rows();
        pick(R.id.header_item_filter_status, R.id.back);
        // Backing out leaves the header at its default label and the rows unchanged.
        assertEquals("状态", header(R.id.filter_status));
        assertEquals(before, rows());
        assertFalse(before.isEmpty());
    }
}
