/*
 * Checks MainActivity's bars tab against the service's own bar list: the default order, switching
 * the hot sort, keyword search, and the type, home-court and area filters chosen through their
 * picker activities. A filter is set by tapping a header item, tapping a row in the picker that
 * starts, and feeding the picker's result back to main by hand, because Robolectric does not pass
 * results between activities by itself. The looper is settled before rows are read from the list
 * adapter. Filters stack, so each expected list reflects every filter set before it.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.model.Bar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 8: the bars tab with its type, home-court and region filters, keyword search and hot sorting. */
@RunWith(RobolectricTestRunner.class)
public class BarListTest {

    private MainActivity main;
    private View page;

    @Before
    public void setUp() {
        TestApp.startService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        TestApp.startServices();
        main.findViewById(R.id.tab_bar).performClick();
        TestApp.settle();
        // The filter headers, search box and empty view are all looked up under this page, two
        // levels above the list.
        page = (View) main.findViewById(R.id.bar_list).getParent().getParent();
    }

    private void pick(int headerItem, int row) {
        page.findViewById(headerItem).performClick();
        // The intent is peeked, not taken, so next can still return the picker, and it is kept to
        // match the result to its request.
        Intent started = shadowOf(main).peekNextStartedActivity();
        Activity picker = TestApp.next(main);
        picker.findViewById(row).performClick();
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.settle();
    }

    private List<String> rows() {
        ListAdapter adapter = ((ListView) page.findViewById(R.id.bar_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Bar items count as rows; any other adapter entries are left out of the names.
            if (adapter.getItem(i) instanceof Bar) names.add(((Bar) adapter.getItem(i)).getBarname());
        }
        return names;
    }

    private List<String> served(String sort) {
        // Queries the service directly with type 0, master 1, area 0 and a page size of 10, the
        // list the tab's default rows are compared with.
        JSONArray content = TestApp.call(HttpApi.URL_GET_BAR_LIST + "?type=0&master=1&area=0&size=10&sort=" + sort, null)
                .optJSONObject("content").optJSONArray("content");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) names.add(content.optJSONObject(i).optString("barname"));
        return names;
    }

    private void search(String keyword) {
        ((EditText) page.findViewById(R.id.keyword)).setText(keyword);
        page.findViewById(R.id.btn_search).performClick();
        TestApp.settle();
    }

    @Test
    public void filtersSearchAndHotSort() {
        List<String> desc = rows();
        // The default rows must equal the service's popular,desc order, eight bars in all.
        assertEquals(served("popular,desc"), desc);
        assertEquals(8, desc.size());
        // One tap on the hot header switches to the ascending order, which must differ from the
        // default.
        page.findViewById(R.id.header_item_sort_hot).performClick();
        TestApp.settle();
        assertEquals(served("popular,asc"), rows());
        assertNotEquals(desc, rows());

        search("酒馆");
        assertEquals(Arrays.asList("越秀老街酒馆"), rows());
        ((EditText) page.findViewById(R.id.keyword)).setText("");

        pick(R.id.header_item_filter_type, R.id.type_disco_bar);
        // Sorted, because only which bars appear is checked here, not their order.
        assertEquals(Arrays.asList("三里屯回声酒吧", "外滩十八号", "珠江新城派对馆"), rows().stream().sorted().toList());
        pick(R.id.header_item_filter_home_court, R.id.type_other);
        // The type is reset to none while the home-court choice stays set, which leaves two bars.
        pick(R.id.header_item_filter_type, R.id.type_none);
        assertEquals(Arrays.asList("五道口码头", "衡山路小酒馆"), rows().stream().sorted().toList());
        page.findViewById(R.id.header_item_filter_area).performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        Activity regions = TestApp.next(main);
        // Tapping the group name picks the whole province, and the area header then shows the
        // province name.
        regions.findViewById(R.id.group_name).performClick();
        shadowOf(main).receiveResult(started, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        TestApp.settle();
        assertEquals(Arrays.asList("五道口码头"), rows());
        assertEquals("类型 其它 北京市", text(R.id.filter_type) + " " + text(R.id.filter_home_court) + " " + text(R.id.filter_area));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingDialogDialsTheNumberItShows() {
        com.zaldetor.torlenor.PreferenceHelper.setLoginToken(TestApp.register("13902000801", "订座"));
        // The row is found by bar name and its own booking button is tapped, so the dialled number
        // must be the one that row shows.
        BarInfoTest.row((ListView) page.findViewById(R.id.bar_list), R.id.bar_name, "工体月光").findViewById(R.id.book_seat)
                .performClick();
        assertEquals("13910000002 tel:13910000002", TestApp.dialled(main));
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyView() {
        search("没有这家");
        assertTrue(rows().isEmpty());
        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(page.findViewById(R.id.empty_view).isShown());
    }
}
