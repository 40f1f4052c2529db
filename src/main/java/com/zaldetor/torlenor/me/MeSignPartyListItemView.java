/*
 * A single row of the booked-party list. onFinishInflate looks up the child views and wires their
 * clicks, fillData binds one Party, and onClick posts a bus event naming what was tapped. It
 * matches MejoinedPartyListItemView except for an abandon button, whose enabled state comes from
 * the adapter. While that button is disabled it does not deliver clicks, so no abandon event is
 * posted for that party.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class MeSignPartyListItemView extends LinearLayout implements View.OnClickListener {
	private ImageView mUserIconView;
	private ImageView mVipIconView;
	
	private TextView mUserNameView;
	
	private TextView mPartyNameView;
	private TextView mPartyStatusView;
	private TextView mPartyTimeView;
	
	private TextView mPartyDistanceView;
	private ImageView mPartyLocationView;
	private TextView mPartyAbandonView;
	
	private Party mData;

	public MeSignPartyListItemView(Context context) {
		this(context, null);
	}

	public MeSignPartyListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must finish before fillData runs, because fillData writes into the views looked up here.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		mUserIconView.setOnClickListener(this);
		mVipIconView = (ImageView) findViewById(R.id.vip_icon);
		
		mUserNameView = (TextView) findViewById(R.id.user_name);
		
		mPartyNameView = (TextView) findViewById(R.id.party_name);
		mPartyStatusView = (TextView) findViewById(R.id.party_status);
		mPartyTimeView = (TextView) findViewById(R.id.party_time);
		
		mPartyDistanceView = (TextView) findViewById(R.id.party_distance);
		mPartyLocationView = (ImageView) findViewById(R.id.party_location);
		mPartyLocationView.setOnClickListener(this);
		mPartyAbandonView = (TextView) findViewById(R.id.abandon);
		mPartyAbandonView.setOnClickListener(this);
		
		// Taps that miss the icon, location and abandon views land on the row itself and reach the
		// default branch of onClick.
		setOnClickListener(this);
	}

	public void fillData(Party data, boolean enabledAbandon) {
		// Kept so that onClick posts events for the party currently bound to this, possibly
		// recycled, row.
		mData = data;
		MyVolley.displayUserIcon(mUserIconView, data.getUser().getUserimage());
		MyVolley.displayUserIcon(mVipIconView, data.getUser().getGradeImage());
		
		mUserNameView.setText(data.getUser().getNickname());
		
		// Both branches set the enabled state and the background, so a recycled row never keeps
		// the previous party's button state.
		if (enabledAbandon) {
			mPartyAbandonView.setEnabled(true);
			mPartyAbandonView.setBackgroundResource(R.drawable.bg_round_blue);
		} else {
			mPartyAbandonView.setEnabled(false);
			mPartyAbandonView.setBackgroundResource(R.drawable.bg_round_gray);
		}
		
		mPartyNameView.setText(data.getTitle());
		// Status codes map to a label and a color.
		switch (data.getStatus()) {
		case 1:
			mPartyStatusView.setText("/招募中...");
			mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color_active));
			break;
		case 2:
			mPartyStatusView.setText("/进行中...");
			mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
			break;
		case 3:
			mPartyStatusView.setText("/已取消...");
			mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
			break;
		default:
			mPartyStatusView.setText("停止招募...");
			mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
			break;
		}
		mPartyTimeView.setText(DateTimeUtils.format(data.getDatetime()));
		
		// Distance from the device position stored in preferences, parsed from strings, to the
		// party's bar. Each point is passed longitude first, then latitude.
		double distance = GeoUtils.GetDistance(
				Double.parseDouble(PreferenceHelper.getLongitude()), Double.parseDouble(PreferenceHelper.getLatitude()),
				data.getBar().getLongitude(), data.getBar().getLatitude());
		
		// roundDistance turns the raw distance into the displayed text.
		mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
	}

	public void onClick(View view) {
		// Dispatches on the id of the view that was tapped, and any other id, including the row's
		// own, opens party details.
		switch (view.getId()) {
		case R.id.user_icon:
			EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getUser().getId()));
			break;
		case R.id.abandon:
			// Sends the whole party, and MeSignPartyActivity reads its id when it starts the
			// abandon screen.
			EventBusFactory.GLOBAL.post(AbandonPartyEvent.create(mData));
			break;
		case R.id.party_location:
			EventBusFactory.GLOBAL.post(ViewLocationEvent.create(mData.getBar()));
			break;
		default:
			EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create(mData));
			break;
		}
	}

}
