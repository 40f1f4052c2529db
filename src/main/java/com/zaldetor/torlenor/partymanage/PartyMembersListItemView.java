/*
 * Builds one member row: avatar, grade image, nickname and signature from the member's user.
 * fillData also shows the add-friend button only for other users whose member status is false.
 * Clicks post bus events carrying the member's user id: the button posts AddFriendEvent, and any
 * other click on the row posts ViewUserInfoEvent. PartyMembersActivity's handler turns these into
 * screens.
 */
package com.zaldetor.torlenor.partymanage;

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
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.Member;
import com.torlenor.user2.R;

public class PartyMembersListItemView extends LinearLayout implements View.OnClickListener,
        BindableView<Member> {

    private ImageView mUserIconView;
    private ImageView mVipIconView;
    private TextView mUserNameView;
    private TextView mUserSloginView;

    public PartyMembersListItemView(Context context) {
        this(context, null);
    }

    public PartyMembersListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUserIconView = (ImageView) findViewById(R.id.user_icon);
        mVipIconView = (ImageView) findViewById(R.id.vip_icon);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mUserSloginView = (TextView) findViewById(R.id.user_slogin);
        findViewById(R.id.add_friend).setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Last bound member; onClick reads its user id, so fillData must run before any click.
     */
    private Member mData;

    @Override
    public void fillData(Member data) {
        mData = data;
        MyVolley.displayUserIcon(mUserIconView, data.getMemberUser().getUserimage());
        MyVolley.displayUserIcon(mVipIconView, data.getMemberUser().getGradeImage());
        mUserNameView.setText(data.getMemberUser().getNickname());
        mUserSloginView.setText(data.getMemberUser().getSignature());

        // The button is hidden when the member status is already true or the row shows the
        // logged-in user, who cannot befriend themselves.
        if (data.isMemberStatus()
                || data.getMemberUser().getId() == PreferenceHelper.getUserId()) {
            findViewById(R.id.add_friend).setVisibility(View.GONE);
        } else {
            findViewById(R.id.add_friend).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend:
                EventBusFactory.GLOBAL.post(AddFriendEvent.create(mData.getMemberUser().getId()));
                break;
            // Every click that is not on the add-friend button, that is on the row itself, opens
            // the user's profile.
            default:
                EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getMemberUser().getId()));
                break;
        }
    }
}
