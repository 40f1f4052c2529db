/*
 * Shows one user row in the party management list: avatar, grade icon, nickname and signature. The
 * child views are found in onFinishInflate, so the row must be inflated from XML before fillData
 * is called. The reject button posts a RejectPartySignEvent with the bound user, which
 * ManagePassFragment's handler turns into a kick-out request.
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
import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

public class ManagePassListItemView extends LinearLayout implements View.OnClickListener, BindableView<User> {
	
	private ImageView mUserIconView;
	private ImageView mVipIconView;
	private TextView mUserNameView;
	private TextView mUserSloginView;
	private User mData;

	public ManagePassListItemView(Context context) {
		this(context, null);
	}

	public ManagePassListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		mVipIconView = (ImageView) findViewById(R.id.vip_icon);
		mUserNameView = (TextView) findViewById(R.id.user_name);
		mUserSloginView = (TextView) findViewById(R.id.user_slogin);
		findViewById(R.id.reject).setOnClickListener(this);
		setOnClickListener(this);
	}

	@Override
	public void fillData(User data) {
		// The user is kept so the reject click can report which row was pressed.
		mData = data;
		MyVolley.displayUserIcon(mUserIconView, data.getUserimage());
		MyVolley.displayUserIcon(mVipIconView, data.getGradeImage());
		mUserNameView.setText(data.getNickname());
		mUserSloginView.setText(data.getSignature());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reject:
			// A reject click before fillData would post an event with a null user.
			EventBusFactory.GLOBAL.post(RejectPartySignEvent.create(mData));
			break;

		default:
			break;
		}
	}
}
