/*
 * Reasons a party can be cancelled, including NONE and a catch-all other.
 */
package com.zaldetor.torlenor.main.enums;

public enum CancelPartyReason {

	NONE,
	REASON_1,
	REASON_2,
	REASON_3,
	REASON_OTHER;

}
