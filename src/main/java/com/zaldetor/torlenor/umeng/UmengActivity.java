/*
 * Base activity that reports each resume and pause to MobclickAgent analytics; every subclass must
 * supply getTag.
 */
package com.zaldetor.torlenor.umeng;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public abstract class UmengActivity extends Activity {

    protected abstract String getTag();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
