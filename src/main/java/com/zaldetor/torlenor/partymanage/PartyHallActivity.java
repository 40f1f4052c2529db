/*
 * Hosts a two-tab pager for one party. Page 0 is an ID card fragment, for the current user or for
 * another user depending on EXTRA_ME, and page 1 is the party hall. Tab taps restyle both tab
 * labels and jump the pager to the matching page; the members button opens PartyMembersActivity
 * with the same party id.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.zaldetor.torlenor.common.widget.MyViewPager;
import com.zaldetor.torlenor.umeng.UmengFragmentActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.List;

public class PartyHallActivity extends UmengFragmentActivity {

	public static final String EXTRA_PARTY_ID = "extra_party_id";
	public static final String EXTRA_ME = "extra_me";

	private static final String TAG = PartyHallActivity.class.getSimpleName();

	private TextView mTabIdCardView;
	private TextView mTabPartyHallView;

	private MyViewPager mViewPager;

	private long partyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_party_hall);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.party_members).setOnClickListener(mOnClickListener);

		// A missing extra yields 0, which is passed unchanged to the members screen.
		partyId = getIntent().getLongExtra(EXTRA_PARTY_ID, 0);

		mTabIdCardView = (TextView) findViewById(R.id.tab_id_card);
		mTabIdCardView.setOnClickListener(mOnClickListener);
		mTabPartyHallView = (TextView) findViewById(R.id.tab_party_hall);
		mTabPartyHallView.setOnClickListener(mOnClickListener);

		// EXTRA_ME defaults to true, so an intent without it shows the current user's card.
		if (getIntent().getBooleanExtra(EXTRA_ME, true)) {
			mTabFragments.add(new IdCardMeFragment());
		} else {
			mTabFragments.add(new IdCardUserFragment());
		}
		// Fragments are added before the adapter is set because getCount reads this list's size;
		// the order here fixes positions 0 and 1, which the tab handlers use.
		mTabFragments.add(new PartyHallFragment());

		mViewPager = (MyViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.party_members:
				Intent intent = new Intent(PartyHallActivity.this, PartyMembersActivity.class);
				intent.putExtra(EXTRA_PARTY_ID, partyId);
				startActivity(intent);
				break;
			case R.id.tab_id_card:
				// Each tab case sets the color and top drawable of both tabs, so after any tap
				// exactly one tab looks active.
				mTabIdCardView.setTextColor(getResources().getColor(R.color.tab_text_color_active));
				mTabIdCardView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_id_card_active, 0, 0);
				mTabPartyHallView.setTextColor(getResources().getColor(R.color.tab_text_color));
				mTabPartyHallView
						.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_party_hall, 0, 0);
				// Passing false switches pages without the scroll animation.
				mViewPager.setCurrentItem(0, false);
				break;
			case R.id.tab_party_hall:
				mTabIdCardView.setTextColor(getResources().getColor(R.color.tab_text_color));
				mTabIdCardView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_id_card, 0, 0);
				mTabPartyHallView.setTextColor(getResources().getColor(R.color.tab_text_color_active));
				mTabPartyHallView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.icon_party_hall_active, 0, 0);
				mViewPager.setCurrentItem(1, false);
				break;
			default:
				break;
			}
		}
	};

	private List<Fragment> mTabFragments = new ArrayList<Fragment>();

	/**
	 * Returns the instances already held in mTabFragments instead of creating fragments on demand.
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
