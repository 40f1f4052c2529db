/*
 * Row view for one signed-up user. fillData shows the user's icon, grade image, nickname and
 * signature, and keeps the user so that the accept button can post an AcceptPartySignEvent for it
 * on the global bus. A click on the row itself reaches onClick but falls to the default branch and
 * does nothing.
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

public class ManageSignListItemView extends LinearLayout implements View.OnClickListener, BindableView<User> {

	private User mData;

	public ManageSignListItemView(Context context) {
		this(context, null);
	}

	public ManageSignListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ImageView mUserIconView;
	private ImageView mVipIconView;
	private TextView mUserNameView;
	private TextView mUserSloginView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children are looked up here, after XML inflation, so fillData must not run before this
		// view has been inflated from a layout.
		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		mVipIconView = (ImageView) findViewById(R.id.vip_icon);
		mUserNameView = (TextView) findViewById(R.id.user_name);
		mUserSloginView = (TextView) findViewById(R.id.user_slogin);

		findViewById(R.id.accept).setOnClickListener(this);
		this.setOnClickListener(this);
	}

	@Override
	public void fillData(User data) {
		mData = data;

		// icon
		MyVolley.displayUserIcon(mUserIconView, data.getUserimage());

		MyVolley.displayUserIcon(mVipIconView, data.getGradeImage());

		mUserNameView.setText(data.getNickname());
		mUserSloginView.setText(data.getSignature());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept:
			// mData is the user that fillData last bound; ManageSignFragment, listening on the
			// bus, turns the event into a permit request.
			EventBusFactory.GLOBAL.post(AcceptPartySignEvent.create(mData));
			break;

		default:
			break;
		}
	}

}
