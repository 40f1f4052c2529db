/*
 * Lets the user pick one of five party statuses, shown as five rows. onCreate reads the stored
 * status from PreferenceHelper and highlights the matching row. A tap on a row writes the matching
 * PartyStatus back to PreferenceHelper, sets RESULT_OK and closes the screen, while the back
 * button closes it with RESULT_CANCELED. No Intent goes back with either result, so the chosen
 * value lives only in PreferenceHelper.
 */
package com.zaldetor.torlenor.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zaldetor.torlenor.PreferenceHelper;
import com.zaldetor.torlenor.main.enums.PartyStatus;
import com.zaldetor.torlenor.umeng.UmengActivity;
import com.torlenor.user2.R;

public class PickPartyStatusActivity extends UmengActivity {

	private static final String TAG = PickPartyStatusActivity.class
			.getSimpleName();

	/**
	 * Rows type_0 to type_4 in order; each index matches the PartyStatus that row stores in the
	 * click listener (0 NONE, 1 JIN_XING_ZHONG, 2 ZHAO_MU_ZHONG, 3 YI_JIE_SHU, 4 YI_QU_XIAO).
	 */
	private TextView mType0View;
	private TextView mType1View;
	private TextView mType2View;
	private TextView mType3View;
	private TextView mType4View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_party_status);

		// Back and all five rows share one listener, which tells them apart by view id.
		findViewById(R.id.back).setOnClickListener(mOnClickListener);

		mType0View = (TextView) findViewById(R.id.type_0);
		mType0View.setOnClickListener(mOnClickListener);
		mType1View = (TextView) findViewById(R.id.type_1);
		mType1View.setOnClickListener(mOnClickListener);
		mType2View = (TextView) findViewById(R.id.type_2);
		mType2View.setOnClickListener(mOnClickListener);
		mType3View = (TextView) findViewById(R.id.type_3);
		mType3View.setOnClickListener(mOnClickListener);
		mType4View = (TextView) findViewById(R.id.type_4);
		mType4View.setOnClickListener(mOnClickListener);

		// Each branch paints exactly one row with #7448ff and the icon_white_selected drawable at
		// its right edge, and resets the other four to #161616 with no drawables; for example,
		// ZHAO_MU_ZHONG lights type_2 only. The default branch is written first but runs only when
		// no case matches. That covers NONE and puts the mark on type_0.
		switch (PreferenceHelper.getPartyStatus()) {
		default:
			mType1View.setBackgroundColor(Color.parseColor("#161616"));
			mType2View.setBackgroundColor(Color.parseColor("#161616"));
			mType3View.setBackgroundColor(Color.parseColor("#161616"));
			mType4View.setBackgroundColor(Color.parseColor("#161616"));
			mType0View.setBackgroundColor(Color.parseColor("#7448ff"));
			// A resource id of 0 means no drawable, so this clears any check mark on the row.
			mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_white_selected, 0);
			break;
		case JIN_XING_ZHONG:
			mType1View.setBackgroundColor(Color.parseColor("#7448ff"));
			mType2View.setBackgroundColor(Color.parseColor("#161616"));
			mType3View.setBackgroundColor(Color.parseColor("#161616"));
			mType4View.setBackgroundColor(Color.parseColor("#161616"));
			mType0View.setBackgroundColor(Color.parseColor("#161616"));
			mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_white_selected, 0);
			mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case ZHAO_MU_ZHONG:
			mType1View.setBackgroundColor(Color.parseColor("#161616"));
			mType2View.setBackgroundColor(Color.parseColor("#7448ff"));
			mType3View.setBackgroundColor(Color.parseColor("#161616"));
			mType4View.setBackgroundColor(Color.parseColor("#161616"));
			mType0View.setBackgroundColor(Color.parseColor("#161616"));
			mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_white_selected, 0);
			mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case YI_JIE_SHU:
			mType1View.setBackgroundColor(Color.parseColor("#161616"));
			mType2View.setBackgroundColor(Color.parseColor("#161616"));
			mType3View.setBackgroundColor(Color.parseColor("#7448ff"));
			mType4View.setBackgroundColor(Color.parseColor("#161616"));
			mType0View.setBackgroundColor(Color.parseColor("#161616"));
			mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_white_selected, 0);
			mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case YI_QU_XIAO:
			mType1View.setBackgroundColor(Color.parseColor("#161616"));
			mType2View.setBackgroundColor(Color.parseColor("#161616"));
			mType3View.setBackgroundColor(Color.parseColor("#161616"));
			mType4View.setBackgroundColor(Color.parseColor("#7448ff"));
			mType0View.setBackgroundColor(Color.parseColor("#161616"));
			mType1View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType2View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType3View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mType4View.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_white_selected, 0);
			mType0View.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		}
	}

	/**
	 * Returns the simple class name for UmengActivity's getTag hook.
	 */
	@Override
	public String getTag() {
		return TAG;
	}

	/**
	 * Every tap ends in finish() below, so a pick is stored and the screen closed in one step.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back leaves the stored status untouched.
				setResult(Activity.RESULT_CANCELED);
				break;
			case R.id.type_0:
				// The status is saved before finish(), so it is already stored when the caller
				// receives RESULT_OK.
				PreferenceHelper.setPartyStatus(PartyStatus.NONE);
				setResult(Activity.RESULT_OK);
				break;
			case R.id.type_1:
				PreferenceHelper.setPartyStatus(PartyStatus.JIN_XING_ZHONG);
				setResult(Activity.RESULT_OK);
				break;
			case R.id.type_2:
				PreferenceHelper.setPartyStatus(PartyStatus.ZHAO_MU_ZHONG);
				setResult(Activity.RESULT_OK);
				break;
			case R.id.type_3:
				PreferenceHelper.setPartyStatus(PartyStatus.YI_JIE_SHU);
				setResult(Activity.RESULT_OK);
				break;
			case R.id.type_4:
				PreferenceHelper.setPartyStatus(PartyStatus.YI_QU_XIAO);
				setResult(Activity.RESULT_OK);
				break;
			}

			finish();
		}
	};
}
