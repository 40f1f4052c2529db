/*
 * Plays a whole friend cycle through the UI with three registered users, calling the service
 * directly only to send the first requests and to check results. The first user deletes one
 * request and accepts the other from the message centre, finds the new friend in the friends list,
 * opens that friend's page and unfriends them. The first user then sends a new request, which must
 * reach the other user's message centre, where it is cleared. Each screen is reached by starting a
 * fresh MainActivity with the given token.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: friend requests from the message centre, the friends list, a user's page and a new request. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Reads the user id from the service's my-info response for that token; optLong gives 0 when
     * the id is missing.
     */
    public static long id(String token) {
        return TestApp.call(HttpApi.URL_GET_MYINFO, token).optJSONObject("content").optLong("id");
    }

    /** Logs in with the token and opens the given item of the me tab. */
    public static <T extends Activity> T openFromMeTab(String token, int item) {
        PreferenceHelper.setLoginToken(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestApp.settle();
        main.findViewById(item).performClick();
        return TestApp.next(main);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A text of the list's first row. */
    public static String cell(ListView list, int id) {
        // getChildAt counts laid-out rows, so this reads the top visible row, which is the first
        // row only while the list is unscrolled.
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /**
     * Taps the positive button of the most recent dialog, then settles so the list shows the
     * outcome.
     */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
    }

    @Test
    public void acceptListUnfriendAndRequestAgain() {
        TestApp.startService();
        String me = TestApp.register("13905000011", "阿明");
        String bob = TestApp.register("13905000012", "Bob");
        String carol = TestApp.register("13905000013", "Carol");
        // The later of the two requests heads the list below.
        TestApp.call(HttpApi.URL_REQUEST_FRIEND, bob, "friendId", String.valueOf(id(me)), "msg", "我是Bob");
        TestApp.call(HttpApi.URL_REQUEST_FRIEND, carol, "friendId", String.valueOf(id(me)), "msg", "我是Carol");

        Activity centre = openFromMeTab(me, R.id.item_message);
        centre.findViewById(R.id.item_friend_message).performClick();
        Activity requests = TestApp.next(centre);
        ListView list = (ListView) requests.findViewById(R.id.message_list);
        assertEquals(2, list.getCount());
        assertEquals("Carol", cell(list, R.id.title));
        list.getChildAt(0).performClick(); // newest first: delete Carol's request
        confirm();
        assertEquals(1, list.getCount());
        assertEquals("我是Bob", cell(list, R.id.content));
        // Accepting removes the last request from the list and makes the second user the only
        // friend.
        list.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        TestApp.settle();
        assertEquals(0, list.getCount());
        assertEquals("Bob", TestApp.call(HttpApi.URL_GET_FRIEND_LIST, me).optJSONArray("content").optJSONObject(0)
                .optString("nickname"));

        Activity friends = openFromMeTab(me, R.id.item_friend);
        ViewGroup row = (ViewGroup) ((ListView) friends.findViewById(R.id.friends_list)).getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        row.getChildAt(row.getChildCount() - 1).performClick(); // the row under the section header
        Activity bobPage = TestApp.next(friends);
        assertEquals("Bob", text(bobPage, R.id.user_name));
        // On a friend's page this button offers unfriending; tapping it restores the add label and
        // empties the friends list on the service.
        assertEquals("变为路人", text(bobPage, R.id.add_friend));
        bobPage.findViewById(R.id.add_friend).performClick();
        TestApp.settle();
        assertEquals("加TA为熟人", text(bobPage, R.id.add_friend));
        assertEquals(0, TestApp.call(HttpApi.URL_GET_FRIEND_LIST, me).optJSONArray("content").length());

        bobPage.findViewById(R.id.add_friend).performClick();
        Activity add = TestApp.next(bobPage);
        add.findViewById(R.id.btn_send).performClick(); // no message yet
        TestApp.settle();
        // Sending with no message toasts, keeps the screen open and sends nothing, so the other
        // user's friend message count stays 0.
        assertEquals("请输入验证信息", TestApp.lastToast());
        assertFalse(add.isFinishing());
        assertEquals(0, TestApp.call(HttpApi.URL_GET_MESSAGE_LIST, bob).optJSONObject("content").optInt("friend"));
        ((EditText) add.findViewById(R.id.message)).setText("还是我");
        add.findViewById(R.id.btn_send).performClick();
        TestApp.settle();
        assertEquals("熟人请求已发送", TestApp.lastToast());
        assertTrue(add.isFinishing());

        Activity bobCentre = openFromMeTab(bob, R.id.item_message);
        // The new request shows in the other user's message centre as a count of one.
        assertEquals("(1)", text(bobCentre, R.id.friend_message_count));
        bobCentre.findViewById(R.id.item_friend_message).performClick();
        Activity bobRequests = TestApp.next(bobCentre);
        ListView bobList = (ListView) bobRequests.findViewById(R.id.message_list);
        assertEquals("阿明", cell(bobList, R.id.title));
        assertEquals("还是我", cell(bobList, R.id.content));
        // Clearing, once confirmed, empties both the shown list and the service's friend messages
        // for that user.
        bobRequests.findViewById(R.id.clear).performClick();
        confirm();
        assertEquals(0, bobList.getCount());
        assertEquals(0, TestApp.call(HttpApi.URL_GET_FRIEND_MESSAGE, bob).optJSONArray("content").length());
    }
}
