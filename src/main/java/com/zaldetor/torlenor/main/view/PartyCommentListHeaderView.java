/*
 * Fills the party's header with one setter per field, adding fixed Chinese labels and working out
 * the distance from the location saved in preferences. Every setter writes to a view found in
 * onFinishInflate, so none works before inflation. A click posts an event that carries no party,
 * user or bar data, so whoever receives it has to know which party the header shows.
 */
package com.zaldetor.torlenor.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.common.DateTimeUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.main.event.OnPartyTypeButtonClickEvent;
import com.zaldetor.torlenor.main.event.ViewBarInfoEvent;
import com.zaldetor.torlenor.main.event.ViewSignDeclareEvent;
import com.zaldetor.torlenor.main.event.ViewUserInfoEvent;
import com.torlenor.user2.R;

/**
 * The party's details above its comment list. Clicks go out as events on the global bus; the
 * screen knows which party, organiser and bar they are about.
 */
public class PartyCommentListHeaderView extends LinearLayout implements View.OnClickListener {

	private ImageView mUserIconView;
	private ImageView mVipIconView;
	private TextView mUserNameView;
	private TextView mPartyStatusView;
	private TextView mPartyNameView;
	private TextView mPartyCodeView;
	private TextView mPartyTimeView;
	private TextView mPartyAddressView;
	private TextView mPartyDistanceView;
	private TextView mPartyDescriptionView;
	private TextView mViewCountView;
	private TextView mPreferCountView;
	private TextView mCommentCountView;
	private TextView mPartyTypeView;
	/**
	 * Read back only through hasReadPartyDeclare; nothing in this view checks or unchecks it.
	 */
	private CheckBox mReadDeclareView;

	public PartyCommentListHeaderView(Context context) {
		this(context, null);
	}

	public PartyCommentListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		// Only four views get this listener (organiser icon, address, action button and the
		// declare link); the rest only display.
		mUserIconView.setOnClickListener(this);
		mVipIconView = (ImageView) findViewById(R.id.vip_icon);
		mUserNameView = (TextView) findViewById(R.id.user_name);
		mPartyStatusView = (TextView) findViewById(R.id.party_status);
		mPartyNameView = (TextView) findViewById(R.id.party_name);
		mPartyCodeView = (TextView) findViewById(R.id.party_code);
		mPartyTimeView = (TextView) findViewById(R.id.party_time);
		mPartyAddressView = (TextView) findViewById(R.id.party_address);
		mPartyAddressView.setOnClickListener(this);
		mPartyDistanceView = (TextView) findViewById(R.id.party_distance);
		mPartyDescriptionView = (TextView) findViewById(R.id.party_description);
		mViewCountView = (TextView) findViewById(R.id.view_count);
		mPreferCountView = (TextView) findViewById(R.id.prefer_count);
		mCommentCountView = (TextView) findViewById(R.id.comment_count);
		mPartyTypeView = (TextView) findViewById(R.id.party_type);
		mPartyTypeView.setOnClickListener(this);
		mReadDeclareView = (CheckBox) findViewById(R.id.read_declare);
		// The declare link is kept in no field; it serves only as a click source.
		findViewById(R.id.view_declare).setOnClickListener(this);
	}

	public void setPartyName(String name) {
		mPartyNameView.setText(name);
	}

	/**
	 * Status 1 2 3 4 are recruiting, ongoing, cancelled, finished; any other stopped recruiting.
	 */
	public void setPartyCreaterName(String name, int partyStatus) {
		mUserNameView.setText(name);
		// Example: status 1 shows the recruiting label in the active colour, while a status such
		// as 0 or 7 falls to the default branch and shows the stopped-recruiting label.
		switch (partyStatus) {
		case 1:
			mPartyStatusView.setText("/招募中...");
			break;
		case 2:
			mPartyStatusView.setText("/进行中...");
			break;
		case 3:
			mPartyStatusView.setText("/已取消...");
			break;
		case 4:
			mPartyStatusView.setText("/已结束...");
			break;
		default:
			mPartyStatusView.setText("/停止招募...");
			break;
		}
		// Only status 1 gets the active colour; every other status, 2 included, uses the plain
		// one.
		mPartyStatusView.setTextColor(getResources().getColor(
				partyStatus == 1 ? R.color.party_status_color_active : R.color.party_status_color));
	}

	public void setPartyCode(String code) {
		// The label is set even for an empty or null code, but the whole frame is then hidden, so
		// the text never shows.
		mPartyCodeView.setText("派对编号:" + code);
		findViewById(R.id.party_code_frame).setVisibility(
				TextUtils.isEmpty(code) ? View.GONE : View.VISIBLE);
	}

	public void setPartyLongitudeAndLatitude(double longitude, double latitude) {
		// The saved location is stored as strings, and Double.parseDouble throws if either is null
		// or not a number, so this needs a location saved first. The device's longitude and
		// latitude go first, then the party's.
		double distance = GeoUtils.GetDistance(Double.parseDouble(PreferenceHelper.getLongitude()),
				Double.parseDouble(PreferenceHelper.getLatitude()), longitude, latitude);
		mPartyDistanceView.setText(GeoUtils.roundDistance(distance));
	}

	public void setPartyTime(long time) {
		mPartyTimeView.setText("开始时间:" + DateTimeUtils.format(time));
	}

	public void setPartyAddress(String address) {
		mPartyAddressView.setText(address);
	}

	public void setPartyDescription(String description) {
		mPartyDescriptionView.setText(description);
	}

	public void setPartyViewCount(int count) {
		mViewCountView.setText("浏览:" + count);
	}

	public void setPartyCollectCount(int count) {
		mPreferCountView.setText("收藏:" + count);
	}

	public void setPartyCommentCount(int count) {
		mCommentCountView.setText("评论:" + count);
	}

	public void setPartyCreaterIcon(String userImage, String gradeImage) {
		MyVolley.displayUserIcon(mUserIconView, userImage);
		MyVolley.displayUserIcon(mVipIconView, gradeImage);
	}

	/**
	 * myStatus: 0 not signed up, 1 signed up, 2 accepted, 5 organiser. The button does what
	 * PartyInfoActivity does for that status; the sign-up notice shows only when signing up is
	 * open.
	 */
	public void setMyStatus(int myStatus, int partyStatus) {
		// The party hall can be entered only while the party is ongoing (2) or finished (4).
		boolean hallOpen = partyStatus == 2 || partyStatus == 4;
		String text;
		switch (myStatus) {
		case 0:
			text = partyStatus == 1 ? "我要报名" : "不能报名";
			break;
		case 1:
			text = "取消报名";
			break;
		case 2:
			// Worked case for an accepted user (2): in a cancelled party (3) the button shows the
			// party-cancelled text, in status 2 or 4 it offers entering the hall, and in status 1
			// it offers cancelling the sign-up. The organiser case below differs only in that last
			// branch, where it offers managing the party.
			text = partyStatus == 3 ? "派对已取消" : hallOpen ? "进入派对大厅" : "取消报名";
			break;
		case 5:
			text = partyStatus == 3 ? "派对已取消" : hallOpen ? "进入派对大厅" : "管理派对";
			break;
		default:
			text = "不能报名";
			break;
		}
		mPartyTypeView.setText(text);
		// The notice frame shows only for a user not yet signed up (0) in a recruiting party (1);
		// in every other case it is GONE.
		findViewById(R.id.declare_frame).setVisibility(
				myStatus == 0 && partyStatus == 1 ? View.VISIBLE : View.GONE);
	}

	public boolean hasReadPartyDeclare() {
		return mReadDeclareView.isChecked();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_icon:
			// PartyInfoActivity opens its party's organiser, whatever id the event holds
			EventBusFactory.GLOBAL.post(ViewUserInfoEvent.create(0));
			break;
		case R.id.party_address:
			// The event carries null, so a receiver cannot take the bar from it.
			EventBusFactory.GLOBAL.post(ViewBarInfoEvent.create(null));
			break;
		case R.id.party_type:
			EventBusFactory.GLOBAL.post(OnPartyTypeButtonClickEvent.create());
			break;
		case R.id.view_declare:
			EventBusFactory.GLOBAL.post(ViewSignDeclareEvent.create());
			break;
		default:
			break;
		}
	}
}
