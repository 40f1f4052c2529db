/*
 * Collects a new party's details on a form, checks them in order and posts them as one JSON
 * request; when the response is judged a success, the app moves to the success screen. The bar
 * comes either from the launching intent or from PickBarActivity through onActivityResult. Both
 * paths set mBar, reveal the call button and show the bar name. mPartyCalendar holds the chosen
 * start time, filled by the date-time dialog, and its millis are sent as startDate. The progress
 * dialog opens after the request is queued and is closed by either Volley callback, and onDestroy
 * cancels requests carrying this screen's tag.
 */
package com.zaldetor.torlenor.newparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zaldetor.torlenor.MyVolley;
import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.AndroidUtils;
import com.zaldetor.torlenor.common.Logger;
import com.zaldetor.torlenor.main.WebViewActivity;
import com.zaldetor.torlenor.main.model.Bar;
import com.zaldetor.torlenor.main.model.Party;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NewPartyActivity extends UmengActivity {
	private static final String TAG = NewPartyActivity.class.getSimpleName();
	public static final String EXTRA_BAR = "extra_bar";
	/**
	 * Used only for the shown time text; the request carries epoch millis instead.
	 */
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private EditText mPartyNameView;
	private EditText mPartyDescpView;
	private TextView mPartyLocationView;
	private TextView mPartyTimeView;
	private EditText mPartyNumberView;
	private CheckBox mReadDeclareView;

	/**
	 * Set to the moment the screen is created, then changed only by the picker dialog, which
	 * either accepts a choice or resets the calendar to now.
	 */
	private Calendar mPartyCalendar;
	private ProgressDialog mProgressDialog;

	/**
	 * Null until a bar arrives through EXTRA_BAR, at launch or from PickBarActivity.
	 * doCreateNewParty refuses to send while it is null, and the call_bar button, made visible
	 * only once it is set, reads its phone number.
	 */
	private Bar mBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_party);
		findViewById(R.id.back).setOnClickListener(mOnClickListener);

		mPartyNameView = (EditText) findViewById(R.id.party_name);
		mPartyDescpView = (EditText) findViewById(R.id.party_description);
		findViewById(R.id.call_bar).setOnClickListener(mOnClickListener);
		mPartyLocationView = (TextView) findViewById(R.id.party_location);
		mPartyLocationView.setOnClickListener(mOnClickListener);
		mPartyTimeView = (TextView) findViewById(R.id.party_time);
		mPartyTimeView.setOnClickListener(mOnClickListener);
		mPartyNumberView = (EditText) findViewById(R.id.party_number);
		mReadDeclareView = (CheckBox) findViewById(R.id.read_declare);
		findViewById(R.id.view_declare).setOnClickListener(mOnClickListener);
		findViewById(R.id.confirm).setOnClickListener(mOnClickListener);

		mPartyCalendar = Calendar.getInstance(Locale.CHINA);
		mPartyCalendar.setTimeInMillis(System.currentTimeMillis());

		// A launch without the extra leaves mBar null and the call button at its layout
		// visibility, so a bar must then be picked through the location field.
		Serializable bar = getIntent().getSerializableExtra(EXTRA_BAR);
		if (bar != null) {
			mBar = (Bar) bar;
			findViewById(R.id.call_bar).setVisibility(View.VISIBLE);
			mPartyLocationView.setText(mBar.getBarname());
		}
	}

	/**
	 * One listener serves every clickable view of the form, dispatching on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.call_bar:
				final AlertDialog dialog = new AlertDialog.Builder(
						NewPartyActivity.this).create();
				View view = View.inflate(NewPartyActivity.this,
						R.layout.dialog_book_bar_seat, null);

				// The inflated layout is set as the window's content after show(), replacing the
				// dialog's own layout.
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(view);

				TextView phoneView = (TextView) view.findViewById(R.id.phone);
				phoneView.setText(mBar.getCellphone());
				view.findViewById(R.id.call).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AndroidUtils.call(NewPartyActivity.this,
										mBar.getCellphone());
							}
						});
				view.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
				break;
			case R.id.party_location:
				// Request code 0 is not checked in onActivityResult, which looks only at the
				// result code and the EXTRA_BAR extra.
				startActivityForResult(new Intent(NewPartyActivity.this,
						PickBarActivity.class), 0);
				break;
			case R.id.party_time:
				showDateTimePickerDialog();
				break;
			case R.id.view_declare:
				Intent intent = new Intent(NewPartyActivity.this,
						WebViewActivity.class);
				intent.putExtra("extra_title", "用户须知");
				intent.putExtra("extra_url",
						HttpApi.URL_GUIDE_PAGE);
				startActivity(intent);
				break;
			case R.id.confirm:
				doCreateNewParty();
				break;
			}
		}
	};

	/**
	 * Builds a dialog of a date picker and a 24-hour time picker, both seeded from mPartyCalendar,
	 * and copies their values into it only when the positive button is pressed. Dismissing the
	 * dialog any other way leaves the calendar and the shown time as they were.
	 */
	private void showDateTimePickerDialog() {
		View view = View.inflate(this, R.layout.dialog_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		int year = mPartyCalendar.get(Calendar.YEAR);
		int month = mPartyCalendar.get(Calendar.MONTH);
		int day = mPartyCalendar.get(Calendar.DAY_OF_MONTH);
		// The change listeners do nothing, so the pickers' values are read only when the button is
		// pressed.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

			}
		});

		int hour = mPartyCalendar.get(Calendar.HOUR_OF_DAY);
		int minutes = mPartyCalendar.get(Calendar.MINUTE);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minutes);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {

			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("请选择日期时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						// Clear focus so that typed-in values are committed
						datePicker.clearFocus();
						timePicker.clearFocus();

						// DatePicker months count from 0 like Calendar.MONTH, so they copy across
						// unchanged. Seconds and millis are not set, so they keep the values from
						// when the calendar was last set to now.
						mPartyCalendar.set(Calendar.YEAR, datePicker.getYear());
						mPartyCalendar.set(Calendar.MONTH,
								datePicker.getMonth());
						mPartyCalendar.set(Calendar.DAY_OF_MONTH,
								datePicker.getDayOfMonth());
						mPartyCalendar.set(Calendar.HOUR_OF_DAY,
								timePicker.getCurrentHour());
						mPartyCalendar.set(Calendar.MINUTE,
								timePicker.getCurrentMinute());

						Log.d(TAG,
								"===============getTimeInMillis = "
										+ (mPartyCalendar.getTimeInMillis() - System
												.currentTimeMillis()));

						// Rejects times at or before now. The calendar is reset to now, the shown
						// time is cleared so that the form asks for a time again, and the picker
						// reopens.
						if (mPartyCalendar.getTimeInMillis() <= System
								.currentTimeMillis()) {
							AndroidUtils.showShortToast(NewPartyActivity.this,
									"不能选择当前时间以前的日期");
							mPartyCalendar.setTimeInMillis(System
									.currentTimeMillis());
							mPartyTimeView.setText(null);
							dialog.dismiss();
							// Each rejection builds a fresh dialog, seeded from the reset
							// calendar, so the pickers show the current time.
							showDateTimePickerDialog();
							return;
						}

						// Only minutes are shown, but the sent millis keep the leftover seconds
						// described above.
						mPartyTimeView.setText(DATE_TIME_FORMAT
								.format(mPartyCalendar.getTime()));
						dialog.dismiss();
					}
				}).create();

		dialog.show();
	}

	/**
	 * Checks the form in a fixed order: title, bar, time, description, member count, a count of at
	 * most 200, then the declaration box. It stops at the first failure with a toast. Only when
	 * all checks pass does it build the body and queue the request.
	 */
	private void doCreateNewParty() {
		String title = mPartyNameView.getText().toString();
		if (TextUtils.isEmpty(title)) {
			AndroidUtils.showShortToast(this, "请输入标题(至少6个字)");
			return;
		}

		if (mBar == null) {
			AndroidUtils.showShortToast(this, "请选择地点");
			return;
		}

		// The time text is shown only for an accepted choice.
		if (mPartyCalendar == null || TextUtils.isEmpty(mPartyTimeView.getText())) {
			AndroidUtils.showShortToast(this, "请选择时间");
			return;
		}

		String desc = mPartyDescpView.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			AndroidUtils.showShortToast(this, "请输入派对描述");
			return;
		}

		String members = mPartyNumberView.getText().toString();
		if (TextUtils.isEmpty(members)) {
			AndroidUtils.showShortToast(this, "请输入派对人数");
			return;
		}

		// The text is parsed as a whole number: "200" passes and "201" is rejected.
		if (Integer.valueOf(members) > 200) {
			AndroidUtils.showShortToast(this, "派对人数做多支持200人");
			return;
		}

		if (!mReadDeclareView.isChecked()) {
			AndroidUtils.showShortToast(this, "请查看派对创建规则");
			return;
		}

		// Every value goes into the body as a string, barId and startDate included, since the map
		// is typed String to String.
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title);
		params.put("barId", String.valueOf(mBar.getId()));
		// Epoch millis as a decimal string, of the last accepted choice.
		params.put("startDate", String.valueOf(mPartyCalendar.getTimeInMillis()));
		params.put("desc", desc);
		params.put("members", members);

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
				HttpApi.URL_CREATE_PARTY,
				new JSONObject(params), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						cancelProgressDialog();

						Logger.d(TAG,
								"==========doCreateNewParty response = "
										+ response.toString());
						// parseResonse decides from the response whether creation succeeded; when
						// it returns false nothing more happens here and the form stays open with
						// its input.
						if (HttpApi.parseResonse(NewPartyActivity.this,
								response)) {
							// Sets a stored flag saying the main screen needs a refresh.
							PreferenceHelper.setNeedRefreshMain(true);

							JSONObject content = response
									.optJSONObject("content");
							Party party = Party.create(content
									.optJSONObject("party"));
							// optInt gives 0 when the key is missing, which the success screen
							// then shows as the points earned.
							int createPoint = content.optInt("createPoint");

							Intent intent = new Intent(NewPartyActivity.this, NewPartySuccessActivity.class);
							intent.putExtra(NewPartySuccessActivity.EXTRA_PARTY, party);
							intent.putExtra(NewPartySuccessActivity.EXTRA_CREATE_POINT, createPoint);
							startActivity(intent);
							// Finishing removes the form, so going back from the success screen
							// does not return to it.
							finish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The form keeps its input for another attempt.
						cancelProgressDialog();
						AndroidUtils.showShortToast(NewPartyActivity.this, "创建派对失败，请重试！");
						Logger.d(TAG,
								"==========doCreateNewParty VolleyError = "
										+ error.toString());
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// The base headers are copied into a new map before the token is added, so the map
				// returned by super is not written to.
				Map<String, String> header = new HashMap<String, String>(
						super.getHeaders());
				header.put("x-auth-token", PreferenceHelper.getLoginToken());
				return header;
			}
		};
		// The tag lets onDestroy cancel this request if the screen closes first.
		request.setTag(TAG);
		MyVolley.add(request);
		// Shown after queuing; the null check in showProgressDialog keeps a second call from
		// opening another dialog.
		showProgressDialog();
	}

	/**
	 * Not cancelable (the last argument is false), so the back key does not close it; only
	 * cancelProgressDialog does.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null,
					"正在创建派对，请稍后...", true, false);
		}
	}

	/**
	 * Clearing the field lets the next showProgressDialog create a new dialog; if the dialog is
	 * not showing, the field is kept.
	 */
	private void cancelProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the picker by its back button without a set result,
		// keeps the earlier bar.
		if (resultCode == Activity.RESULT_OK) {
			Serializable bar = data.getSerializableExtra(EXTRA_BAR);
			if (bar != null) {
				mBar = (Bar) bar;
				findViewById(R.id.call_bar).setVisibility(View.VISIBLE);
				mPartyLocationView.setText(mBar.getBarname());
			}
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests queued with this screen's tag, so their callbacks are not meant to run
		// against a finished screen.
		MyVolley.cancelAll(TAG);
	}
}
