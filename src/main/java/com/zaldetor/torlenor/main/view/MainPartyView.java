/*
 * Self-inflating card that shows one party, used for the highlighted current party. The
 * constructor inflates main_party_view into this view and reads an optional popup background from
 * XML attributes. onFinishInflate then applies that background and caches the child views.
 * fillData stores the party and shows its title, a time relative to now, the host's icon and the
 * distance from the stored user location. The view registers itself as its own click listener, but
 * its onClick body is empty.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class MainPartyView extends FrameLayout implements View.OnClickListener {

	private ImageView mUserIconView;
	private TextView mPartyNameView;
	private TextView mPartyTimeView;
	private TextView mDistanceView;
	private Drawable mPopupBackground;
	private Party mData;

	public MainPartyView(Context context) {
		this(context, null);
	}

	public MainPartyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainPartyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating in the constructor makes the children exist before onFinishInflate looks them
		// up. That callback runs only when the view comes from XML, so an instance built in code
		// leaves the cached fields null.
		View.inflate(context, R.layout.main_party_view, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MainPartyView);
		// This is null when the attribute is not set.
		mPopupBackground = typedArray.getDrawable(R.styleable.MainPartyView_popup_backgroud);
		// TypedArray must be recycled once its values are read.
		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// A null background from the attributes leaves the frame with no background.
		findViewById(R.id.popup_frame).setBackgroundDrawable(mPopupBackground);
		mPartyNameView = (TextView) findViewById(R.id.tv_name_party);
		mPartyTimeView = (TextView) findViewById(R.id.tv_time_party);
		mUserIconView = (ImageView) findViewById(R.id.iv_party);
		mDistanceView = (TextView) findViewById(R.id.tv_party);
		setOnClickListener(this);
	}

	public void fillData(Party party) {

		mData = party;
		mPartyNameView.setText(party.getTitle());
		mPartyTimeView.setText(DateTimeUtils.formatDateTime(party.getDatetime(), System.currentTimeMillis()));
		MyVolley.displayUserIcon(mUserIconView, party.getUser().getUserimage());

		Logger.d("torlenor",
				"==========Location longtitude = "
						+ party.getBar().getLongitude() + " latitude = "
						+ party.getBar().getLatitude());
		// Needs parseable stored coordinates; Double.parseDouble throws NumberFormatException on
		// missing or malformed values.
		double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper.getLongitude()),
						Double.parseDouble(PreferenceHelper.getLatitude()),
						party.getBar().getLongitude(), party.getBar().getLatitude());
		mDistanceView.setText(GeoUtils.roundDistance(distance));
	}

	@Override
	public void onClick(View v) {
	}

}
