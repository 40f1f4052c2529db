/*
 * Row view for one Bar in the bar list, bound through BindableView.fillData. It shows the logo,
 * the name and the distance from the user's stored location. It keeps the bound Bar so that clicks
 * can carry it in events. The view-party, create-party and book-seat buttons each post their own
 * event, and a click anywhere else on the row posts ViewBarInfoEvent.
 */
package com.zaldetor.torlenor.main.view;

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
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.event.BookBarSeatEvent;
import com.zaldetor.torlenor.main.event.CreateBarPartyEvent;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewBarPartyEvent;
import com.zaldetor.torlenor.main.model.Bar;
import com.torlenor.user2.R;

public class BarListItemView extends LinearLayout implements BindableView<Bar>,
		View.OnClickListener {

	private ImageView mBarlogoView;
	private TextView mBarNameView;
	private TextView mBarDistanceView;

	/**
	 * Set only by fillData; a click before the first bind would post events carrying null.
	 */
	private Bar mData;

	public BarListItemView(Context context) {
		this(context, null);
	}

	public BarListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBarlogoView = (ImageView) findViewById(R.id.bar_logo);
		mBarNameView = (TextView) findViewById(R.id.bar_name);
		mBarDistanceView = (TextView) findViewById(R.id.bar_distance);
		findViewById(R.id.view_party).setOnClickListener(this);
		findViewById(R.id.create_party).setOnClickListener(this);
		findViewById(R.id.book_seat).setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void fillData(Bar data) {
		mData = data;
		MyVolley.displayBarLogo(mBarlogoView, data.getLogoimage());
		mBarNameView.setText(data.getBarname());
		// Requires PreferenceHelper to hold parseable longitude and latitude strings;
		// Double.parseDouble throws NumberFormatException otherwise. Both points are passed
		// longitude first, then latitude.
		double distance = GeoUtils.GetDistance(
				Double.parseDouble(PreferenceHelper.getLongitude()),
				Double.parseDouble(PreferenceHelper.getLatitude()),
				data.getLongitude(), data.getLatitude());
		mBarDistanceView.setText(GeoUtils.roundDistance(distance));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_party:
			EventBusFactory.GLOBAL.post(CreateBarPartyEvent.create(mData));
			break;
		case R.id.book_seat:
			EventBusFactory.GLOBAL.post(BookBarSeatEvent.create(mData));
			break;
		case R.id.view_party:
			EventBusFactory.GLOBAL.post(ViewBarPartyEvent.create(mData));
			break;
		// Reached by clicks on the row itself, which registered this listener in onFinishInflate
		// and has none of the three button ids.
		default:
			EventBusFactory.GLOBAL.post(ViewBarInfoEvent.create(mData));
			break;
		}
	}

}
