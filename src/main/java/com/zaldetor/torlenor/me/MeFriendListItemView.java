/*
 * Row view for one friend in the list: fillData shows the user's icon, grade image, nickname and
 * signature, and a tap on the row posts ViewUserInfoEvent with that user's id on the global event
 * bus.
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
import com.zaldetor.torlenor.common.BindableView;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.zaldetor.torlenor.main.model.User;
import com.torlenor.user2.R;

public class MeFriendListItemView extends LinearLayout implements BindableView<User>, View.OnClickListener {
	private ImageView mUserIconView;

	private ImageView mVipIconView;

	private TextView mUserNameView;

	private TextView mUserSloginView;

	/**
	 * The user bound last, which onClick reads; the row is meant to be reused, so it changes on
	 * each fillData.
	 */
	private User mData;

	public MeFriendListItemView(Context context) {
		this(context, null);
	}

	public MeFriendListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mUserIconView = (ImageView)findViewById(R.id.user_icon);
		mVipIconView = (ImageView)findViewById(R.id.vip_icon);
		mUserNameView = (TextView)findViewById(R.id.user_name);
		mUserSloginView = (TextView)findViewById(R.id.user_slogin);
	}

	@Override
	public void fillData(User data) {
		mData = data;
		MyVolley.displayUserIcon(mUserIconView, data.getUserimage());
		// The grade image is loaded with the same helper as the user icon.
		MyVolley.displayUserIcon(mVipIconView, data.getGradeImage());
		mUserNameView.setText(data.getNickname());
		mUserSloginView.setText(data.getSignature());
		// The click listener is set only when data is bound, so mData is never null when onClick
		// runs.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(mData.getId()));
	}
}
