/*
 * Manages a party before it starts: two tabs show signed-up and passed users, one button opens the
 * member list, one posts a start request and one opens cancellation. The party id from the intent
 * goes to both tab fragments and to every screen opened from here. Starting sends partyId with the
 * login token behind a modal progress dialog, and on success opens the party hall with status 2
 * and closes this screen. RESULT_OK from the cancel screen also closes it, and onDestroy cancels
 * requests tagged TAG.
 */
package com.zaldetor.torlenor.partymanage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.common.widget.MyViewPager;
import com.zaldetor.torlenor.umeng.UmengFragmentActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PartyManageActivity extends UmengFragmentActivity {

	/**
	 * Intent keys; EXTRA_BAR_MASTER and EXTRA_PARTY_STATUS are also passed on to the party hall
	 * screen.
	 */
	public static final String EXTRA_PARTY_ID = "extra_party_id";
	public static final String EXTRA_PARTY_ON = "extra_party_on";
	public static final String EXTRA_BAR_MASTER = "extra_bar_master";
	public static final String EXTRA_PARTY_STATUS = "extra_party_status";

	/**
	 * Page indices that match the order in which onCreate adds the two fragments to mTabFragments.
	 */
	public static final int TAB_SIGN = 0;
	public static final int TAB_PASS = 1;

	private static final String TAG = PartyManageActivity.class.getSimpleName();

	private MyViewPager mViewPager;
	private List<Fragment> mTabFragments = new ArrayList<Fragment>();
	private ProgressDialog mProgressDialog;

	private long partyId;
	private int barMaster;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tab_sign:
				// The underline and the page are switched together so the highlighted tab always
				// matches the page shown.
				findViewById(R.id.tab_sign_line).setVisibility(View.VISIBLE);
				findViewById(R.id.tab_pass_line).setVisibility(View.INVISIBLE);
				mViewPager.setCurrentItem(TAB_SIGN, false);
				break;
			case R.id.tab_pass:
				findViewById(R.id.tab_sign_line).setVisibility(View.INVISIBLE);
				findViewById(R.id.tab_pass_line).setVisibility(View.VISIBLE);
				mViewPager.setCurrentItem(TAB_PASS, false);
				break;
			case R.id.party_members: {
				Intent intent = new Intent(PartyManageActivity.this, PartyMembersActivity.class);
				intent.putExtra(PartyMembersActivity.EXTRA_PARTY_ID, partyId);
				startActivity(intent);
				break;
			}
			case R.id.btn_start_party:
				doStartParty();
				break;
			case R.id.btn_cancel_party: {
				Intent intent = new Intent(PartyManageActivity.this, CancelPartyActivity.class);
				intent.putExtra(CancelPartyActivity.EXTRA_PARTY_ID, partyId);
				// Request code 0 is not checked in onActivityResult, where any RESULT_OK closes
				// this screen.
				startActivityForResult(intent, 0);
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_manage);

		// Both values fall back to 0 when the extra is missing.
		partyId = getIntent().getLongExtra(EXTRA_PARTY_ID, 0);
		barMaster = getIntent().getIntExtra(EXTRA_BAR_MASTER, 0);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.tab_sign).setOnClickListener(mOnClickListener);
		findViewById(R.id.tab_pass).setOnClickListener(mOnClickListener);
		findViewById(R.id.party_members).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_start_party).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_cancel_party).setOnClickListener(mOnClickListener);
		// The start button is hidden when the intent says the party is already on.
		if (getIntent().getBooleanExtra(EXTRA_PARTY_ON, false)) {
			findViewById(R.id.btn_start_party).setVisibility(View.GONE);
		}

		ManageSignFragment signFragment = new ManageSignFragment();
		signFragment.setPartyId(partyId);
		ManagePassFragment passFragment = new ManagePassFragment();
		passFragment.setPartyId(partyId);
		mTabFragments.add(signFragment);
		mTabFragments.add(passFragment);
		mViewPager = (MyViewPager) findViewById(R.id.view_pager);
		mViewPager.setPagingEnbaled(false);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored, so RESULT_OK from any screen opened for a result closes
		// this one.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	private void doStartParty() {
		StringRequest request = new StringRequest(Request.Method.POST, HttpApi.URL_START_PARTY,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						Logger.d(TAG, "==========doStartParty response = " + response.toString());
						JSONObject resp = HttpApi.toJSONObject(response);
						// A null from toJSONObject skips the success branch, so only the dialog is
						// closed.
						if (resp != null && HttpApi.parseResonse(PartyManageActivity.this, resp)) {
							AndroidUtils.showShortToast(PartyManageActivity.this, "派对已开始");
							Intent intent = new Intent(PartyManageActivity.this, PartyHallActivity.class);
							intent.putExtra(PartyHallActivity.EXTRA_PARTY_ID, partyId);
							intent.putExtra(EXTRA_BAR_MASTER, barMaster);
							// The hall receives status 2 together with the bar master flag taken
							// from this screen's intent.
							intent.putExtra(EXTRA_PARTY_STATUS, 2);
							startActivity(intent);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						HttpApi.parseError(PartyManageActivity.this, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("partyId", String.valueOf(partyId));
				return params;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		// The dialog is shown after the request is queued, and both callbacks close it.
		showProgressDialog();
	}

	private void showProgressDialog() {
		// Keeps at most one dialog open; it is created not cancelable, so the user cannot dismiss
		// it while waiting.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...", true, false);
		}
	}

	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Cleared so the next start creates a new dialog.
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyVolley.cancelAll(TAG);
	}

	/**
	 * Pages are the fragments already built in mTabFragments, in their list order.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTabFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mTabFragments.get(position);
		}
	}
}
