/*
 * Renders one row for a party the user created and turns taps into global bus events. fillData
 * binds the owner's avatar, grade image, nickname, title, toast count, formatted time and
 * distance, and keeps the Party. onClick reads that Party and posts a user-info event for an
 * avatar tap or a party-info event for a tap on the row itself.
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
import com.zaldetor.torlenor.main.event.ViewPartyInfoEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Party;
import com.torlenor.user2.R;

public class OldCreatePartyListItemView extends LinearLayout implements
        BindableView<Party>, View.OnClickListener {
    private ImageView mUserIconView;
    
    private ImageView mVipIconView;
    
    private TextView mUserNameView;
    
    private TextView mPartyNameView;
    
    private TextView mPartyStatusView;
    
    private TextView mPartyTimeView;
    
    private TextView mPartyDistanceView;
    
    private ImageView mPartyLocationView;
    
    private Party mData;
    

    public OldCreatePartyListItemView(Context context) {
        this(context, null);
    }

    public OldCreatePartyListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here because they exist only after XML inflation finishes.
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
        
        // The row itself also gets this listener; its own id matches no case in onClick, so a row
        // tap reaches the default branch.
        setOnClickListener(this);
    }

    @Override
    public void fillData(Party data) {
        // Kept so onClick can build its events from the party that was bound last.
        mData = data;
        MyVolley.displayUserIcon(mUserIconView, data.getUser().getUserimage());
        MyVolley.displayUserIcon(mVipIconView, data.getUser().getGradeImage());
        
        mUserNameView.setText(data.getUser().getNickname());
        
        mPartyNameView.setText(data.getTitle());
        
        // With a toast count of 5, the status reads "/5" followed by the fixed suffix.
        mPartyStatusView.setText("/" + data.getToastCount() + "人敬酒");
        mPartyStatusView.setTextColor(getResources().getColor(R.color.party_status_color_active));
        
        mPartyTimeView.setText(DateTimeUtils.format(data.getDatetime()));
        
        // The stored position strings must parse as numbers, or Double.parseDouble throws. The
        // user's longitude and latitude are passed before the bar's.
        double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper.getLongitude()), 
                Double.parseDouble(PreferenceHelper.getLatitude()), 
                data.getBar().getLongitude(), 
                data.getBar().getLatitude());
        mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id: the avatar posts only the owner's user id, while the default
        // branch posts the whole party.
        switch (v.getId()) {
            case R.id.user_icon:
                EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getUser().getId()));
                break;
            case R.id.party_location:
                break;
            default:
                EventBusFactory.GLOBAL.post(ViewPartyInfoEvent.create(mData));
                break;
        }
    }

}
