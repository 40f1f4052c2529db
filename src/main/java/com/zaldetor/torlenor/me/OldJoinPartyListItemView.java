/*
 * Renders one row for a party the user joined and turns taps on its parts into global bus events.
 * fillData binds the owner's avatar, grade image, nickname, title, toast count, time and distance
 * from the stored location to the party's bar. It enables the toast button only while the party is
 * not marked toasted. onClick uses the Party kept by fillData to post a user-info, location, toast
 * or party-info event, depending on which view was tapped.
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

public class OldJoinPartyListItemView extends LinearLayout implements
        BindableView<Party>, View.OnClickListener {
    private ImageView mUserIconView;
    
    private ImageView mVipIconView;
    
    private TextView mUserNameView;
    
    private TextView mPartyNameView;
    
    private TextView mPartyStatusView;
    
    private TextView mPartyTimeView;
    
    private TextView mPartyDistanceView;
    
    private TextView mToastView;
    
    private ImageView mPartyLocationView;
    
    private Party mData;
    

    public OldJoinPartyListItemView(Context context) {
        this(context, null);
    }

    public OldJoinPartyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after XML inflation finishes, so they are looked up here rather
        // than in the constructors.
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
        
        // The toast button only posts an event; OldJoinPartyFragment receives it and sends the
        // server request.
        mToastView = (TextView) findViewById(R.id.toast);
        mToastView.setOnClickListener(this);
        
        // Taps elsewhere on the row reach onClick with the row's own id and fall through to the
        // default branch.
        setOnClickListener(this);
    }

    @Override
    public void fillData(Party data) {
        // Kept so onClick builds events from the party most recently bound to this row.
        mData = data;
        MyVolley.displayUserIcon(mUserIconView, data.getUser().getUserimage());
        MyVolley.displayUserIcon(mVipIconView, data.getUser().getGradeImage());
        
        mUserNameView.setText(data.getUser().getNickname());
        
        mPartyNameView.setText(data.getTitle());
        
        // A toast count of 3 gives the status "/3" followed by the fixed suffix.
        mPartyStatusView.setText("/" + data.getToastCount() + "人敬酒");
        mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color_active));
        
        mPartyTimeView.setText(DateTimeUtils.format(data.getDatetime()));
        
        // The stored longitude and latitude strings must parse as numbers, or Double.parseDouble
        // throws. The user's position is passed before the bar's.
        double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper.getLongitude()), 
                Double.parseDouble(PreferenceHelper.getLatitude()), 
                data.getBar().getLongitude(), 
                data.getBar().getLatitude());
        mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
        
        // A toasted party disables the button, so it cannot be toasted again from this row;
        // binding an untoasted party re-enables it.
        mToastView.setEnabled(!data.isToasted());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_icon:
                EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getUser().getId()));
                break;
            case R.id.party_location:
                 // The bar supplies the place shown by the location event.
                 EventBusFactory.GLOBAL.post(ViewLocationEvent.create(mData.getBar()));
                break;
            case R.id.toast:
                // The whole party goes into the event; the fragment's handler then uses only its
                // id.
                EventBusFactory.GLOBAL.post(GeiTaJingJiuEvent.create(mData));
                break;
            default:
                EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create(mData));
                break;
        }
    }

}
