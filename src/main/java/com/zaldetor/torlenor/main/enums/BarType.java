/*
 * Maps bar-type filter choices to integer values read from resources; fromValue returns the
 * constant whose resource integer equals the given value and otherwise falls back to getDefault,
 * the NONE entry.
 */
package com.zaldetor.torlenor.main.enums;

import android.content.res.Resources;

import com.torlenor.user2.R;

public enum BarType {

	NONE(R.integer.pref_val_filter_bar_type_none),
	DISCO_BAR(R.integer.pref_val_filter_bar_type_disco),
	QUIET_BAR(R.integer.pref_val_filter_bar_type_quiet),
	MUSIC_BAR(R.integer.pref_val_filter_bar_type_music);

	public static final int DEFAULT = R.integer.pref_val_filter_bar_type_none;

	private int mValueId;

	private BarType(int valueId) {
		mValueId = valueId;
	}

	public int getValue(Resources res) {
		return res.getInteger(mValueId);
	}

	public static BarType fromValue(Resources res, int value) {
		for (BarType type : values()) {
			if (value == type.getValue(res))
				return type;
		}
		return getDefault(res);
	}

	/**
	 * Returns null only if no constant's value equals the default resource integer.
	 */
	public static BarType getDefault(Resources res) {
		for (BarType type : values()) {
			if (res.getInteger(R.integer.pref_val_filter_bar_type_none) == type.getValue(res))
				return type;
		}
		return null;
	}

}
