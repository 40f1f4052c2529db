/*
 * Shows one party the user created as a list row. fillData copies a Party into the icon, code,
 * title, status, time, distance and venue views, and keeps the Party for later clicks. Taps become
 * posts on the global event bus: the user icon opens the creator, the venue text opens the bar,
 * and any other tap on the row opens the party. The child views are looked up in onFinishInflate,
 * so the row must be inflated from a layout with those ids before fillData runs.
 */
package com.zaldetor.torlenor.me;

import android.content.Context;
import android.text.TextUtils;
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
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class MeCreatedPartyListItemView extends LinearLayout implements BindableView<Party>, View.OnClickListener {
    private ImageView mUserIconView;
    private ImageView mVipIconView;
    private TextView mPartyCodeView;
    private TextView mPartyNameView;
    private TextView mPartyStatusView;
    private TextView mPartyTimeView;
    private TextView mPartyDistanceView;
    private TextView mPartyLocationView;

    public MeCreatedPartyListItemView(Context context) {
        this(context, null);
    }

    public MeCreatedPartyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The fields stay null until inflation finishes, so calling fillData before this point
        // would fail on the first view it touches.
        mUserIconView = (ImageView) findViewById(R.id.user_icon);
        mUserIconView.setOnClickListener(this);

        mVipIconView = (ImageView) findViewById(R.id.vip_icon);

        mPartyCodeView = (TextView) findViewById(R.id.party_code);

        mPartyNameView = (TextView) findViewById(R.id.party_name);

        mPartyStatusView = (TextView) findViewById(R.id.party_status);

        mPartyTimeView = (TextView) findViewById(R.id.party_time);

        mPartyDistanceView = (TextView) findViewById(R.id.party_distance);

        mPartyLocationView = (TextView) findViewById(R.id.party_location);
        mPartyLocationView.setOnClickListener(this);

        // The row itself is the fallback click target. Taps on the user icon and the venue text
        // are handled by those children and do not reach the row.
        setOnClickListener(this);
    }

    /**
     * Holds the last bound Party, which onClick reads. A click before the first fillData would
     * find this null.
     */
    private Party mData;

    @Override
    public void fillData(Party data) {
        mData = data;

        MyVolley.displayUserIcon(mUserIconView, data.getUser().getUserimage());
        MyVolley.displayUserIcon(mVipIconView, data.getUser().getGradeImage());

        // A code of the literal text "null" is treated like an empty one, so the frame is shown
        // only for a real value.
        if (!TextUtils.isEmpty(data.getPartyCode()) && !TextUtils.equals("null", data.getPartyCode())) {
            findViewById(R.id.party_code_frame).setVisibility(View.VISIBLE);
            mPartyCodeView.setText(data.getPartyCode());
        } else {
            // INVISIBLE rather than GONE keeps the frame's space, so rows with and without a code
            // line up the same way.
            findViewById(R.id.party_code_frame).setVisibility(View.INVISIBLE);
            mPartyCodeView.setText(data.getPartyCode());
        }

        Logger.d("torlenor", "============party code = " + data.getPartyCode());
        mPartyNameView.setText(data.getTitle());

        // 1：招募中，2：进行中，3：已取消，4：已结束，其他：停止招募
        int status = data.getStatus();
        switch (status) {
            // Because default shares the case 0 branch, status 0 and any value outside 1 to 4 get
            // the stopped text. Only status 1 gets the active colour.
            default:
            case 0:
                mPartyStatusView.setText("/停止招募...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
                break;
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
            case 4:
                mPartyStatusView.setText("/已结束...");
                mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color));
                break;
        }

        mPartyTimeView.setText(DateTimeUtils.format(data.getDatetime()));

        // The stored device coordinates are strings parsed with Double.parseDouble, which throws
        // NumberFormatException on text that is not numeric. Both points are passed longitude
        // first, then latitude.
        double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper.getLongitude()),
                Double.parseDouble(PreferenceHelper.getLatitude()),
                data.getBar().getLongitude(),
                data.getBar().getLatitude());

        mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
        mPartyLocationView.setText(data.getBar().getBarname());
    }

    @Override
    public void onClick(View v) {
        // The view id selects the event. Every id other than the icon and the location, including
        // the row's own id, opens the party details.
        switch (v.getId()) {
            case R.id.user_icon:
                EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getUser().getId()));
                break;
            case R.id.party_location:
                EventBusFactory.GLOBAL.post(ViewBarInfoEvent.create(mData.getBar()));
                break;
            default:
                EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create(mData));
                break;
        }
    }
}
