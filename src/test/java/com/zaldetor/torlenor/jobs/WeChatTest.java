/*
 * Sends WeChat's refresh broadcast to the app and checks that the manifest's receiver registers
 * the app id through WXAPIFactory, which keeps it in REGISTERED. It then resolves WXEntryActivity,
 * checks that it is exported, and checks that it finishes as soon as it is set up.
 */
package com.zaldetor.torlenor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torlenor.user2.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 20: WeChat's refresh broadcast reaches the manifest's WXAppRegister, and WeChat's callback screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Test
    public void registersOnBroadcastAndCallbackCloses() {
        // REGISTERED is a static list, so it is cleared first and only this broadcast's
        // registration is counted.
        WXAPIFactory.REGISTERED.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast is delivered on the main looper; running the looper until it is idle runs
        // the receiver before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("YOUR_WECHAT_APP_ID"), WXAPIFactory.REGISTERED);

        Intent callback = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // The activity has to be exported so that another app can start it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0)
                .activityInfo.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
    }
}
