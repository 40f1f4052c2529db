/*
 * Hosts two fragments, OldCreatePartyFragment and OldJoinPartyFragment, as pages of a pager that
 * the two tab headers switch between, and a back button finishes the screen. Page order comes from
 * mTabFragments, which onCreate fills before the adapter is attached. While the activity is in the
 * foreground, a nested handler on the global Otto bus turns location, party and user view events
 * into Intents that open MapActivity, PartyInfoActivity or UserInfoActivity.
 */
package com.zaldetor.torlenor.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.common.widget.MyViewPager;
import com.zaldetor.torlenor.main.MapActivity;
import com.zaldetor.torlenor.main.PartyInfoActivity;
import com.zaldetor.torlenor.main.UserInfoActivity;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.umeng.UmengFragmentActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MeOldPartyActivity extends UmengFragmentActivity {

    /**
     * Page indices used with setCurrentItem; they must match the order in which onCreate adds
     * fragments to mTabFragments, because the adapter resolves a position by list index.
     */
    public static final int TAB_CRATE_PARTY = 0;

    public static final int TAB_JOIN_PARTY = 1;

    /**
     * Extra key under which viewUserInfo passes the event's user id to UserInfoActivity.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";

    private MyViewPager mViewPager;

    private EventHandler mEventHandler = new EventHandler();

    /**
     * One listener serves the back button and both tab headers; a tab click shows that tab's
     * underline, hides the other, and jumps the pager without a scroll animation because the
     * second argument is false.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                case R.id.tab_create_party:
                    findViewById(R.id.tab_create_party_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_join_party_line).setVisibility(View.GONE);
                    mViewPager.setCurrentItem(TAB_CRATE_PARTY, false);
                    break;

                case R.id.tab_join_party:
                    findViewById(R.id.tab_create_party_line).setVisibility(View.GONE);
                    findViewById(R.id.tab_join_party_line).setVisibility(View.VISIBLE);
                    mViewPager.setCurrentItem(TAB_JOIN_PARTY, false);
                    break;
            }
        }
    };

    /**
     * Backing list for MyPagerAdapter; it is filled once in onCreate, so getCount returns 2 and
     * positions 0 and 1 are the only valid ones.
     */
    private List<Fragment> mTabFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_old_party);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.tab_create_party).setOnClickListener(mOnClickListener);
        findViewById(R.id.tab_join_party).setOnClickListener(mOnClickListener);
        mTabFragments.add(new OldCreatePartyFragment());
        mTabFragments.add(new OldJoinPartyFragment());
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps each register matched by one
        // unregister, and events posted while this screen is paused or covered are not handled
        // here.
        EventBusFactory.GLOBAL.register(mEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusFactory.GLOBAL.unregister(mEventHandler);
    }

    private class EventHandler {

        @Subscribe
        public void viewLocation(ViewLocationEvent event) {
            Intent intent = new Intent(MeOldPartyActivity.this, MapActivity.class);
            intent.putExtra("extra_bar", event.getBar());
            startActivity(intent);
        }

        @Subscribe
        public void viewPartyInfo(ViewPartyInfoEvent event) {
            Intent intent = new Intent(MeOldPartyActivity.this, PartyInfoActivity.class);
            intent.putExtra("extra_party", event.getParty());
            startActivity(intent);
        }

        @Subscribe
        public void viewUserInfo(ViewUserInfoEvent event) {
            Intent intent = new Intent(MeOldPartyActivity.this, UserInfoActivity.class);
            intent.putExtra(EXTRA_USER_ID, event.getUserId());
            startActivity(intent);
        }
    }

    /**
     * getItem returns the instances built in onCreate; FragmentPagerAdapter calls it only when the
     * FragmentManager holds no fragment for that position.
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

}
