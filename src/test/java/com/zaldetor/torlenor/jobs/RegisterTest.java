/*
 * Walks through registration starting from the main screen's login button. It goes through the
 * login screen's register button, fills the form with the SMS code the service sent, and reaches
 * the password screen. It checks that a matching password pair logs the user in, and that a pair
 * that differs is refused with a toast. The login and register screens are kept in fields so the
 * test can pass each screen's result up the chain by hand.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torlenor.user2.R;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.login.PasswordActivity;
import com.zaldetor.torlenor.login.RegisterActivity;
import com.zaldetor.torlenor.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: register from the login screen, with the SMS code, then set the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        TestApp.startService();
    }

    /** Goes from the main screen's login button to the password screen, with the code the service sent. */
    private LoginActivity login;
    /**
     * Set by openPassword, together with login, so that registersAndStoresToken can send each of
     * them its result.
     */
    private RegisterActivity register;

    private PasswordActivity openPassword(String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.settle();
        main.findViewById(R.id.login).performClick();
        login = TestApp.next(main);
        login.findViewById(R.id.register).performClick();
        register = TestApp.next(login);
        ((EditText) register.findViewById(R.id.phone)).setText(mobile);
        ((EditText) register.findViewById(R.id.name)).setText("新朋友");
        // The code is read only after settle, once the request has reached the service.
        register.findViewById(R.id.get_verify_code).performClick();
        TestApp.settle();
        ((EditText) register.findViewById(R.id.verify_code)).setText(TestApp.smsCode(mobile));
        register.findViewById(R.id.next).performClick();
        return TestApp.next(register);
    }

    /**
     * Fills both fields and confirms. settle lets the request finish, so the caller can then check
     * the toast or whether the screen is finishing.
     */
    private void setPassword(PasswordActivity password, String first, String second) {
        ((EditText) password.findViewById(R.id.password)).setText(first);
        ((EditText) password.findViewById(R.id.password2)).setText(second);
        password.findViewById(R.id.confirm).performClick();
        TestApp.settle();
    }

    @Test
    public void registersAndStoresToken() {
        PasswordActivity password = openPassword("13901000011");
        setPassword(password, "abcdef", "abcdef");
        assertTrue(password.isFinishing());
        // Passing the password screen's own intent lets Robolectric match the register screen's
        // request. The login screen then gets the register screen's OK, and both must finish.
        shadowOf(register).receiveResult(password.getIntent(), Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, null);
        assertTrue(register.isFinishing() && login.isFinishing());
        String token = PreferenceHelper.getLoginToken();
        // The stored token has to belong to the new user, whose nickname is the name typed into
        // the register form.
        assertEquals("新朋友", TestApp.call(HttpApi.URL_GET_MYINFO, token).optJSONObject("content").optString("nickname"));
    }

    @Test
    public void differentConfirmationShowsToast() {
        PasswordActivity password = openPassword("13901000012");
        setPassword(password, "abcdef", "abcdeg");
        assertEquals("密码与确认密码不同", TestApp.lastToast());
        assertFalse(password.isFinishing());
        // When the passwords differ, nothing is stored; getLoginToken gives an empty string here,
        // not null.
        assertTrue(PreferenceHelper.getLoginToken().isEmpty());
    }
}
