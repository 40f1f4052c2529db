/*
 * Hosts the app's four main tabs in a pager and routes app-wide bus events to tab switches, screen
 * launches and title bar updates. onCreate starts MainService, configures the Umeng analytics,
 * update and push agents, and builds the fragment list that MyPagerAdapter serves by position. The
 * inner EventHandler is registered on the global bus in onResume and unregistered in onPause, so
 * events reach it only while the activity is resumed. Back presses need a second press within one
 * second to exit. onDestroy cancels this screen's requests, stops the service and ends the
 * process.
 */
package com.zaldetor.torlenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MainService;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.login.LoginEvent;
import com.zaldetor.torlenor.main.event.OnTabActiveEvent;
import com.zaldetor.torlenor.main.event.SetSelectedTabEvent;
import com.zaldetor.torlenor.main.event.ShowLoginButtonEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.fragment.BarFragment;
import com.zaldetor.torlenor.main.fragment.MainFragment;
import com.zaldetor.torlenor.main.fragment.MeFragment;
import com.zaldetor.torlenor.main.fragment.PartyFragment;
import com.zaldetor.torlenor.main.view.MainActivityView;
import com.zaldetor.torlenor.newparty.NewPartyActivity;
import com.zaldetor.torlenor.umeng.UmengFragmentActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UmengFragmentActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private EventHandler mEventHandler = new EventHandler();
    private MainActivityView mMainView;

    /**
     * Filled once in onCreate. The list index is both the pager position and the tab number used
     * by onTabActive.
     */
    private List<Fragment> mTabFragments = new ArrayList<Fragment>();
    /**
     * Makes onResume select the first tab only on the first resume, so returning from another
     * screen keeps the tab the user left.
     */
    private boolean mHasInitActiveTab = false;

    // Resets the back-press counter once the exit confirmation delay has passed
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mBackPressedCount = 0;
        }
    };

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    };

    private PushAgent mPushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startService(new Intent(this, MainService.class));

        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);

        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable(mRegisterCallback);

        mMainView = (MainActivityView) findViewById(R.id.main_view);

        mTabFragments.add(new MainFragment());
        mTabFragments.add(new PartyFragment());
        mTabFragments.add(new BarFragment());
        mTabFragments.add(new MeFragment());

        // Setting the limit to the fragment count (4) keeps every tab's fragment alive instead of
        // rebuilding off-screen pages when the user swipes.
        mMainView.setOffscreenPageLimit(mTabFragments.size());
        mMainView.setViewPagerAdapter(new MyPagerAdapter(getSupportFragmentManager()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusFactory.GLOBAL.register(mEventHandler);
        // The title bar login button is shown only when no login token is stored. This is checked
        // again on every resume so it updates after the user returns from LoginActivity.
        mMainView.setTitleBarLoginShown(TextUtils.isEmpty(PreferenceHelper.getLoginToken()));

        if (!mHasInitActiveTab) {
            mMainView.setSelectedTab(0);
            mHasInitActiveTab = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusFactory.GLOBAL.unregister(mEventHandler);
    }

    private class EventHandler {

        @Subscribe
        public void setSelectedTab(SetSelectedTabEvent event) {
            mMainView.setSelectedTab(event.getTab());
        }

        @Subscribe
        public void onTabActive(OnTabActiveEvent event) {
            // Indices 0 to 3 switch the pager page and the title. Index 4 opens NewPartyActivity
            // and leaves the current page and title unchanged. Any other value is ignored.
            switch (event.getTab()) {
                case 0:
                    mMainView.setCurrentPagerItem(0);
                    mMainView.setTitleBarText(getString(R.string.tab_main, 0));

                    break;
                case 1:
                    mMainView.setCurrentPagerItem(1);
                    mMainView.setTitleBarText(getString(R.string.tab_party));
                    break;
                case 2:
                    mMainView.setCurrentPagerItem(2);
                    mMainView.setTitleBarText(getString(R.string.tab_bar));
                    break;
                case 3:
                    mMainView.setCurrentPagerItem(3);
                    mMainView.setTitleBarText(getString(R.string.tab_me));
                    break;
                case 4:
                    startActivity(new Intent(MainActivity.this, NewPartyActivity.class));
                    break;
            }
        }

        @Subscribe
        public void login(LoginEvent event) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }

        @Subscribe
        public void showLoginButton(ShowLoginButtonEvent event) {
            mMainView.setTitleBarLoginShown(true);
        }

        @Subscribe
        public void viewPartyInfo(ViewPartyInfoEvent event) {
            if (TextUtils.isEmpty(PreferenceHelper.getLoginToken())) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else {
                Intent intent = new Intent(MainActivity.this, PartyInfoActivity.class);
                intent.putExtra("extra_party", event.getParty());
                startActivity(intent);
            }
        }
    }

    /**
     * Serves the fragments already built in mTabFragments rather than creating them, so the count
     * and order follow that list.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
        }

    }

    private boolean handleBackPressed() {
        return false;
    }

    /**
     * 0 means no recent back press. It is set to 1 by the first press and reset to 0 by mHandler
     * one second later.
     */
    private int mBackPressedCount = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms sets the count to 1 and shows the toast. A press at 600 ms
        // finds count 1 and exits. A press at 1200 ms comes after the reset at 1000 ms, so it
        // shows the toast again.
        if (!handleBackPressed()) {
            if (mBackPressedCount >= 1) {
                super.onBackPressed();
            } else {
                mBackPressedCount++;
                mHandler.sendEmptyMessageDelayed(0, 1000);
                AndroidUtils.showShortToast(this, "再按一次退出嗨吧");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels requests queued under this class's tag, so their callbacks do not run against a
        // destroyed activity.
        MyVolley.cancelAll(TAG);
        stopService(new Intent(this, MainService.class));
        // Ends the app's own process after the service is stopped, so nothing from this process
        // keeps running after the main screen is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
