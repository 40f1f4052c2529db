/*
 * Lets the user edit their own profile. onCreate takes a User from the "extra_user" intent extra,
 * shows it through refreshUI, and starts loading the industry list. The gender, astro and industry
 * pickers write their choices straight into mUser, while the nickname, age, signature and
 * description fields are read only when saving. doUpdateMyInfo posts all of these as JSON with the
 * login token, and after a successful parse it hands mUser back to the caller with RESULT_OK. Both
 * requests carry TAG, so onDestroy can cancel them, and they share one progress dialog.
 */
package com.zaldetor.torlenor.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.model.User;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeEditProfileActivity extends UmengActivity {
	/**
	 * Serves both as the log tag and as the Volley request tag that onDestroy cancels by.
	 */
	private static final String TAG = MeEditProfileActivity.class
			.getSimpleName();

	/**
	 * Shared by both requests and null whenever no dialog is open, so the null check in
	 * showProgressDialog keeps at most one on screen.
	 */
	private ProgressDialog mProgressDialog;

	private TextView mUserGenderView;

	private TextView mUserJobView;

	private EditText mUserSloginView;

	private TextView mUserXingzuoView;
	
	private EditText mUserNameView;
	
	private EditText mUserAgeView;
	
	private EditText mUserDescriptionView;
	
	/**
	 * The working copy that the picker dialogs change and that a successful save returns, so it
	 * must be set before refreshUI or any click runs.
	 */
	private User mUser;

	/**
	 * One listener handles back, save and the three picker fields by matching the view id; any
	 * other id is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.save: {
				doUpdateMyInfo();
				break;
			}
			case R.id.user_gender: {
				showGenderDialog();
				break;
			}
			case R.id.user_xingzuo: {
				showXingzuoDialog();
				break;
			}
			case R.id.user_job: {
				showJobDialog();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Filled in response order by doGetIndustryList; until that response arrives, showJobDialog
	 * offers an empty list.
	 */
	private List<String> mIndustries = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_edit_profile);

		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.save).setOnClickListener(mOnClickListener);

		mUserNameView = (EditText) findViewById(R.id.user_name);
		
		mUserGenderView = (TextView) findViewById(R.id.user_gender);
		mUserGenderView.setOnClickListener(mOnClickListener);

		mUserAgeView = (EditText) findViewById(R.id.user_age);
		
		mUserXingzuoView = (TextView) findViewById(R.id.user_xingzuo);
		mUserXingzuoView.setOnClickListener(mOnClickListener);

		mUserJobView = (TextView) findViewById(R.id.user_job);
		mUserJobView.setOnClickListener(mOnClickListener);

		mUserSloginView = (EditText) findViewById(R.id.user_slogin);
		mUserDescriptionView = (EditText) findViewById(R.id.user_description);

		// The result Intent in doUpdateMyInfo uses the same key, so the caller reads the edited
		// user the same way it passed it in.
		mUser = (User)getIntent().getSerializableExtra("extra_user");
		
		refreshUI();
		
		// Runs after refreshUI, so the fields are already filled while the list loads behind the
		// progress dialog.
		doGetIndustryList();
	}
	
	/**
	 * Gender and astro are stored as codes and turned into display text through the User helpers;
	 * the other fields are shown as stored.
	 */
	private void refreshUI() {
		mUserNameView.setText(mUser.getNickname());
		mUserGenderView.setText(User.getGenderName(mUser.getGender()));
		mUserAgeView.setText(mUser.getAge());
		mUserXingzuoView.setText(User.getXingzuoName(mUser.getAstro()));
		mUserJobView.setText(mUser.getIndustry());
		mUserSloginView.setText(mUser.getSignature());
		mUserDescriptionView.setText(mUser.getDescription());
	}

	private void showGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择性别");
		// Index 0 sets code "M" and index 1 sets "F", and the label is updated together with the
		// code so the view and mUser stay in step.
		String[] items = new String[] { "男", "女" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					mUserGenderView.setText("男");
					mUser.setGender("M");
					break;
				case 1:
					mUserGenderView.setText("女");
					mUser.setGender("F");
					break;
				default:
					break;
				}
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}

	private void showJobDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择行业");
		// Copies the list into an array for setItems, so the positions in the dialog match the
		// indexes in mIndustries.
		String[] items = new String[mIndustries.size()];
		for(int i = 0; i < mIndustries.size(); i++) {
			items[i] = mIndustries.get(i);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is a position in items, which has the same order as mIndustries, so
				// get(which) returns the row that was tapped.
				mUserJobView.setText(mIndustries.get(which));
				mUser.setIndustry(mIndustries.get(which));
			}

		});
		AlertDialog ad = builder.create();
		ad.show();
	}

	private void showXingzuoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择星座");
		// The array order must match the switch below: for example, which = 4 picks the fifth
		// label and stores "LEO".
		String[] items = new String[] { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
				"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					mUserXingzuoView.setText("白羊座");
					mUser.setAstro("ARIES");
					break;
				case 1:
					mUserXingzuoView.setText("金牛座");
					mUser.setAstro("TAURUS");
					break;
				case 2:
					mUserXingzuoView.setText("双子座");
					mUser.setAstro("GEMINI");
					break;
				case 3:
					mUserXingzuoView.setText("巨蟹座");
					mUser.setAstro("CANCER");
					break;
				case 4:
					mUserXingzuoView.setText("狮子座");
					mUser.setAstro("LEO");
					break;
				case 5:
					mUserXingzuoView.setText("处女座");
					mUser.setAstro("VIRGO");
					break;
				case 6:
					mUserXingzuoView.setText("天秤座");
					mUser.setAstro("LIBRA");
					break;
				case 7:
					mUserXingzuoView.setText("天蝎座");
					mUser.setAstro("SCORPIO");
					break;
				case 8:
					mUserXingzuoView.setText("射手座");
					mUser.setAstro("SAGITTARIUS");
					break;
				case 9:
					mUserXingzuoView.setText("摩羯座");
					mUser.setAstro("CAPRICORNUS");
					break;
				case 10:
					mUserXingzuoView.setText("水瓶座");
					mUser.setAstro("AQUARIUS");
					break;
				case 11:
					mUserXingzuoView.setText("双鱼座");
					mUser.setAstro("PISCES");
					break;
				default:
					break;
				}
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}

	private void doGetIndustryList() {
		Uri.Builder b = Uri.parse(HttpApi.URL_GET_INDUSTRY_LIST).buildUpon();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, b
				.build().toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Closes the dialog before parsing, so it also goes away when parsing fails and
				// the method returns early.
				cancelProgressDialog();
				Logger.d(TAG, "=========doGetIndustryList response = " + response.toString());
				if (!HttpApi.parseResonse(MeEditProfileActivity.this, response)) {
					return;
				}
				// Each element adds its "name" to mIndustries in order; optString gives "" when
				// "name" is missing.
				JSONArray content = response.optJSONArray("content");
				final int len = content.length();
				for(int i = 0; i < len; i++) {
					mIndustries.add(content.optJSONObject(i).optString("name"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressDialog();
				Logger.d("Error : " + error);
			}
		});
		jsonObjectRequest.setTag(TAG);
		MyVolley.add(jsonObjectRequest);
		
		// Shown after queueing; the response is delivered later, so cancelProgressDialog always
		// finds the dialog already shown.
		showProgressDialog();
	}
	
	/**
	 * The text fields are read at save time; gender, astro and industry come from mUser, where the
	 * pickers stored them.
	 */
	private void doUpdateMyInfo() {
	    final String nickname = mUserNameView.getText().toString();
	    final String age = mUserAgeView.getText().toString();
	    final String signature = mUserSloginView.getText().toString();
	    final String description = mUserDescriptionView.getText().toString();
	    
	    Map<String, String> body = new HashMap<String, String>();
	    body.put("nickname", nickname);
	    body.put("sex", mUser.getGender());
	    body.put("age", age);
	    body.put("astro", mUser.getAstro());
	    body.put("industry", mUser.getIndustry());
	    body.put("signature", signature);
	    body.put("description", description);
	    
	    Logger.d(TAG, "==========doUpdateMyInfo body = " + body.toString());
	    
	    // new JSONObject(body) turns the map into the JSON POST body under keys such as "sex" and
	    // "astro".
	    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, HttpApi.URL_UPDATE_MYINFO, new JSONObject(body), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				cancelProgressDialog();
				Logger.d(TAG, "==========doUpdateMyInfo response = " + response.toString());
				
				if (!HttpApi.parseResonse(MeEditProfileActivity.this, response)) {
					return;
				}
				// Only a response that parses as a success returns the result and closes the
				// screen.
				Intent data = new Intent();
				data.putExtra("extra_user", mUser);
				setResult(RESULT_OK, data);
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error only the dialog closes; the screen stays open with the edits intact, so
				// Save can be pressed again.
				cancelProgressDialog();
			}
		}) {
            // Authenticate the update with the stored login token
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
            	// Copies the base headers into a new HashMap so the token can be added without
            	// changing the map returned by super.
            	final Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
            	headers.put("x-auth-token", PreferenceHelper.getLoginToken());
            	return headers;
            }
        };
        jsonObjectRequest.setTag(TAG);
        MyVolley.add(jsonObjectRequest);
		
		showProgressDialog();
	}

	private void showProgressDialog() {
    	if(mProgressDialog == null) {
    		// Indeterminate and not cancelable, so the user cannot dismiss it while a request is
    		// running.
    		mProgressDialog = ProgressDialog.show(this, null, "正在更新基本资料，请稍后...", true, false);
    	}
    }
    
    private void cancelProgressDialog() {
    	// Resetting the field to null lets the next showProgressDialog build a new dialog.
    	if(mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.cancel();
    		mProgressDialog = null;
    	}
    }

	@Override
	protected String getTag() {
		return TAG;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged TAG so none of their callbacks work on the closed screen,
		// then closes any dialog that is still open.
		MyVolley.cancelAll(TAG);
		cancelProgressDialog();
	}
	
}
