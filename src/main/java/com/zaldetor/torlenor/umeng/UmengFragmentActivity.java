/*
 * FragmentActivity version of UmengActivity: it reports each resume and pause to MobclickAgent and
 * needs no tag.
 */
package com.zaldetor.torlenor.umeng;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

public class UmengFragmentActivity extends FragmentActivity {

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
