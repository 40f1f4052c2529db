package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** getBarList and getPartyList filter, sort and page as the list screens ask them to. */
@RunWith(RobolectricTestRunner.class)
public class ListFiltersTest {

    @Before
    public void setUp() {
        TestApp.startService();
    }

    private static List<JSONObject> list(String url) {
        JSONArray a = TestApp.call(url, null).optJSONObject("content").optJSONArray("content");
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static Set<Long> ids(String url) {
        Set<Long> s = new HashSet<>();
        for (JSONObject o : list(url)) s.add(o.optLong("id"));
        return s;
    }

    private static float metres(JSONObject bar) {
        float[] d = new float[1];
        android.location.Location.distanceBetween(31.24, 121.49, bar.optDouble("latitude"), bar.optDouble("longitude"), d);
        return d[0];
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void barsFilterSortAndPage() throws Exception {
        String bars = HttpApi.URL_GET_BAR_LIST + "?longitude=121.49&latitude=31.24";
        assertEquals(set(1L, 5L, 8L), ids(bars + "&type=1&master=1"));
        assertEquals(set(4L, 7L), ids(bars + "&type=0&master=0"));
        assertEquals(set(1L, 2L), ids(bars + "&master=1&area=1001"));
        assertEquals(set(1L, 2L, 3L), ids(bars + "&master=1&area=101"));
        assertEquals(set(9L), ids(bars + "&master=1&keyword=" + URLEncoder.encode("酒馆", "UTF-8")));
        assertEquals(set(5L), ids(bars + "&master=1&keyword=" + URLEncoder.encode("中山东一路", "UTF-8")));

        for (String dir : new String[]{"desc", "asc"}) {
            List<JSONObject> l = list(bars + "&master=1&sort=popular," + dir);
            assertEquals(8, l.size());
            for (int i = 1; i < l.size(); i++) {
                long a = l.get(i - 1).optLong("popular"), b = l.get(i).optLong("popular");
                assertTrue(dir.equals("desc") ? a >= b : a <= b);
                assertTrue(a != b || metres(l.get(i - 1)) <= metres(l.get(i)));
            }
        }
        List<JSONObject> whole = list(bars + "&master=1&sort=popular,desc");
        List<Long> paged = new ArrayList<>();
        for (int page = 0; page < 3; page++) {
            JSONObject p = TestApp.call(bars + "&master=1&sort=popular,desc&size=3&page=" + page, null).optJSONObject("content");
            assertEquals(8, p.optInt("totalElements"));
            assertEquals(page == 2, p.optBoolean("last"));
            for (int i = 0; i < p.optJSONArray("content").length(); i++) paged.add(p.optJSONArray("content").optJSONObject(i).optLong("id"));
        }
        List<Long> all = new ArrayList<>();
        for (JSONObject o : whole) all.add(o.optLong("id"));
        assertEquals(all, paged);
    }

    @Test
    public void partiesFilterByLimitStatusAndAreaAndSortByHotThenDate() throws Exception {
        String token = TestApp.register("13902000901", "lists");
        long start = System.currentTimeMillis() + 86400000L;
        List<Long> mine = new ArrayList<>();
        for (int members : new int[]{5, 6, 11, 12}) {
            mine.add(TestApp.call(HttpApi.URL_CREATE_PARTY, token, "title", "t2海淀" + members, "barId", "4", "members",
                    String.valueOf(members), "startDate", String.valueOf(start + members), "desc", "t2")
                    .optJSONObject("content").optJSONObject("party").optLong("id"));
        }
        TestApp.call(HttpApi.URL_CANCEL_PARTY, token, "partyId", String.valueOf(mine.get(1)), "canceledReason", "t2");

        String parties = HttpApi.URL_GET_PARTY_LIST + "?longitude=0&latitude=0";
        Set<Long> limited = ids(parties + "&min=6&max=11&area=1003");
        assertTrue(limited.containsAll(Arrays.asList(mine.get(1), mine.get(2))));
        assertFalse(limited.contains(mine.get(0)) || limited.contains(mine.get(3)));
        assertTrue(ids(parties + "&status=3&area=1003").contains(mine.get(1)));
        assertFalse(ids(parties + "&status=1&area=1003").contains(mine.get(1)));
        assertFalse(ids(parties + "&area=1001").contains(mine.get(2)));
        for (JSONObject p : list(parties + "&min=6&max=11&status=1&area=101")) {
            assertTrue(p.optInt("members") >= 6 && p.optInt("members") <= 11 && p.optInt("status") == 1);
            assertTrue(Arrays.asList(1001L, 1002L, 1003L).contains(p.optJSONObject("bar").optLong("regionId")));
        }

        TestApp.call(HttpApi.URL_GET_PARTY_INFO + mine.get(2), null);
        List<JSONObject> sorted = list(parties + "&sort=popular,desc&sort=datetime,asc");
        for (int i = 1; i < sorted.size(); i++) {
            JSONObject a = sorted.get(i - 1), b = sorted.get(i);
            assertTrue(a.optLong("popular") > b.optLong("popular")
                    || a.optLong("popular") == b.optLong("popular") && a.optLong("datetime") <= b.optLong("datetime"));
        }
    }
}
