/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.zaldetor.torlenor.partymanage;

public class PartyHallComment {
}
