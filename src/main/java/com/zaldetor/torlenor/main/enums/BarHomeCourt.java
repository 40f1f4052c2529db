/*
 * Maps home-court filter choices to integer values kept in app resources, so values are compared
 * through Resources rather than by enum ordinal.
 */
package com.zaldetor.torlenor.main.enums;

import android.content.res.Resources;

import com.torlenor.user2.R;

public enum BarHomeCourt {

	HOME_COURT(R.integer.pref_val_filter_bar_homecourt_homecourt),
	OTHER(R.integer.pref_val_filter_bar_homecourt_other);

	/**
	 * Holds the resource id, not the value; pass it to res.getInteger to get the number.
	 */
	public static final int DEFAULT = R.integer.pref_val_filter_bar_homecourt_homecourt;

	private int mValueId;

	private BarHomeCourt(int valueId) {
		mValueId = valueId;
	}

	public int getValue(Resources res) {
		return res.getInteger(mValueId);
	}

	public static BarHomeCourt fromValue(Resources res, int value) {
		for (BarHomeCourt type : values()) {
			if (value == type.getValue(res))
				return type;
		}
		return getDefault(res);
	}

	public static BarHomeCourt getDefault(Resources res) {
		for (BarHomeCourt type : values()) {
			if (res.getInteger(R.integer.pref_val_filter_bar_homecourt_homecourt) == type.getValue(res))
				return type;
		}
		return null;
	}

}
