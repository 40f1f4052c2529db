// Stand-in for the Tencent WeChat SDK's factory: the handle only remembers the app id it is registered with (REGISTERED records each).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    public static final List<String> REGISTERED = new ArrayList<String>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubWXAPI(appId);
    }

    private static class StubWXAPI implements IWXAPI {

        private String mAppId;

        StubWXAPI(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            REGISTERED.add(appId);
            return true;
        }
    }
}
