/*
 * Two directions for sorting the party list by date.
 */
package com.zaldetor.torlenor.main.enums;

public enum PartyListSortDate {

	DATE_UP,
	DATE_DOWN;

}
