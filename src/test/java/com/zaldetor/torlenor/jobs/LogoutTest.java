/*
 * Logs a freshly registered user in by stored token, opens the me tab and taps logout. It then
 * checks that the token is gone locally, that the main screen is back in its logged-out state, and
 * that the server refuses the old token.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** Job 5: log out from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logsOutAndDropsToken() {
        TestApp.startService();
        String token = TestApp.register("13901000031", "logout");
        PreferenceHelper.setLoginToken(token);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.tab_me).performClick();
        TestApp.settle();
        // The me tab shows the nickname given at registration, which confirms the stored token was
        // in use before logging out.
        assertEquals("logout", ((TextView) main.findViewById(R.id.item_user).findViewById(R.id.user_name)).getText().toString());

        main.findViewById(R.id.logout).performClick();
        TestApp.settle();
        assertTrue(PreferenceHelper.getLoginToken().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        assertEquals("附近派对(0)", ((TextView) main.findViewById(R.id.title_bar_title)).getText().toString());
        // The old token was kept in a local variable, so the server can still be asked with it
        // after logout; the call must throw with 401 in its message.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> TestApp.call(HttpApi.URL_GET_MYINFO, token));
        assertTrue(refused.getMessage(), refused.getMessage().contains("401"));
    }
}
