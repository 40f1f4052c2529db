/*
 * Drives the new-party form as a logged-in organiser and checks what reaches the server. The main
 * test picks a bar through the pick-bar screen (filtered by type, then by keyword), fills in
 * title, description, time and member count, and confirms. It then follows the success screen to
 * its share and view actions. The other tests check that a missing title or time is refused and
 * that a past time is rejected. Screens that return results get them delivered by hand with
 * receiveResult, and pickTime drives the date and time dialog the form opens.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.newparty.NewPartyActivity;
import com.zaldetor.torlenor.newparty.NewPartySuccessActivity;
import com.zaldetor.torlenor.newparty.PickBarActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.PickBarTypeActivity;
import com.umeng.socialize.ShareRecorder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Job 11: a new party from the main screen's new-party tab, at a bar picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class NewPartyTest {
    /**
     * Token of the organiser the current test registered, used for that test's server checks.
     */
    private String token;

    @Before
    public void setUp() {
        TestApp.startService();
    }

    private NewPartyActivity openForm(String mobile) {
        // Each test gives its own mobile, so each registers a separate organiser.
        token = TestApp.register(mobile, "organiser");
        PreferenceHelper.setLoginToken(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.tab_new_party).performClick();
        return TestApp.next(main);
    }

    @Test
    public void createsPartyAtPickedBar() {
        NewPartyActivity form = openForm("13904000111");
        form.findViewById(R.id.party_location).performClick();
        PickBarActivity pick = TestApp.next(form);
        pick.findViewById(R.id.header_item_filter_type).performClick();
        PickBarTypeActivity type = TestApp.next(pick);
        type.findViewById(R.id.type_quiet_bar).performClick();
        // Only the type screen's result code is handed back, with no data intent.
        shadowOf(pick).receiveResult(new Intent(pick, PickBarTypeActivity.class), shadowOf(type).getResultCode(), null);
        TestApp.settle();
        ListView list = pick.findViewById(R.id.bar_list);
        assertEquals("静吧", ((TextView) pick.findViewById(R.id.filter_type)).getText().toString());
        // Bars are counted without header and footer views: an adapter count of 4 with one header
        // and one footer means 2 bars.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        ((EditText) pick.findViewById(R.id.keyword)).setText("南锣");
        pick.findViewById(R.id.btn_search).performClick();
        TestApp.settle();
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first bar row comes after the header views, so its child index is the header count.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.pick_bar).performClick();
        // The pick screen's result intent carries the chosen bar back to the form, which then
        // shows the bar's name.
        shadowOf(form).receiveResult(new Intent(form, PickBarActivity.class), shadowOf(pick).getResultCode(),
                shadowOf(pick).getResultIntent());
        assertEquals("南锣小院", ((TextView) form.findViewById(R.id.party_location)).getText().toString());

        ((EditText) form.findViewById(R.id.party_name)).setText("胡同周末小聚会");
        ((EditText) form.findViewById(R.id.party_description)).setText("一起喝一杯");
        form.findViewById(R.id.party_time).performClick();
        // pickTime returns today plus two days at the current clock time; the stored party time is
        // expected at 21:30 on that day.
        Calendar day = pickTime(2);
        ((EditText) form.findViewById(R.id.party_number)).setText("8");
        form.findViewById(R.id.read_declare).performClick();
        form.findViewById(R.id.confirm).performClick();
        TestApp.settle();

        NewPartySuccessActivity success = TestApp.next(form);
        assertEquals("获得10积分", ((TextView) success.findViewById(R.id.party_point)).getText().toString());
        JSONObject party = TestApp.call(HttpApi.URL_GET_USER_CREATED_PARTY_LIST, token)
                .optJSONObject("content").optJSONArray("content").optJSONObject(0);
        assertEquals("胡同周末小聚会", party.optString("title"));
        assertEquals(3, party.optJSONObject("bar").optLong("id"));
        assertEquals(8, party.optInt("members"));
        day.set(Calendar.HOUR_OF_DAY, 21);
        day.set(Calendar.MINUTE, 30);
        // Both sides are compared in whole minutes because day still carries the seconds and
        // milliseconds of when it was made. For example, made at 10:15:42.5, it becomes
        // 21:30:42.5, which divides by 60000 to the same minute as 21:30:00.
        assertEquals(day.getTimeInMillis() / 60000, party.optLong("datetime") / 60000);

        success.findViewById(R.id.btn_share).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.share_wx_friend).performClick();
        assertEquals("分享成功", TestApp.lastToast());
        // The link of the last recorded share must end with the new party's id.
        assertTrue(ShareRecorder.SENT.get(ShareRecorder.SENT.size() - 1).url.endsWith("partyId=" + party.optLong("id")));
        success.findViewById(R.id.btn_view).performClick();
        PartyInfoActivity info = TestApp.next(success);
        assertEquals("胡同周末小聚会", ((TextView) info.findViewById(R.id.party_name)).getText().toString());
    }

    /** Picks 21:30 on the day that many days from today in the open time picker and confirms it. */
    private static Calendar pickTime(int days) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, and a negative count gives a past day, as
        // the past-time test uses.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setHour(21);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        // The returned day keeps the current time of day; callers set 21:30 themselves when they
        // need the exact instant.
        return day;
    }

    @Test
    public void aTimeMustBePickedAndLieAhead() throws Exception {
        PreferenceHelper.setLoginToken(token = TestApp.register("13904000113", "organiser"));
        // The bar is fetched by keyword without a token and passed in the extra_bar extra, so the
        // form opens without the pick-bar screen.
        Bar bar = Bar.create(TestApp.call(HttpApi.URL_GET_BAR_LIST + "?keyword=" + java.net.URLEncoder.encode("南锣", "UTF-8"),
                null).getJSONObject("content").getJSONArray("content").getJSONObject(0));
        NewPartyActivity form = Robolectric.buildActivity(NewPartyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPartyActivity.class).putExtra("extra_bar", bar)).setup().get();
        form.findViewById(R.id.call_bar).performClick();
        assertEquals("13910000003 tel:13910000003", TestApp.dialled(form));

        ((EditText) form.findViewById(R.id.party_name)).setText("时间测试小聚会");
        // Confirming with a title but no time is refused with the time toast.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请选择时间", TestApp.lastToast());
        form.findViewById(R.id.party_time).performClick();
        pickTime(2);
        form.findViewById(R.id.party_time).performClick();
        // Yesterday at 21:30 lies in the past, so the pick is refused with a toast.
        pickTime(-1);
        assertEquals("不能选择当前时间以前的日期", TestApp.lastToast());
        ShadowAlertDialog.getLatestDialog().cancel(); // backs out of the reopened picker
        // After the refused past pick and the cancelled picker, confirm asks for a time again and
        // starts no screen, even though a valid time was picked earlier.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请选择时间", TestApp.lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void emptyTitleIsRefused() {
        NewPartyActivity form = openForm("13904000112");
        form.findViewById(R.id.confirm).performClick();
        // With no title the form is refused: a toast appears, no screen is started and the server
        // lists no created party.
        assertEquals("请输入标题(至少6个字)", TestApp.lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, TestApp.call(HttpApi.URL_GET_USER_CREATED_PARTY_LIST, token).optJSONObject("content")
                .optJSONArray("content").length());
    }
}
