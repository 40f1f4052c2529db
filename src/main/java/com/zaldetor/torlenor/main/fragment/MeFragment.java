/*
 * Personal-center tab: fetches the user's profile summary (images, name, points, party and friend
 * counts, unread messages and consecutive days) and fills the views found in onFinishInflateView.
 * Clicks on the listed rows open their screens, log out, or ask the server for a "surprise". The
 * profile loads with a dialog when the fragment is first shown, silently on every resume, and
 * again with a dialog on a tab-3 refresh event while resumed. The profile load uses
 * mLoadingProgressDialog, while logout and the surprise request share mProgressDialog. A
 * successful logout clears the token and posts bus events that select and refresh tab 0 and show
 * the login button.
 */
package com.zaldetor.torlenor.main.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.EventBusFactory;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.LazyFragment;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.AboutActivity;
import com.zaldetor.torlenor.main.WebViewActivity;
import com.zaldetor.torlenor.main.event.OnTabRefreshEvent;
import com.zaldetor.torlenor.main.event.SetSelectedTabEvent;
import com.zaldetor.torlenor.main.event.ShowLoginButtonEvent;
import com.zaldetor.torlenor.me.MeCreatedPartyActivity;
import com.zaldetor.torlenor.me.MeFriendsActivity;
import com.zaldetor.torlenor.me.MeJoinedPartyActivity;
import com.zaldetor.torlenor.me.MeMessageCenterActivtiy;
import com.zaldetor.torlenor.me.MeOldPartyActivity;
import com.zaldetor.torlenor.me.MePreferActivity;
import com.zaldetor.torlenor.me.MeProfileActivity;
import com.zaldetor.torlenor.me.MeSignPartyActivity;
import com.torlenor.user2.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeFragment extends LazyFragment implements View.OnClickListener{
	private static final String TAG = MeFragment.class.getSimpleName();
	/**
	 * onFinishInflateView looks up every child view through this field, so it must already hold
	 * the view inflated in onCreateView.
	 */
	private View mView;

	private TextView mPreferPartyCountView;
	private TextView mFriendCountView;
	private TextView mJoinPartyCountView;
	private TextView mSignPartyCountView;
	private TextView mOldPartyCountView;
	private TextView mMessageCountView;
	/**
	 * Shows the unread-message count as a badge and is hidden when that count is zero; clicking it
	 * opens the message center.
	 */
	private TextView mUserLevelView;// 新消息通知
	private TextView mUserPointView;//用户积分
	private TextView mCreatePartyCountView;//创建的聚会
	private TextView mSignCountView;//签到
	private TextView mViewSingView;//打开签到

	private EventHandler mEventHandler = new EventHandler();
	/**
	 * Shared by doLogout and doGetSurprise, and separate from mLoadingProgressDialog, so a profile
	 * reload can run alongside either request without closing its dialog.
	 */
	private ProgressDialog mProgressDialog;
	private ImageView mUserIconView;
	private ProgressDialog mLoadingProgressDialog;

	/**
	 * These counters hold the last successful response. They are only read when formatting the
	 * count texts, and keep their old values when a request fails.
	 */
	private int mCreatedPartyCount;
	private int mJoinedPartyCount;
	private int mBookedPartyCount;
	private int mRecentPartyCount;
	private int mMyFriendCount;
	private int mMyCollectionCount;
	private int mMessageCount;
	private TextView mUserNameView;
	private int consecutiveDays;
	private ImageView mVipIconView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_me, container, false);
		return mView;
	}

	@Override
	protected void onFinishInflateView() {
		// Each view given this as its listener needs a matching case in onClick; sign_days gets
		// none and is text only.
		mView.findViewById(R.id.item_user).setOnClickListener(this);
		mUserIconView = (ImageView) mView.findViewById(R.id.user_icon);
		mVipIconView = (ImageView) mView.findViewById(R.id.vip_icon);
		mUserNameView = (TextView) mView.findViewById(R.id.user_name);
		mUserLevelView = (TextView) mView.findViewById(R.id.user_level);
		mUserLevelView.setOnClickListener(this);
		mUserPointView = (TextView) mView.findViewById(R.id.user_point);
		//积分规则
		mView.findViewById(R.id.point_rule).setOnClickListener(this);
		mViewSingView = (TextView) mView.findViewById(R.id.view_sign);
		// setFlags replaces the paint's whole flag set with UNDERLINE_TEXT_FLAG, which draws the
		// underlined, link-like text.
		mViewSingView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		mViewSingView.setOnClickListener(this);
		//创建的聚会
		mView.findViewById(R.id.item_create_party).setOnClickListener(this);
		mCreatePartyCountView = (TextView) mView.findViewById(R.id.create_party_count);
		//参加的聚会
		mView.findViewById(R.id.item_join_party).setOnClickListener(this);
		mJoinPartyCountView = (TextView) mView.findViewById(R.id.join_party_count);
		//我报名的聚会
		mView.findViewById(R.id.item_sign_party).setOnClickListener(this);
		mSignPartyCountView = (TextView) mView.findViewById(R.id.sign_party_count);
		//浏览过的聚会
		mView.findViewById(R.id.item_old_party).setOnClickListener(this);
		mOldPartyCountView = (TextView) mView.findViewById(R.id.old_party_count);
		//我的好友
		mView.findViewById(R.id.item_friend).setOnClickListener(this);
		mFriendCountView = (TextView) mView.findViewById(R.id.friend_count);
		//我的收藏
		mView.findViewById(R.id.item_prefer_party).setOnClickListener(this);
		mPreferPartyCountView = (TextView) mView.findViewById(R.id.prefer_party_count);
		//我的消息
		mView.findViewById(R.id.item_message).setOnClickListener(this);
		mMessageCountView = (TextView) mView.findViewById(R.id.message_count);
		
		mSignCountView = (TextView) mView.findViewById(R.id.sign_days);
		//关于
		mView.findViewById(R.id.about).setOnClickListener(this);
		mView.findViewById(R.id.logout).setOnClickListener(this);
	}
	

	@Override
	protected void onFirstVisibleToUser() {
		doGetPersonalCenter(true);
	}
	
	private void doGetPersonalCenter(boolean showLoadingDialog) {
		String login_token = PreferenceHelper.getLoginToken();
		// With no stored token there is no request and no dialog, so a logged-out user keeps
		// whatever the views showed before.
		if (TextUtils.isEmpty(login_token)) {
			return;
		}
		
		String url = HttpApi.URL_GET_PERSONAL_CENTER;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				canceLoadingProgressDialog();
				Logger.d(TAG, "==========doGetPersonalCenter response = " + response.toString());
				// Fields are read only when HttpApi.parseResonse accepts the response.
				if(HttpApi.parseResonse(getActivity(), response)){
					JSONObject content = response.optJSONObject("content");
					String personalImage = content.optString("personalImage");
					String personalGradeImage = content.optString("personalGradeImage");
					
					MyVolley.displayUserIcon(mUserIconView, personalImage);
					MyVolley.displayUserIcon(mVipIconView, personalGradeImage);
					// Both image URLs are also saved to preferences, where other code can read
					// them.
					PreferenceHelper.setUserImage(personalImage);
					PreferenceHelper.setUserGradeImage(personalGradeImage);
					
					mUserNameView.setText(content.optString("personalName"));
					// optInt returns 0 for a missing field, so an absent count shows as (0). For
					// example, 120 points shows as 120分.
					int personalPoints = content.optInt("personalPoints");
					mUserPointView.setText(personalPoints+"分");
					
					mCreatedPartyCount = content.optInt("createdPartyCount");//创建的聚会个数
					mJoinedPartyCount = content.optInt("joinedPartyCount");//共参加过的聚会个数
					mBookedPartyCount = content.optInt("bookedPartyCount");//我预定的聚会个数
					mRecentPartyCount = content.optInt("recentPartyCount");//我近期浏览过的聚会个数
					mMyFriendCount = content.optInt("myFriendCount");//我的好友个数
					mMyCollectionCount = content.optInt("myCollectionCount");//我的收藏聚会个数
					mMessageCount = content.optInt("messageCount");//未读信息个数
					
					consecutiveDays = content.optInt("consecutiveDays");//连续签到几天
					
					// INVISIBLE rather than GONE keeps the badge's space in the layout, so nearby
					// views don't move as the count changes.
					if (mMessageCount == 0) {
						mUserLevelView.setVisibility(View.INVISIBLE);
					}else {
						mUserLevelView.setVisibility(View.VISIBLE);
					}
					
					mUserLevelView.setText(String.valueOf(mMessageCount));
					
					// Each count is wrapped in parentheses; for example, 5 created parties gives
					// (5).
					mCreatePartyCountView.setText("("+mCreatedPartyCount+")");
					mJoinPartyCountView.setText("("+mJoinedPartyCount+")");
					mSignPartyCountView.setText("("+mBookedPartyCount+")");
					mOldPartyCountView.setText("("+mRecentPartyCount+")");
					mFriendCountView.setText("("+mMyFriendCount+")");
					mPreferPartyCountView.setText("("+mMyCollectionCount+")");
					mMessageCountView.setText("("+mMessageCount+")");
					// consecutiveDays is placed in the middle of the sentence; for example, 7
					// gives a sentence ending in 7天 and a comma, with the underlined link text
					// following it.
					mSignCountView.setText("您已经使用嗨吧"+consecutiveDays+"天，启动嗨吧可自动签到，");
					mViewSingView.setText("点击查看惊喜");

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				canceLoadingProgressDialog();
				// Errors are handed to HttpApi.parseError, and the views keep their earlier
				// values.
				HttpApi.parseError(getActivity(), error);
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				// Unlike MainFragment, this adds the header without checking the token, but
				// doGetPersonalCenter has already returned early when it is empty.
				headers.put("x-auth-token",PreferenceHelper.getLoginToken());
				return headers;
			}
		};

		request.setTag(TAG);
		MyVolley.add(request);
		
		// The silent reload from onResume passes false, so only the first display and tab
		// refreshes block the screen.
		if (showLoadingDialog) {
			showLoadingProgressDialog();
		}
	}

	private void showLoadingProgressDialog() {
		// The dialog is not cancelable; only a response, an error or onDestroy closes it.
		if (mLoadingProgressDialog == null) {
			mLoadingProgressDialog = ProgressDialog.show(getActivity(), null,
					"正在加载个人信息，请稍后...", true, false);
		}

	}

	private void canceLoadingProgressDialog() {
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.cancel();
			mLoadingProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// user_level and item_message fall through to the same case, so the badge and the message
		// row both open the message center.
		switch (v.getId()) {
		case R.id.item_user:{
			Intent intent = new Intent(getActivity(),MeProfileActivity.class);
			// Started for a result with request code 0, but onActivityResult only calls super; the
			// profile is refreshed by onResume when the user returns.
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.user_level://消息数
		case R.id.item_message:{//我的消息
			Intent intent = new Intent(getActivity(),MeMessageCenterActivtiy.class);
			startActivity(intent);
			break;
		}
		case R.id.point_rule:{//积分规则
			Intent intent = new Intent(getActivity(),WebViewActivity.class);
			intent.putExtra("extra_title", "积分规则");
			intent.putExtra("extra_url", HttpApi.URL_INSTRUCTION_PAGE);
			startActivity(intent);
			break;
		}
		case R.id.view_sign:{
			doGetSurprise();
			break;
		}
		case R.id.item_create_party:{//我创建的聚会
			Intent intent = new Intent(getActivity(), MeCreatedPartyActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.item_join_party:{//参加的聚会
			Intent intent = new Intent(getActivity(), MeJoinedPartyActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.item_sign_party:{//我报名的聚会
			Intent intent = new Intent(getActivity(), MeSignPartyActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.item_old_party:{//浏览过的聚会
			Intent intent = new Intent(getActivity(), MeOldPartyActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.item_prefer_party:{//我的收藏聚会
			Intent intent = new Intent(getActivity(), MePreferActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.item_friend:{//我的好友
			Intent intent = new Intent(getActivity(), MeFriendsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.about:{
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		}
		case R.id.logout:{
			doLogout();
			break;
		}
		}
	}

	private void doLogout() {

		String url = HttpApi.URL_USER_LOGOUT;
		// POST with a null body, so the only thing identifying the user is the x-auth-token
		// header.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doLogout response = " + response.toString());
				if(HttpApi.parseResonse(getActivity(), response)) {
					// The token is cleared before the events are posted, so any handler that reads
					// it acts on the logged-out state; MainFragment only receives the tab-0
					// refresh while it is resumed.
					PreferenceHelper.setLoginToken(null);//清除token
					EventBusFactory.GLOBAL.post(SetSelectedTabEvent.create(0));
					EventBusFactory.GLOBAL.post(OnTabRefreshEvent.create(0));
					EventBusFactory.GLOBAL.post(ShowLoginButtonEvent.create());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				// On failure the token stays stored and the user remains logged in.
				AndroidUtils.showShortToast(getActivity(), "退出登录失败，请重试！");
				Logger.d(TAG, "==========doLogout VolleyError = " + error.toString());
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token",PreferenceHelper.getLoginToken());
				return headers;
			}
		};

		request.setTag(TAG);
		MyVolley.add(request);
		
		showProgressDialog();
	}
	
	private void doGetSurprise() {

		String url = HttpApi.URL_GET_CONSECUTIVE_DAYS_SURPRISE;
		
		// No parameters are appended, so the builder only re-serialises the configured URL.
		Uri.Builder builder = Uri.parse(url).buildUpon();

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doGetSurprise response = " + response.toString());
				// The response is not passed through parseResonse; its content string is toasted
				// whatever its status.
				AndroidUtils.showShortToast(getActivity(), response.optString("content"));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				AndroidUtils.showShortToast(getActivity(), "获取惊喜失败，请重试！");
			}
		}){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token",PreferenceHelper.getLoginToken());
				return headers;
			}
		};

		request.setTag(TAG);
		MyVolley.add(request);
		
		// Because showProgressDialog checks for null, a pending logout or surprise request keeps
		// the other from opening a second dialog.
		showProgressDialog();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					"正在退出登录，请稍后...", true, false);
		}

	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBusFactory.GLOBAL.register(mEventHandler);
		// Runs on every resume without a dialog, for example after returning from
		// MeProfileActivity, so edits made there appear here.
		doGetPersonalCenter(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		EventBusFactory.GLOBAL.unregister(mEventHandler);
	}
	
	private class EventHandler {
		@Subscribe
		public void refresh(OnTabRefreshEvent event) {
			// Only refresh events for tab index 3 reload this screen.
			if (event.getTab() == 3) {
				doGetPersonalCenter(true);
			}
		}
	}

	@Override
	protected String Tag() {
		return TAG;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged TAG so no callback touches this fragment's views after
		// destroy, then closes both dialogs.
		MyVolley.cancelAll(TAG);
		canceLoadingProgressDialog();
		cancelProgressDialog();
	}
}
