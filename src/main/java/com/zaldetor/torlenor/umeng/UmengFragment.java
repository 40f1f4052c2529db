/*
 * Base fragment that reports page start on resume and page end on pause to MobclickAgent, using
 * the name its subclass returns from Tag().
 */
package com.zaldetor.torlenor.umeng;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public abstract class UmengFragment extends Fragment {

    protected abstract String Tag();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(Tag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Tag());
    }
}
