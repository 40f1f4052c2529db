/*
 * Member-count filter choices, each bound to an integer resource giving the value compared in
 * filters. fromValue scans constants in declaration order, returns the first whose resource
 * integer matches, and falls back to getDefault, the NONE entry, for unknown values.
 */
package com.zaldetor.torlenor.main.enums;

import android.content.res.Resources;

import com.torlenor.user2.R;

public enum PartyMemberLimit {

	NONE(R.integer.pref_val_filter_party_limit_none),
	M_2_5(R.integer.pref_val_filter_party_limit_2_5),
	M_6_11(R.integer.pref_val_filter_party_limit_6_11),
	M_12_19(R.integer.pref_val_filter_party_limit_12_19),
	M_20_39(R.integer.pref_val_filter_party_limit_20_39),
	M_40(R.integer.pref_val_filter_party_limit_40);

	/**
	 * Resource id of the default, not its integer value.
	 */
	public static final int DEFAULT = R.integer.pref_val_filter_party_limit_none;

	private int mValueId;

	private PartyMemberLimit(int valueId) {
		mValueId = valueId;
	}

	public int getValue(Resources res) {
		return res.getInteger(mValueId);
	}

	public static PartyMemberLimit fromValue(Resources res, int value) {
		for (PartyMemberLimit type : values()) {
			if (value == type.getValue(res))
				return type;
		}
		return getDefault(res);
	}

	public static PartyMemberLimit getDefault(Resources res) {
		for (PartyMemberLimit type : values()) {
			if (res.getInteger(R.integer.pref_val_filter_party_limit_none) == type.getValue(res))
				return type;
		}
		return null;
	}

}
