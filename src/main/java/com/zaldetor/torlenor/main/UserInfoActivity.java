/*
 * Shows another user's profile and party counts, and lets the viewer end or request a friendship.
 * onCreate binds the views, takes the user id from the Intent and calls doGetUserInfo, whose GET
 * response fills the count fields, isFriend and user before refreshUI paints them. The add-friend
 * button either POSTs through doChangeToPasser or opens AddFriendActivity for a result. The four
 * party rows open list screens with mUserId. Both requests carry the login token, are tagged TAG
 * so onDestroy can cancel them, and share one progress dialog that each callback closes.
 */
package com.zaldetor.torlenor.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.User;
import com.zaldetor.torlenor.me.MeCreatedPartyActivity;
import com.zaldetor.torlenor.me.MeJoinedPartyActivity;
import com.zaldetor.torlenor.me.MeOldPartyActivity;
import com.zaldetor.torlenor.me.MeSignPartyActivity;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoActivity extends UmengActivity {

	private static final String TAG = UserInfoActivity.class.getSimpleName();
	public static final String EXTRA_USER_ID = "extra_user_id";

	private ImageView mUserIconView;
	private ImageView mVipIconView;
	private TextView mUserNameView;
	private TextView mUserSignView;
	private TextView mCreatePartyCountView;
	private TextView mJoinPartyCountView;
	private TextView mSignPartyCountView;
	private TextView mOldPartyCountView;
	private TextView mAddFriendView;
	private TextView mUserGenderView;
	private TextView mUserAgeView;
	private TextView mUserXingzuoView;
	private TextView mUserJobView;
	private TextView mUserSloginView;
	private TextView mUserDecriptionView;
	private TextView mUserHobbyView;
	/**
	 * Set from the Intent in onCreate, or 0 if absent; refreshUI resets it to 0 when the profile
	 * is the logged-in user's own.
	 */
	private long mUserId;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled from the response and later changed by doChangeToPasser; it picks both the button
	 * label and what a tap on the button does.
	 */
	private boolean isFriend;
	/**
	 * Null until doGetUserInfo succeeds; refreshUI is only called after it is set.
	 */
	private User user;
	/**
	 * The counts come from optInt, so a missing field shows as 0.
	 */
	private int userRecentPartyCount;
	private int userBookedPartyCount;
	private int userCreatedPartyCount;
	private int userJoinedPartyCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);

		mUserIconView = (ImageView) findViewById(R.id.user_icon);
		mVipIconView = (ImageView) findViewById(R.id.vip_icon);
		mUserNameView = (TextView) findViewById(R.id.user_name);
		mUserSignView = (TextView) findViewById(R.id.user_sign);
		mAddFriendView = (TextView) findViewById(R.id.add_friend);
		mAddFriendView.setOnClickListener(mOnClickListener);

		findViewById(R.id.create_party).setOnClickListener(mOnClickListener);
		mCreatePartyCountView = (TextView) findViewById(R.id.create_party_count);

		findViewById(R.id.join_party).setOnClickListener(mOnClickListener);
		mJoinPartyCountView = (TextView) findViewById(R.id.join_party_count);

		findViewById(R.id.sign_party).setOnClickListener(mOnClickListener);
		mSignPartyCountView = (TextView) findViewById(R.id.sign_party_count);

		findViewById(R.id.old_party).setOnClickListener(mOnClickListener);
		mOldPartyCountView = (TextView) findViewById(R.id.old_party_count);

		mUserGenderView = (TextView) findViewById(R.id.user_gender);
		mUserAgeView = (TextView) findViewById(R.id.user_age);
		mUserXingzuoView = (TextView) findViewById(R.id.user_xingzuo);
		mUserJobView = (TextView) findViewById(R.id.user_job);
		mUserSloginView = (TextView) findViewById(R.id.user_slogin);
		mUserDecriptionView = (TextView) findViewById(R.id.user_description);
		mUserHobbyView = (TextView) findViewById(R.id.user_hobby);

		mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
		doGetUserInfo();
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.create_party: {
				Intent intent = new Intent(UserInfoActivity.this,
						MeCreatedPartyActivity.class);
				intent.putExtra(EXTRA_USER_ID, mUserId);
				startActivity(intent);
			}
				break;
			// Friends get the POST that ends the friendship. Everyone else goes to
			// AddFriendActivity with request code 0, and its RESULT_OK hides the button in
			// onActivityResult.
			case R.id.add_friend: {
				if (isFriend) {
					doChangeToPasser();
				} else {
					Intent intent = new Intent(UserInfoActivity.this,
							AddFriendActivity.class);
					intent.putExtra(EXTRA_USER_ID, mUserId);
					startActivityForResult(intent, 0);
				}
			}
				break;
			case R.id.join_party: {
				Intent intent = new Intent(UserInfoActivity.this,
						MeJoinedPartyActivity.class);
				intent.putExtra(EXTRA_USER_ID, mUserId);
				startActivity(intent);
			}
				break;
			case R.id.sign_party: {
				Intent intent = new Intent(UserInfoActivity.this,
						MeSignPartyActivity.class);
				intent.putExtra(EXTRA_USER_ID, mUserId);
				startActivity(intent);
			}
				break;
			case R.id.old_party: {
				Intent intent = new Intent(UserInfoActivity.this,
						MeOldPartyActivity.class);
				intent.putExtra(EXTRA_USER_ID, mUserId);
				startActivity(intent);
			}
				break;
			}
		}
	};

	private void refreshUI() {
		MyVolley.displayUserIcon(mUserIconView, user.getUserimage());
		MyVolley.displayUserIcon(mVipIconView, user.getGradeImage());
		mUserNameView.setText(user.getNickname());
		mUserSignView.setText(user.getSignature());
		// On one's own profile the button is hidden with INVISIBLE, which keeps its space. mUserId
		// also becomes 0, so party screens opened afterwards receive 0 instead of the id.
		if (user.getId() == PreferenceHelper.getUserId()) {
			mAddFriendView.setVisibility(View.INVISIBLE);
			mUserId = 0;
		} else
			mAddFriendView.setVisibility(View.VISIBLE);

		if (isFriend) {
			mAddFriendView.setText("变为路人");
		} else {
			mAddFriendView.setText("加TA为熟人");
		}
		// Counts are wrapped in brackets, e.g. 3 becomes "(3)".
		mCreatePartyCountView.setText("("+userCreatedPartyCount+")");
		mJoinPartyCountView.setText("("+userJoinedPartyCount+")");
		mSignPartyCountView.setText("("+userBookedPartyCount+")");
		mOldPartyCountView.setText("("+userRecentPartyCount+")");
		// Gender and astro values are turned into text by User's static lookups before display.
		mUserGenderView.setText(User.getGenderName(user.getGender()));
		mUserAgeView.setText(user.getAge());
		mUserXingzuoView.setText(User.getXingzuoName(user.getAstro()));
		mUserJobView.setText(user.getIndustry());
		mUserSloginView.setText(user.getSignature());
		mUserDecriptionView.setText(user.getDescription());
		mUserHobbyView.setText(user.getInterrests());
	}

	/**
	 * Ends the friendship with mUserId by POSTing it as friendId to URL_CHANGE_TO_PASSER. The form
	 * field is read from mUserId when Volley builds the body, not when the request is created.
	 */
	private void doChangeToPasser() {

		StringRequest request = new StringRequest(Method.POST, HttpApi.URL_CHANGE_TO_PASSER, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doChangeToPasser response = "
						+ response.toString());

				JSONObject jsonObject = HttpApi.toJSONObject(response);
				// The label changes only when the body parses as JSON and parseResonse accepts it.
				// isFriend is cleared first, so the add-friend label is the one shown.
				if(jsonObject!=null&&HttpApi.parseResonse(UserInfoActivity.this, jsonObject)){
					isFriend = false;
					if (isFriend) {
						mAddFriendView.setText("变为路人");
					} else {
						mAddFriendView.setText("加TA为熟人");
					}
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				Logger.d(TAG, "Error : " + error.getMessage());
			}
		}) {
			public java.util.Map<String, String> getHeaders()
					throws AuthFailureError {
				// Copies the base headers and adds the login token; both requests in this class
				// authenticate this way.
				HashMap<String, String> headers = new HashMap<String, String>(
						super.getHeaders());
				headers.put("x-auth-token",
						PreferenceHelper.getLoginToken());
				return headers;
			}

			protected java.util.Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				Logger.d(TAG, "===========mUserId = "+mUserId);
				params.put("friendId", String.valueOf(mUserId));
				return params;
			}
		};

		// Tagging with TAG lets onDestroy cancel the request. The dialog is shown after queueing
		// and closed by whichever callback runs.
		request.setTag(TAG);
		MyVolley.add(request);
		showProgressDialog();
	}

	private void doGetUserInfo() {
		Builder builder = Uri.parse(
				HttpApi.URL_GET_USER_INFO).buildUpon();
		// The user id goes in the query string, e.g. userId=42 appended to URL_GET_USER_INFO.
		builder.appendQueryParameter("userId", String.valueOf(mUserId));

		Logger.d(TAG, "========doGetUserInfo url = " + builder.build().toString());

		JsonObjectRequest request = new JsonObjectRequest(Method.GET, builder.build().toString(), null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doGetUserInfo response = "
						+ response.toString());

				if (HttpApi.parseResonse(UserInfoActivity.this, response)) {
					// The counts, isFriend and the user object are all read from the nested
					// content object.
					JSONObject jsonObject = response.optJSONObject("content");
					userRecentPartyCount = jsonObject.optInt("userRecentPartyCount");
					userBookedPartyCount = jsonObject.optInt("userBookedPartyCount");
					userCreatedPartyCount = jsonObject.optInt("userCreatedPartyCount");
					userJoinedPartyCount = jsonObject.optInt("userJoinedPartyCount");
					isFriend = jsonObject.optBoolean("isFriend");
					// user is assigned before refreshUI, which dereferences it.
					user = User.create(jsonObject.optJSONObject("user"));
					
					refreshUI();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();

				Logger.d(TAG, "Error : " + error);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>(
						super.getHeaders());
				headers.put("x-auth-token",
						PreferenceHelper.getLoginToken());
				return headers;
			}

		};

		request.setTag(TAG);
		MyVolley.add(request);
		showProgressDialog();
	}

	private void showProgressDialog() {
		// Creating the dialog only when none exists stops a second request from stacking another.
		// It is indeterminate and not cancelable, so back cannot dismiss it.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...",
					true, false);
		}
	}

	private void cancelProgressDialog() {
		// Nulling the field lets the next showProgressDialog create a fresh dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result hides the button, whatever the requestCode; AddFriendActivity is the only
		// screen started for a result here.
		if (resultCode == Activity.RESULT_OK) {
			mAddFriendView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels every request queued under TAG, so their listeners are not called after the
		// activity is gone.
		MyVolley.cancelAll(TAG);
	}
}
