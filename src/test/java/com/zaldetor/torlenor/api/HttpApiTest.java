/*
 * Exercises HttpApi's static helpers from a Robolectric activity: parseResonse's handling of the
 * ret field, parseError's handling of HTTP status codes, and the region lookups built from a
 * stored city list. Started activities are read back from the shadow's queue of next started
 * intents, and toasts from TestApp.lastToast. The state under test lives in PreferenceHelper and
 * in HttpApi's statics, so the city list has to be stored before initRegions is called.
 */
package com.zaldetor.torlenor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.TestApp;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.MainActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

    /**
     * Each call pops the next started intent from the shadow, so one start is consumed per call;
     * it returns null when nothing was started, and otherwise the target class name.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Wraps a NetworkResponse with the given status and an empty body and header map, which is the
     * form parseError inspects; a VolleyError built from a message alone carries no response.
     */
    private static VolleyError error(int status) {
        return new VolleyError(new NetworkResponse(status, new byte[0], Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void parseResonseReadsRet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ret 1 returns true and starts nothing; ret 0 returns false and toasts the content text;
        // ret 2 returns false and opens the login screen.
        assertTrue(HttpApi.parseResonse(activity, new JSONObject("{\"ret\":1,\"content\":\"ok\"}")));
        assertNull(started(activity));
        assertFalse(HttpApi.parseResonse(activity, new JSONObject("{\"ret\":0,\"content\":\"验证码错误\"}")));
        assertEquals("验证码错误", TestApp.lastToast());
        assertNull(started(activity));
        assertFalse(HttpApi.parseResonse(activity, new JSONObject("{\"ret\":2,\"content\":\"\"}")));
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void parseErrorActsOnlyOn401() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceHelper.setLoginToken("token");
        // A 500 and an error with no response must both leave the token, the navigation and the
        // activity untouched.
        HttpApi.parseError(activity, error(500));
        HttpApi.parseError(activity, new VolleyError("no network"));
        assertEquals("token", PreferenceHelper.getLoginToken());
        assertNull(started(activity));
        assertFalse(activity.isFinishing());

        // A 401 toasts, clears the token to an empty string rather than null, opens login and
        // finishes the calling activity.
        HttpApi.parseError(activity, error(401));
        assertEquals("Token已过期，请重新登录", TestApp.lastToast());
        assertEquals("", PreferenceHelper.getLoginToken());
        assertEquals(LoginActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // From MainActivity a 401 still opens login, but main itself is not finished.
        TestApp.startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HttpApi.parseError(main, error(401));
        assertEquals(LoginActivity.class.getName(), started(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void regionsComeFromStoredCityList() {
        PreferenceHelper.setCityList("[{\"provinceId\":1,\"provinceName\":\"北京市\",\"cities\":[{\"cityId\":101,"
                + "\"cityName\":\"北京市\",\"regions\":[{\"regionId\":1001,\"regionName\":\"朝阳区\"}]}]},"
                + "{\"provinceId\":3,\"provinceName\":\"广东省\",\"cities\":["
                + "{\"cityId\":301,\"cityName\":\"广州市\",\"regions\":[{\"regionId\":3001,\"regionName\":\"天河区\"}]},"
                + "{\"cityId\":302,\"cityName\":\"深圳市\",\"regions\":[{\"regionId\":3021,\"regionName\":\"南山区\"},"
                + "{\"regionId\":3022,\"regionName\":\"福田区\"}]}]}]");
        // initRegions reads the list stored just above. getRegionAddress joins the province and
        // region names with one space, and 302 is a city id, not a region id, so it yields null.
        HttpApi.initRegions();
        assertEquals(2, HttpApi.getProvinces().size());
        assertEquals("北京市 朝阳区", HttpApi.getRegionAddress(1001));
        assertEquals("广东省 福田区", HttpApi.getRegionAddress(3022));
        assertNull(HttpApi.getRegionAddress(302));
    }
}
