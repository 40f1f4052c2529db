/*
 * Carries a summary of one party as a Serializable value built from a JSON object: its owner's id,
 * name, image and grade, the bar's coordinates, a code, a time value and a status number. The
 * static create factory reads every field by key through its setter, and the rest of the class is
 * plain getters and setters, so any field can be overwritten after creation.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CollectParty implements Serializable{
	
	
private long partyId;
private String partyName;
private long partyOwnerId;
private String partyOwnerName;
private String partyOwnerImage;
private int partyOwnerGrade;
private double partyBarLongitude;
private double partyBarLatitude;
private String partyCode;
private long partyDatetime;
private int partyStatus;

/**
 * Fixed version id for Java serialization; changing it makes previously serialized CollectParty
 * objects fail to deserialize.
 */
private static final long serialVersionUID = 1165087952540594170L;

	/**
	 * Each key is read with an opt* call, so absent keys never throw: ids, partyDatetime, grade
	 * and status become 0, strings become empty, and the two bar coordinates become NaN. The input
	 * object itself must not be null, since it is dereferenced on the first call.
	 */
	public	static	CollectParty	create(JSONObject	party){
		CollectParty	res	=	new	CollectParty();
		
		res.setPartyId	(party.optLong("partyId"));
		res.setPartyOwnerId(party.optLong("partyOwnerId"));
		res.setPartyDatetime(party.optLong("partyDatetime"));
		res.setPartyName(party.optString("partyName"));
		res.setPartyOwnerName(party.optString("partyOwnerName"));
		res.setPartyOwnerImage(party.optString("partyOwnerImage"));
		res.setPartyOwnerGrade(party.optInt("partyOwnerGrade"));
		res.setPartyStatus(party.optInt("partyStatus"));
		res.setPartyBarLongitude(party.optDouble("partyBarLongitude"));
		res.setPartyBarLatitude(party.optDouble("partyBarLatitude"));
		res.setPartyCode(party.optString("partyCode"));
		
	
		return	res;
	}

public long getPartyId() {
	return partyId;
}

public void setPartyId(long partyId) {
	this.partyId = partyId;
}

public String getPartyName() {
	return partyName;
}

public void setPartyName(String partyName) {
	this.partyName = partyName;
}

public long getPartyOwnerId() {
	return partyOwnerId;
}

public void setPartyOwnerId(long partyOwnerId) {
	this.partyOwnerId = partyOwnerId;
}

public String getPartyOwnerName() {
	return partyOwnerName;
}

public void setPartyOwnerName(String partyOwnerName) {
	this.partyOwnerName = partyOwnerName;
}

public String getPartyOwnerImage() {
	return partyOwnerImage;
}

public void setPartyOwnerImage(String partyOwnerImage) {
	this.partyOwnerImage = partyOwnerImage;
}

public int getPartyOwnerGrade() {
	return partyOwnerGrade;
}

public void setPartyOwnerGrade(int partyOwnerGrade) {
	this.partyOwnerGrade = partyOwnerGrade;
}

public double getPartyBarLongitude() {
	return partyBarLongitude;
}

public void setPartyBarLongitude(double partyBarLongitude) {
	this.partyBarLongitude = partyBarLongitude;
}

public double getPartyBarLatitude() {
	return partyBarLatitude;
}

public void setPartyBarLatitude(double partyBarLatitude) {
	this.partyBarLatitude = partyBarLatitude;
}

public String getPartyCode() {
	return partyCode;
}

public void setPartyCode(String partyCode) {
	this.partyCode = partyCode;
}

public long getPartyDatetime() {
	return partyDatetime;
}

public void setPartyDatetime(long partyDatetime) {
	this.partyDatetime = partyDatetime;
}

public int getPartyStatus() {
	return partyStatus;
}

public void setPartyStatus(int partyStatus) {
	this.partyStatus = partyStatus;
}


}
