/*
 * Shows one bar's details, starting from the Bar passed in the launching intent and then replacing
 * it with data from the server. onCreate fills the views at once, with zero party counts and the
 * uncollected icon, then doGetBarInfo fetches fresh details, party counts and the collected flag
 * and calls refreshUI again. One shared click listener routes the buttons: collecting needs a
 * stored login token and toggles the server state, while the other buttons open the party creator,
 * a call dialog, the map or the bar's party lists. Both requests send the login token header and
 * share one blocking progress dialog.
 */
package com.zaldetor.torlenor.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.GeoUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.login.LoginActivity;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.newparty.NewPartyActivity;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BarInfoActivity extends UmengActivity {

	private static final String TAG = BarInfoActivity.class.getSimpleName();
	
	/**
	 * Intent extra key for the serializable Bar this screen shows; it must be present, because
	 * refreshUI reads mBar straight away in onCreate.
	 */
	public static final String EXTRA_BAR = "extra_bar";
	
	/**
	 * Starts as the intent's Bar and is replaced by the server copy when doGetBarInfo succeeds;
	 * later clicks pass on whichever copy is current.
	 */
	private Bar mBar;
	/**
	 * Set by showProgressDialog and reset to null by cancelProgressDialog, so overlapping requests
	 * reuse one dialog instead of stacking several.
	 */
	private ProgressDialog mProgressDialog;
	
	private TextView mBarNameView;
	private ImageView mBarLogoView;
	private ImageView mIconPreferView;
	private TextView mBarAddressView;
	private TextView mBarDistanceView;
	private TextView mBarDescriptionView;
	private TextView mOngoingPartyCountView;
	private TextView mFinishPartyCountView;
	
	/**
	 * Both counts come only from the server response; until it arrives they stay zero and display
	 * as (0).
	 */
	private int ongoingPartyCount;
	private int finishedPartyCount;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.prefer:
				String loginToken = PreferenceHelper.getLoginToken();
				// Collecting needs a login: with no stored token the login screen opens and no
				// request is sent.
				if (TextUtils.isEmpty(loginToken)) {
					startActivity(new Intent(BarInfoActivity.this, LoginActivity.class));
					return;
				}
				doCollectBar();
				
				break;
				
			case R.id.create_party:
				Intent intent = new Intent(BarInfoActivity.this, NewPartyActivity.class);
				// Passes the current Bar under the same key as EXTRA_BAR.
				intent.putExtra("extra_bar", mBar);
				startActivity(intent);
				break;
				
			case R.id.book_seat:
				
				final AlertDialog dialog = new AlertDialog.Builder(BarInfoActivity.this).create();
				View contentView = View.inflate(BarInfoActivity.this, R.layout.dialog_book_bar_seat, null);
				// The custom layout goes on the window after show(), because an AlertDialog builds
				// its own content when first shown and would replace a layout set earlier.
				dialog.show();
				Window window = dialog.getWindow();
				
				window.setContentView(contentView);
				
				TextView phoneView = (TextView) contentView.findViewById(R.id.phone);
				phoneView.setText(mBar.getCellphone());
				// Dials the bar's phone number through AndroidUtils.call without closing the
				// dialog; only the cancel button closes it.
				contentView.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AndroidUtils.call(BarInfoActivity.this, mBar.getCellphone());
					}
				});
				contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				
				break;
				
			case R.id.view_map:
				Intent mapitent = new Intent(BarInfoActivity.this, MapActivity.class);
				mapitent.putExtra("extra_bar", mBar);
				startActivity(mapitent);
				
				break;
			// Both party buttons open the same list screen, and only the ongoing flag differs,
			// true here and false for finished parties.
			case R.id.ongoging_party:
				Intent ongoingPartyIntent = new Intent(BarInfoActivity.this, BarPartyListActivity.class);
				ongoingPartyIntent.putExtra(BarPartyListActivity.EXTRA_BAR, mBar);
				ongoingPartyIntent.putExtra(BarPartyListActivity.EXTRA_BAR_ONGOING, true);
				startActivity(ongoingPartyIntent);
				
				break;
			case R.id.finish_party:
				Intent finishPartyIntent = new Intent(BarInfoActivity.this, BarPartyListActivity.class);
				finishPartyIntent.putExtra(BarPartyListActivity.EXTRA_BAR, mBar);
				finishPartyIntent.putExtra(BarPartyListActivity.EXTRA_BAR_ONGOING, false);
				startActivity(finishPartyIntent);
				
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bar_info);
		
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		mBarNameView = (TextView) findViewById(R.id.bar_name);
		mBarLogoView = (ImageView) findViewById(R.id.bar_logo);
		
		mIconPreferView = (ImageView) findViewById(R.id.prefer);
		mIconPreferView.setOnClickListener(mOnClickListener);
		findViewById(R.id.create_party).setOnClickListener(mOnClickListener);
		findViewById(R.id.book_seat).setOnClickListener(mOnClickListener);
		findViewById(R.id.view_map).setOnClickListener(mOnClickListener);
		
		mBarAddressView = (TextView) findViewById(R.id.bar_address);
		mBarDistanceView = (TextView) findViewById(R.id.bar_distance);
		mBarDescriptionView = (TextView) findViewById(R.id.bar_description);
		
		findViewById(R.id.ongoging_party).setOnClickListener(mOnClickListener);
		findViewById(R.id.finish_party).setOnClickListener(mOnClickListener);
		mOngoingPartyCountView = (TextView) findViewById(R.id.ongoing_party_count);
		mFinishPartyCountView = (TextView) findViewById(R.id.finish_party_count);
		
		
		// The intent's Bar is shown immediately and then refreshed from the server, so the screen
		// is filled while the request runs.
		mBar = (Bar) getIntent().getSerializableExtra(EXTRA_BAR);
		refreshUI();
		doGetBarInfo();
	}
	
	private void refreshUI() {
		MyVolley.displayBarLogo(mBarLogoView, mBar.getLogoimage());
		
		mBarNameView.setText(mBar.getBarname());
		
		mBarAddressView.setText(mBar.getAddress());
		// Distance from the stored user position to the bar, with longitude before latitude for
		// both points; the stored coordinates are strings and must parse as doubles.
		double distance = GeoUtils.GetDistance(
				Double.parseDouble(PreferenceHelper.getLongitude()), 
				Double.parseDouble(PreferenceHelper.getLatitude()), 
				mBar.getLongitude(), 
				mBar.getLatitude());
		mBarDistanceView.setText(GeoUtils.roundDistance(distance));
		
		mBarDescriptionView.setText(mBar.getDescription());
		
		// Counts are wrapped in parentheses, e.g. a count of 3 shows as (3).
		mOngoingPartyCountView.setText("(" + ongoingPartyCount + ")");
		mFinishPartyCountView.setText("(" + finishedPartyCount + ")");
		
		// The prefer icon mirrors isCollected, so after each successful toggle this call swaps the
		// drawable.
		if (isCollected) {
			mIconPreferView.setImageResource(R.drawable.icon_prefer_active);
		} else {
			mIconPreferView.setImageResource(R.drawable.icon_prefer);
		}
	}
	
	/**
	 * Whether the current user has collected this bar; false until doGetBarInfo reads isCollected
	 * from the response, then flipped by doCollectBar on each confirmed toggle.
	 */
	private boolean isCollected = false;
	
	// Toggles the bar between collected and not collected
	private void doCollectBar() {
		// The current flag picks the endpoint, the cancel URL when collected and the collect URL
		// otherwise; the flag changes only after the server confirms, so a failed request leaves
		// the icon as it was.
		StringRequest request = new StringRequest(Request.Method.POST, isCollected ? HttpApi.URL_CANCEL_COLLECT_BAR : HttpApi.URL_COLLECT_BAR, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				cancelProgressDialog();
				
				Logger.d(TAG, "==========doCollectBar response = " + response.toString());
				
				// The body arrives as a string; a null from toJSONObject or a reply that
				// parseResonse rejects skips the toggle.
				JSONObject resp = HttpApi.toJSONObject(response);
				if (resp != null && HttpApi.parseResonse(BarInfoActivity.this, resp)) {
					
					isCollected = !isCollected;
					refreshUI();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				AndroidUtils.showShortToast(BarInfoActivity.this, "收藏失败，请重试！");
				
				Logger.d(TAG, "Error : " + error.getMessage());
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Keeps any headers from the base request and adds the login token under
				// x-auth-token.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				
				return headers;
			}
			
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				Logger.d(TAG,"=======barId = " + mBar.getId()+"");
				// The bar id is sent as a form field, e.g. id 42 becomes barId=42.
				params.put("barId", mBar.getId()+"");
				return params;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		
		// Volley delivers the listeners on the main thread after this method returns, so the
		// dialog is already up when either listener closes it.
		showProgressDialog();
	}
	
	private void doGetBarInfo() {
		
		// The bar id is appended directly to the base URL and also sent as the id query parameter,
		// next to the user's stored longitude and latitude.
		Uri.Builder builder = Uri.parse(HttpApi.URL_GET_BARINFO + mBar.getId()).buildUpon();
		builder.appendQueryParameter("longitude", PreferenceHelper.getLongitude());
		builder.appendQueryParameter("latitude", PreferenceHelper.getLatitude());
		builder.appendQueryParameter("id", mBar.getId()+"");
		
		Logger.d(TAG, "========doGetBarInfo url = " + builder.build().toString());
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), 
				null, 
				new Response.Listener<JSONObject>() {
					
					
					
					@Override
					public void onResponse(JSONObject response) {
						cancelProgressDialog();
						Logger.d(TAG, "==========doGetBarInfo response = " + response.toString());
						
						// On success the content object supplies the new Bar, both counts and the
						// collected flag; optInt and optBoolean give 0 and false for absent keys.
						if (HttpApi.parseResonse(BarInfoActivity.this, response)) {
							
							JSONObject content = response.optJSONObject("content");
							
							mBar = Bar.create(content.optJSONObject("bar"));
							
							ongoingPartyCount = content.optInt("ongoingPartyCount");
							finishedPartyCount = content.optInt("finishedPartyCount");
							
							isCollected = content.optBoolean("isCollected");
							
							refreshUI();
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgressDialog();
						// Reporting is left to HttpApi.parseError; the fields keep their earlier
						// values and the screen still shows the intent's data.
						HttpApi.parseError(BarInfoActivity.this, error);
					}
				}) {
			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("x-auth-token", PreferenceHelper.getLoginToken());
				
				return headers;
			}
		};
		request.setTag(TAG);
		MyVolley.add(request);
		
		showProgressDialog();
	}
	

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			// No title, indeterminate and not cancelable, so it blocks the screen until
			// cancelProgressDialog runs.
			mProgressDialog = ProgressDialog.show(this, null, "正在加载数据，请稍后...", true, false);
		}
	}
	
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			// Reset so that the next showProgressDialog call creates a new dialog.
			mProgressDialog = null;
		}
	}

	@Override
	public String getTag() {
		// The same TAG is set on this screen's requests.
		return TAG;
	}
}
