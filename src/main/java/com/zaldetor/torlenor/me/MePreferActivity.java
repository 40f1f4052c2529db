/*
 * Shows two fragments, PreferPartyFragment and PreferBarFragment, as pages of a pager selected by
 * two tab headers, with a back button that finishes the screen. onCreate builds both fragments and
 * the adapter before any click can arrive, and onDestroy cancels every Volley request tagged with
 * this class's simple name.
 */
package com.zaldetor.torlenor.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.common.widget.MyViewPager;
import com.zaldetor.torlenor.umeng.UmengFragmentActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class MePreferActivity extends UmengFragmentActivity {

    /**
     * Page indices; they follow the order in which onCreate adds the two fragments to
     * mTabFragments.
     */
    public static final int TAB_PARTY = 0;

    public static final int TAB_BAR = 1;

    private static final String TAG = MePreferActivity.class.getSimpleName();

    /**
     * A tab click swaps which underline is visible and moves the pager with the default call, so
     * the change animates, unlike MeOldPartyActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;

                case R.id.tab_party:
                    findViewById(R.id.tab_party_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_bar_line).setVisibility(View.GONE);
                    mViewPager.setCurrentItem(TAB_PARTY);
                    break;

                case R.id.tab_bar:
                    findViewById(R.id.tab_party_line).setVisibility(View.GONE);
                    findViewById(R.id.tab_bar_line).setVisibility(View.VISIBLE);
                    mViewPager.setCurrentItem(TAB_BAR);
                    break;
            }
        }
    };

    private MyViewPager mViewPager;

    /**
     * Direct references to the two page fragments, also placed in mTabFragments for the adapter.
     */
    private PreferPartyFragment mPartyFragment;

    private PreferBarFragment mBarFragment;

    private List<Fragment> mTabFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_prefer);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.tab_party).setOnClickListener(mOnClickListener);
        findViewById(R.id.tab_bar).setOnClickListener(mOnClickListener);
        mPartyFragment = new PreferPartyFragment();
        mBarFragment = new PreferBarFragment();
        mTabFragments.add(mPartyFragment);
        mTabFragments.add(mBarFragment);
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests queued with the TAG tag so their responses are not delivered once the
        // screen is gone.
        MyVolley.cancelAll(TAG);
    }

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
