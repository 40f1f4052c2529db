package com.zaldetor.torlenor.me;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.jobs.FriendsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends list's rule: pinyin order for Chinese and Latin names, one section header per first letter, the index strip, search. */
@RunWith(RobolectricTestRunner.class)
public class MeFriendsActivityTest {

    /** Each row as "[header]name": the header shows only on the first row of a section. */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header_name);
            out.append(header != null && header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "]" : "")
                    .append(((TextView) row.findViewById(R.id.user_name)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void sortsByPinyinWithSectionsIndexAndSearch() {
        TestApp.startService();
        String me = TestApp.register("13905000031", "我");
        String meId = String.valueOf(FriendsTest.id(me));
        String[] names = { "张三", "Mike", "Alice", "阿狗", "bob", "王五", "李四", "吕布", "Zed", "007" };
        for (int i = 0; i < names.length; i++) {
            String friend = TestApp.register("139050001" + (10 + i), names[i]);
            TestApp.call(HttpApi.URL_REQUEST_FRIEND, friend, "friendId", meId, "msg", "hi");
            TestApp.call(HttpApi.URL_FRIEND_ACTION, me, "friendId", String.valueOf(FriendsTest.id(friend)), "action", "2");
        }
        MeFriendsActivity friends = FriendsTest.openFromMeTab(me, R.id.item_friend);
        ListView list = (ListView) friends.findViewById(R.id.friends_list);
        assertEquals("[#]007 [A]阿狗 Alice [B]bob [L]李四 吕布 [M]Mike [W]王五 [Z]Zed 张三", rows(list));

        // the index strip on the right edge: "C" has no friends, so it leads to the next section that has some ("L")
        float x = list.getWidth() - 2, y = list.getHeight() * 3.5f / 27;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.settle();
        assertEquals(4, list.getFirstVisiblePosition());

        EditText keyword = (EditText) friends.findViewById(R.id.keyword);
        keyword.setText("张");
        assertEquals("[Z]张三", rows(list));
        keyword.setText("bo"); // any letter of the keyword, in the name or its pinyin, each friend once
        assertEquals("[A]阿狗 [B]bob [L]吕布", rows(list));
        keyword.setText("");
        assertEquals(10, list.getAdapter().getCount());
    }
}
