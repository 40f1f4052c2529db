// Stand-in for the Umeng push SDK: enable() answers with a registration id made from the package name; no push arrives.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final String mRegistrationId;

    private PushAgent(Context context) {
        mRegistrationId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onRegistered(mRegistrationId);
        }
    }
}
