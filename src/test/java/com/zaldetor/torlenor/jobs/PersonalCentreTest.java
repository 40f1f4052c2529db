/*
 * Opens the me tab of MainActivity as a newly registered user and follows its links: the point
 * rule page, About and Feedback. Each test registers its own mobile number. Sent feedback is
 * checked in the service's static feedback list, which feedbackHeld reads by reflection from the
 * same JVM.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.main.AboutActivity;
import com.zaldetor.torlenor.main.FeedbackActivity;
import com.zaldetor.torlenor.main.MainActivity;
import com.zaldetor.torlenor.main.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 12: the personal centre on the me tab, its rule page, About and Feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    @Before
    public void setUp() {
        TestApp.startService();
    }

    private MainActivity openMeTab(String mobile) {
        PreferenceHelper.setLoginToken(TestApp.register(mobile, "小明"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestApp.settle();
        return main;
    }

    private FeedbackActivity openFeedback(MainActivity main) {
        main.findViewById(R.id.about).performClick();
        AboutActivity about = TestApp.next(main);
        about.findViewById(R.id.feedback).performClick();
        return TestApp.next(about);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCentreRulesAboutAndSendsFeedback() throws Exception {
        MainActivity main = openMeTab("13904000121");
        assertEquals("小明", ((TextView) main.findViewById(R.id.item_user).findViewById(R.id.user_name)).getText().toString());
        // A new account shows 2 points and one day of use.
        assertEquals("2分", text(main, R.id.user_point));
        assertEquals("您已经使用嗨吧1天，启动嗨吧可自动签到，", text(main, R.id.sign_days));
        main.findViewById(R.id.view_sign).performClick();
        TestApp.settle();
        assertEquals("已连续使用1天，连续使用3天即可领取惊喜", TestApp.lastToast());

        main.findViewById(R.id.point_rule).performClick();
        WebViewActivity web = TestApp.next(main);
        assertEquals("积分规则", text(web, R.id.title));
        // The shadow WebView records the last URL loaded into it.
        assertEquals(HttpApi.URL_INSTRUCTION_PAGE, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        FeedbackActivity feedback = openFeedback(main);
        ((EditText) feedback.findViewById(R.id.content)).setText("希望多一些上海的派对");
        feedback.findViewById(R.id.submit).performClick();
        TestApp.settle();
        assertEquals("反馈成功，感谢您的反馈！", TestApp.lastToast());
        assertTrue(feedback.isFinishing());
        // anyMatch is used because the static list can also hold entries from other tests. Each
        // entry ends with a colon, a space and the message.
        assertTrue(feedbackHeld().stream().anyMatch(f -> f.endsWith(": 希望多一些上海的派对")));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        // Counted first because earlier tests may have added entries. An unchanged size after
        // submitting means nothing was kept.
        int before = feedbackHeld().size();
        FeedbackActivity feedback = openFeedback(openMeTab("13904000122"));
        feedback.findViewById(R.id.submit).performClick();
        TestApp.settle();
        assertEquals("请输入反馈内容", TestApp.lastToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, feedbackHeld().size());
    }

    @SuppressWarnings("unchecked")
    private static List<String> feedbackHeld() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is missing. get(null) works
        // only because feedback is static, and setAccessible lets it read a field that is not
        // public.
        java.lang.reflect.Field field = service.Service.class.getDeclaredField("feedback");
        field.setAccessible(true);
        return (List<String>) field.get(null);
    }
}
