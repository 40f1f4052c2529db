/*
 * Home view listing up to eight parties in fixed slots, plus an optional highlighted current
 * party. updateData hides every slot, then fills slot n with list entry n-1 for the first eight
 * entries and stores that Party as the slot's tag. The current-party view gets the same treatment
 * through its tag. onClick reads the tag of whichever view was tapped and posts
 * ViewPartyInfoEvent, so the tag is the only link between a slot and its data. Entries past the
 * eighth are never shown.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

import java.util.List;

public class MainFragmentView extends RelativeLayout  implements View.OnClickListener {

	/**
	 * Fixed slot containers; slot 1 maps to list index 0 and slot 8 to index 7.
	 */
	private View mParty1View;
	private View mParty2View;
	private View mParty3View;
	private View mParty4View;
	private View mParty5View;
	private View mParty6View;
	private View mParty7View;
	private View mParty8View;

	public MainFragmentView(Context context) {
		this(context, null);
	}

	public MainFragmentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainFragmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mParty1View =  findViewById(R.id.rl_party1);
		mParty2View = findViewById(R.id.rl_party2);
		mParty3View = findViewById(R.id.rl_party3);
		mParty4View = findViewById(R.id.rl_party4);
		mParty5View = findViewById(R.id.rl_party5);
		mParty6View = findViewById(R.id.rl_party6);
		mParty7View = findViewById(R.id.rl_party7);
		mParty8View = findViewById(R.id.rl_party8);

		mParty1View.setOnClickListener(this);
		mParty2View.setOnClickListener(this);
		mParty3View.setOnClickListener(this);
		mParty4View.setOnClickListener(this);
		mParty5View.setOnClickListener(this);
		mParty6View.setOnClickListener(this);
		mParty7View.setOnClickListener(this);
		mParty8View.setOnClickListener(this);
		// The current-party card shares the slot click handler; its tag is kept in step by
		// updateData.
		findViewById(R.id.cur_party).setOnClickListener(this);
		
	}
	
	public void updateData(List<Party> partyList , Party currentParty){
		// Clearing the tag as well as hiding the card keeps an earlier party from lingering on the
		// view.
		if(currentParty == null){
			findViewById(R.id.cur_party).setTag(null);
			findViewById(R.id.cur_party).setVisibility(GONE);
		}else{
			findViewById(R.id.cur_party).setVisibility(VISIBLE);
			findViewById(R.id.cur_party).setTag(currentParty);
			((MainPartyView) findViewById(R.id.cur_party)).fillData(currentParty);
		}
		// Hiding every slot first is what removes leftovers from a longer earlier list. For
		// example, after showing five parties, a two-party update leaves slots 3–5 hidden. Their
		// old tags stay, but GONE views receive no clicks.
		mParty1View.setVisibility(GONE);
		mParty2View.setVisibility(GONE);
		mParty3View.setVisibility(GONE);
		mParty4View.setVisibility(GONE);
		mParty5View.setVisibility(GONE);
		mParty6View.setVisibility(GONE);
		mParty7View.setVisibility(GONE);
		mParty8View.setVisibility(GONE);

		// partyList must not be null; an empty list leaves all eight slots hidden.
		int size = partyList.size();
		if(size == 0)return ;

		// The thresholds are cumulative, not exclusive: with size 3, the first three blocks run
		// and the rest are skipped.
		if(size >= 1){
			mParty1View.setVisibility(VISIBLE);
			mParty1View.setTag(partyList.get(0));
			// Each slot's child views are looked up by slot-specific ids on every update rather
			// than cached.
			TextView mPartyName1View = (TextView)findViewById(R.id.tv_name_party1);//partyname
			TextView mPartyTime1View = (TextView)findViewById(R.id.tv_time_party1);//time
			ImageView mUserIcon1View = (ImageView)findViewById(R.id.iv_party1);//usericon
			TextView mDistance1View = (TextView)findViewById(R.id.tv_party1);//distance
			fillData(partyList.get(0),mPartyName1View, mPartyTime1View, mUserIcon1View, mDistance1View);
		}
		if(size >= 2){
			mParty2View.setVisibility(VISIBLE);
			mParty2View.setTag(partyList.get(1));
			TextView mPartyName2View = (TextView)findViewById(R.id.tv_name_party2);//partyname
			TextView mPartyTime2View = (TextView)findViewById(R.id.tv_time_party2);//time
			ImageView mUserIcon2View = (ImageView)findViewById(R.id.iv_party2);//usericon
			TextView mDistance2View = (TextView)findViewById(R.id.tv_party2);//distance
			fillData(partyList.get(1),mPartyName2View, mPartyTime2View, mUserIcon2View, mDistance2View);
		}
		if(size >= 3){
			mParty3View.setVisibility(VISIBLE);
			mParty3View.setTag(partyList.get(2));
			TextView mPartyName3View = (TextView)findViewById(R.id.tv_name_party3);//partyname
			TextView mPartyTime3View = (TextView)findViewById(R.id.tv_time_party3);//time
			ImageView mUserIcon3View = (ImageView)findViewById(R.id.iv_party3);//usericon
			TextView mDistance3View = (TextView)findViewById(R.id.tv_party3);//distance
			fillData(partyList.get(2),mPartyName3View, mPartyTime3View, mUserIcon3View, mDistance3View);
		}
		if(size >= 4){
			mParty4View.setVisibility(VISIBLE);
			mParty4View.setTag(partyList.get(3));
			TextView mPartyName4View = (TextView)findViewById(R.id.tv_name_party4);//partyname
			TextView mPartyTime4View = (TextView)findViewById(R.id.tv_time_party4);//time
			ImageView mUserIcon4View = (ImageView)findViewById(R.id.iv_party4);//usericon
			TextView mDistance4View = (TextView)findViewById(R.id.tv_party4);//distance
			fillData(partyList.get(3),mPartyName4View, mPartyTime4View, mUserIcon4View, mDistance4View);
		}
		if(size >= 5){
			mParty5View.setVisibility(VISIBLE);
			mParty5View.setTag(partyList.get(4));
			TextView mPartyName5View = (TextView)findViewById(R.id.tv_name_party5);//partyname
			TextView mPartyTime5View = (TextView)findViewById(R.id.tv_time_party5);//time
			ImageView mUserIcon5View = (ImageView)findViewById(R.id.iv_party5);//usericon
			TextView mDistance5View = (TextView)findViewById(R.id.tv_party5);//distance
			fillData(partyList.get(4),mPartyName5View, mPartyTime5View, mUserIcon5View, mDistance5View);
		}
		if(size >= 6){
			mParty6View.setVisibility(VISIBLE);
			mParty6View.setTag(partyList.get(5));
			TextView mPartyName6View = (TextView)findViewById(R.id.tv_name_party6);//partyname
			TextView mPartyTime6View = (TextView)findViewById(R.id.tv_time_party6);//time
			ImageView mUserIcon6View = (ImageView)findViewById(R.id.iv_party6);//usericon
			TextView mDistance6View = (TextView)findViewById(R.id.tv_party6);//distance
			fillData(partyList.get(5),mPartyName6View, mPartyTime6View, mUserIcon6View, mDistance6View);
		}
		if(size >= 7){
			mParty7View.setVisibility(VISIBLE);
			mParty7View.setTag(partyList.get(6));
			TextView mPartyName7View = (TextView)findViewById(R.id.tv_name_party7);//partyname
			TextView mPartyTime7View = (TextView)findViewById(R.id.tv_time_party7);//time
			ImageView mUserIcon7View = (ImageView)findViewById(R.id.iv_party7);//usericon
			TextView mDistance7View = (TextView)findViewById(R.id.tv_party7);//distance
			fillData(partyList.get(6),mPartyName7View, mPartyTime7View, mUserIcon7View, mDistance7View);
		}
		if(size >= 8){
			mParty8View.setVisibility(VISIBLE);
			mParty8View.setTag(partyList.get(7));
			TextView mPartyName8View = (TextView)findViewById(R.id.tv_name_party8);//partyname
			TextView mPartyTime8View = (TextView)findViewById(R.id.tv_time_party8);//time
			ImageView mUserIcon8View = (ImageView)findViewById(R.id.iv_party8);//usericon
			TextView mDistance8View = (TextView)findViewById(R.id.tv_party8);//distance
			fillData(partyList.get(7),mPartyName8View, mPartyTime8View, mUserIcon8View, mDistance8View);
		}
	}

	/**
	 * Fills one slot's views from a party. The time is formatted relative to the current clock.
	 * The distance is shown only when both stored coordinates are non-empty; otherwise
	 * distanceView keeps whatever text it already had.
	 */
	private void fillData(Party party, TextView partyNameView, TextView partyTimeView, ImageView userIconView, TextView distanceView){
		partyNameView.setText(party.getTitle());
		partyTimeView.setText(DateTimeUtils.formatDateTime(party.getDatetime(), System.currentTimeMillis()));
		MyVolley.displayUserIcon(userIconView, party.getUser().getUserimage());
		String longitude = PreferenceHelper.getLongitude();
		String latitude = PreferenceHelper.getLatitude();
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)){
			// Coordinates go longitude first, then latitude, for both the user and the party's
			// bar.
			double distance = GeoUtils.GetDistance(Double.parseDouble(longitude),
					Double.parseDouble(latitude),
					party.getBar().getLongitude(), party.getBar().getLatitude());
			distanceView.setText(GeoUtils.roundDistance(distance));
		}
	}

	@Override
	public void onClick(View v) {
		// Covers both the slots and the current-party card; the posted Party is whatever
		// updateData last stored in the tapped view's tag.
		EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create((Party)v.getTag()));
	}
}
