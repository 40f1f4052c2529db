/*
 * A single row of the joined-party list, implementing BindableView for Party. onFinishInflate
 * looks up the child views and wires clicks on the user icon, the location icon and the row
 * itself. fillData binds one Party, and onClick posts a bus event for user info, the bar location
 * or party details. The binding matches MeSignPartyListItemView, minus the abandon button.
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
import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class MejoinedPartyListItemView extends LinearLayout implements BindableView<Party>, View.OnClickListener {
	private ImageView mUserIconView;
	private ImageView mVipIconView;
	
	private TextView mUserNameView;
	
	private TextView mPartyNameView;
	private TextView mPartyStatusView;
	private TextView mPartyTimeView;
	
	private TextView mPartyDistanceView;
	private ImageView mPartyLocationView;
	
	private Party mData;

	public MejoinedPartyListItemView(Context context) {
		this(context, null);
	}

	public MejoinedPartyListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must finish before fillData, which writes into the views found here.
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
		
		// Taps outside the user and location icons reach the row and fall to the default branch of
		// onClick.
		setOnClickListener(this);
	}

	public void fillData(Party data) {
		// Kept so that onClick refers to the party currently bound, which changes when the row is
		// recycled.
		mData = data;
		MyVolley.displayUserIcon(mUserIconView, data.getUser().getUserimage());
		MyVolley.displayUserIcon(mVipIconView, data.getUser().getGradeImage());
		
		mUserNameView.setText(data.getUser().getNickname());
		
		mPartyNameView.setText(data.getTitle());
		// Each status sets both text and color, so a recycled row shows only this party's status.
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
		
		// Computed from the device longitude and latitude stored in preferences, parsed from
		// strings, to the bar's coordinates. Each point is given longitude first, then latitude.
		double distance = GeoUtils.GetDistance(
				Double.parseDouble(PreferenceHelper.getLongitude()), Double.parseDouble(PreferenceHelper.getLatitude()),
				data.getBar().getLongitude(), data.getBar().getLatitude());
		
		// roundDistance produces the text shown for the raw distance.
		mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
	}

	public void onClick(View view) {
		// Chooses the event by the id of the tapped view, with party details as the fallback.
		switch (view.getId()) {
		case R.id.user_icon:
			// Posts the party owner's id, not the whole user, which UserInfoActivity receives as
			// extra_user_id.
			EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getUser().getId()));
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
