/*
 * Walks the password reset from the login screen. The forget screen asks the test service for an
 * SMS code, the code TestApp recorded for that mobile is typed in, and the reset screen sets a new
 * password that must then log in. A second test checks that a malformed mobile is refused with a
 * toast and that no code is recorded for it. Each screen is reached by tapping in the one before
 * it and taking the started activity with TestApp.next.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.login.ForgetPasswordActivity;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.login.ResetPasswordActivity;
import com.zaldetor.torlenor.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a forgotten password is reset with an SMS code, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.startService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
    }

    /**
     * Each call opens a fresh login screen from main's login button.
     */
    private LoginActivity openLogin() {
        main.findViewById(R.id.login).performClick();
        return TestApp.next(main);
    }

    private ForgetPasswordActivity requestCode(String mobile) {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = TestApp.next(login);
        ((EditText) forget.findViewById(R.id.phone)).setText(mobile);
        forget.findViewById(R.id.get_verify_code).performClick();
        TestApp.settle();
        return forget;
    }

    @Test
    public void resetsPasswordAndLogsInWithIt() {
        // Registers the account whose password is then replaced.
        TestApp.register("13901000021", "forget");
        ForgetPasswordActivity forget = requestCode("13901000021");
        ((EditText) forget.findViewById(R.id.verify_code)).setText(TestApp.smsCode("13901000021"));
        forget.findViewById(R.id.next).performClick();
        ResetPasswordActivity reset = TestApp.next(forget);
        ((EditText) reset.findViewById(R.id.password)).setText("654321");
        ((EditText) reset.findViewById(R.id.password2)).setText("654321");
        reset.findViewById(R.id.confirm).performClick();
        TestApp.settle();
        assertEquals("密码重置成功，请重新登录", TestApp.lastToast());
        // On success the reset screen finishes itself.
        assertTrue(reset.isFinishing());

        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.name)).setText("13901000021");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        TestApp.settle();
        // A non-empty stored token shows that logging in with the new password succeeded.
        assertFalse(PreferenceHelper.getLoginToken().isEmpty());
    }

    @Test
    public void wrongMobileShowsToast() {
        // This number fails the screen's mobile check, so no code should be recorded for it.
        requestCode("12901000022");
        assertEquals("请填写正确的11位手机号码", TestApp.lastToast());
        assertNull(TestApp.smsCode("12901000022"));
    }
}
