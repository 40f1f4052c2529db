/*
 * Registers one account, opens the login screen through the main screen's login button and types
 * that account's mobile with a password. A right password must store a token and close the screen.
 * A wrong one must show an error toast, leave the token empty and keep the screen open.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: log in from the main screen's login button. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestApp.startService();
        // logIn always types this mobile; the tests treat 123456 as its password and 654321 as a
        // wrong one.
        TestApp.register("13900000301", "login");
    }

    private LoginActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        // The returned screen is the one this click started, taken through TestApp.next.
        main.findViewById(R.id.login).performClick();
        return TestApp.next(main);
    }

    private void logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.name)).setText("13900000301");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        TestApp.settle();
    }

    @Test
    public void logsInAndStoresToken() {
        LoginActivity login = openLogin();
        logIn(login, "123456");
        assertFalse(PreferenceHelper.getLoginToken().isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsToast() {
        LoginActivity login = openLogin();
        logIn(login, "654321");
        assertEquals("手机号或密码错误", TestApp.lastToast());
        assertTrue(PreferenceHelper.getLoginToken().isEmpty());
        assertFalse(login.isFinishing());
    }
}
