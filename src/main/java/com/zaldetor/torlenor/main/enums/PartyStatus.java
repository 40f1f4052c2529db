/*
 * Party-status filter choices, each reading its integer value from a resource, so matching depends
 * on the Resources passed in. getDefault compares the NONE resource integer with each constant and
 * returns the first match, so if two resources hold the same number the earlier constant wins.
 */
package com.zaldetor.torlenor.main.enums;

import android.content.res.Resources;

import com.torlenor.user2.R;

public enum PartyStatus {

	NONE(R.integer.pref_val_filter_party_status_none),
	ZHAO_MU_ZHONG(R.integer.pref_val_filter_party_status_1),
	JIN_XING_ZHONG(R.integer.pref_val_filter_party_status_2),
	YI_JIE_SHU(R.integer.pref_val_filter_party_status_3),
	YI_QU_XIAO(R.integer.pref_val_filter_party_status_4);

	public static final int DEFAULT = R.integer.pref_val_filter_party_status_none;

	private int mValueId;

	private PartyStatus(int valueId) {
		mValueId = valueId;
	}

	public int getValue(Resources res) {
		return res.getInteger(mValueId);
	}

	public static PartyStatus fromValue(Resources res, int value) {
		for (PartyStatus type : values()) {
			if (value == type.getValue(res))
				return type;
		}
		return getDefault(res);
	}

	public static PartyStatus getDefault(Resources res) {
		for (PartyStatus type : values()) {
			if (res.getInteger(R.integer.pref_val_filter_party_status_none) == type.getValue(res))
				return type;
		}
		return null;
	}

}
