/*
 * The title and login views are looked up only in onFinishInflate, so setTitleText and
 * setLoginShown work only after inflation, when those fields are no longer null.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.login.LoginEvent;
import com.torlenor.user2.R;

/**
 * Title of the main screen, with a login button that posts LoginEvent.
 */
public class MainTitleBar extends RelativeLayout implements View.OnClickListener {

	private TextView mTitleView;
	private View mLoginView;

	public MainTitleBar(Context context) {
		this(context, null);
	}

	public MainTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitleView = (TextView) findViewById(R.id.title_bar_title);
		mLoginView = findViewById(R.id.login);
		mLoginView.setOnClickListener(this);
	}

	public void setTitleText(CharSequence text) {
		mTitleView.setText(text);
	}

	public void setLoginShown(boolean shown) {
		// GONE rather than INVISIBLE, so a hidden login button gives its space back to the rest of
		// the title bar.
		mLoginView.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the login view has this listener; any other id falls through the default branch.
		switch (v.getId()) {
		case R.id.login:
			EventBusFactory.GLOBAL.post(LoginEvent.create());
			break;
		default:
			break;
		}
	}
}
