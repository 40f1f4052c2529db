/*
 * Row view for one party in a list. fillData copies a Party's user icon, grade image, nickname,
 * title, status, start time and distance into child views, and clicks on the row or its icons post
 * navigation events to the global event bus. The Party last passed to fillData is kept in mData,
 * and every click branch reads it, so a row must be filled before it is tapped. Distance is
 * computed from the device coordinates stored in PreferenceHelper and the coordinates of the
 * party's bar.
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
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.event.ViewLocationEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class PartyListItemView extends LinearLayout implements BindableView<Party>,
    View.OnClickListener {

    private ImageView mUserIconView;

    private ImageView mVipIconView;

    private TextView mUserNameView;

    private TextView mPartyNameView;

    private TextView mPartyStatusView;

    private TextView mPartyTimeView;

    private TextView mPartyDistanceView;

    private ImageView mPartyLocationView;

    private ImageView mPartySignView;

    private Party mData;

    public PartyListItemView(Context context) {
        this(context, null);
    }

    public PartyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the user icon, location icon and sign icon get their own listeners. The row
        // registers itself last, so taps elsewhere reach onClick with the row's own id and take
        // the default branch.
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
        mPartySignView = (ImageView) findViewById(R.id.party_sign);
        mPartySignView.setOnClickListener(this);

        setOnClickListener(this);
    }

    @Override
    public void fillData(Party data) {
        // Stored first so that onClick acts on the party this row currently shows; each call
        // replaces the party bound before it.
        mData = data;

        // The avatar and the grade badge go through the same user-icon loader, each with its own
        // image value from the user object.
        MyVolley.displayUserIcon(mUserIconView, data.getUser().getUserimage());
        MyVolley.displayUserIcon(mVipIconView, data.getUser().getGradeImage());
        mUserNameView.setText(data.getUser().getNickname());
        mPartyNameView.setText(data.getTitle());
        // 状态 1 2 3 4 分别为 招募，进行，取消，结束，其它为停止招募
        switch (data.getStatus()) {
            // Only status 1 gets the active colour and the active sign icon. Every other value,
            // unknown ones included, gets the shared inactive colour and icon and differs only in
            // its label text.
            case 1:
                mPartyStatusView.setText("/招募中...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color_active));
                mPartySignView.setImageResource(R.drawable.icon_sign_active);
                break;
            case 2:
                mPartyStatusView.setText("/进行中...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
                mPartySignView.setImageResource(R.drawable.icon_sign);
                break;
            case 3:
                mPartyStatusView.setText("/已取消...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
                mPartySignView.setImageResource(R.drawable.icon_sign);
                break;
            case 4:
                mPartyStatusView.setText("/已结束...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
                mPartySignView.setImageResource(R.drawable.icon_sign);
                break;
            default:
                mPartyStatusView.setText("/停止招募...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
                mPartySignView.setImageResource(R.drawable.icon_sign);
                break;
        }

        mPartyTimeView.setText("开始时间:" + DateTimeUtils.format(data.getDatetime()));
        // GetDistance takes longitude before latitude for both points: the device position parsed
        // from stored preference strings first, then the party's bar. Double.parseDouble throws if
        // a stored coordinate is null or not a number, so fillData would stop before the distance
        // label is set.
        double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper
            .getLongitude()), Double.parseDouble(PreferenceHelper.getLatitude()), data
            .getBar().getLongitude(), data.getBar().getLatitude());
        // roundDistance turns the raw number into the display string; GeoUtils decides its unit
        // and rounding.
        mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
    }

    @Override
    public void onClick(View v) {
        // Every branch dereferences mData, so a click before fillData throws a
        // NullPointerException.
        switch (v.getId()) {
            // Only the user's id is sent, not the whole user object.
            case R.id.user_icon:
                EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getUser()
                    .getId()));
                break;
            // Sends the party's bar object so a receiver can show where the party is held.
            case R.id.party_location:
                EventBusFactory.GLOBAL.post(ViewLocationEvent.create(mData.getBar()));
                break;
            // The sign icon and a tap anywhere else on the row post the same party-info event with
            // the full party.
            case R.id.party_sign:
                EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create(mData));
                break;
            default:
                EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create(mData));
                break;
        }
    }
}
