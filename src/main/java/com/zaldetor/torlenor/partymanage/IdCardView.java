/*
 * Compound view that draws an identity card image with an overlay of the user's avatar and name.
 * It inflates the id_card layout into itself and keeps references to the three child views. The
 * card image can come from a resource id or a URL loaded through MyVolley, and setUserShown
 * switches the overlay frame on or off.
 */
package com.zaldetor.torlenor.partymanage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetor.torlenor.MyVolley;
import com.torlenor.user2.R;

public class IdCardView extends FrameLayout {

	private ImageView mIdCardView;
	private ImageView mUserIconView;
	private TextView mUserNameView;
	
	public IdCardView(Context context) {
		this(context, null);
	}
	
	public IdCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public IdCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View.inflate(context, R.layout.id_card, this);
		mIdCardView = (ImageView) findViewById(R.id.user_card);
		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		mUserNameView = (TextView) findViewById(R.id.user_name);
	}
	
	public void setIdCard(int resId) {
		mIdCardView.setImageResource(resId);
	}
	
	public void setIdCard(String url) {
		MyVolley.displayIdCard(mIdCardView, url);
	}
	
	public void setUserIcon(String url) {
		MyVolley.displayUserIcon(mUserIconView, url);
	}
	
	public void setUserName(String name) {
		mUserNameView.setText(name);
	}
	
	public void setUserShown(boolean isShown) {
		// GONE removes the overlay from the layout entirely, so it takes no space while hidden.
		findViewById(R.id.user_frame).setVisibility(isShown ? VISIBLE : GONE);
	}
}
