/*
 * Two directions for sorting the party list by hotness.
 */
package com.zaldetor.torlenor.main.enums;

public enum PartyListSortHot {

	HOT_UP,
	HOT_DOWN;

}
