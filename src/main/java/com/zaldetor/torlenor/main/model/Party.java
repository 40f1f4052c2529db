/*
 * Describes a full party record, including its organising user, its bar, and counters for members,
 * views and toasts, built from a JSON object by the static create factory. create hands the nested
 * user and bar objects to User.create and Bar.create and reads every scalar field by key with
 * org.json's opt* methods, so missing keys yield defaults instead of exceptions. Every field stays
 * mutable through its setter after construction.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Party implements Serializable{
	
	
private long id;
private User user;
private Bar bar;
private String title;
private String address;
private long datetime;
private int members;
private String description;
private int status;
private long createDatetime;
private long updateDatetime;
private String partyCode;
private String canceledReason;
private int viewCount;
private int toastCount;
private String surpriseCode;
/**
 * Read from the isToasted key and false when that key is absent; accessed through isToasted() and
 * setToasted().
 */
private boolean	isToasted;

private static final long serialVersionUID = -4259066679706404466L;

	public	static	Party	create(JSONObject	party){
		Party	res	=	new	Party();
		
		res.setId (party.optLong("id"));
		// optJSONObject returns null for a missing user key, and User.create turns that into an
		// empty User, so getUser() is not null for parsed parties.
		res.setUser(User.create(party.optJSONObject("user")));
		res.setBar(Bar.create(party.optJSONObject("bar")));
		res.setTitle(party.optString("title"));
		res.setSurpriseCode(party.optString("surpriseCode"));
		res.setAddress(party.optString("address"));
		// datetime, createDatetime and updateDatetime are kept as the raw longs sent in the JSON;
		// no unit conversion happens here.
		res.setDatetime(party.optLong("datetime"));
		// members, toastCount, viewCount and status default to 0 when absent, so a real 0 cannot
		// be told apart from a missing key.
		res.setMembers(party.optInt("members"));
		res.setToastCount(party.optInt("toastCount"));
		res.setDescription(party.optString("description"));
		res.setStatus(party.optInt("status"));
		res.setCreateDatetime(party.optLong("createDatetime"));
		res.setUpdateDatetime(party.optLong("updateDatetime"));
		res.setCanceledReason(party.optString("canceledReason"));
		res.setViewCount(party.optInt("viewCount"));
		// The explicit empty-string fallback means a party with no partyCode key stores "" here.
		res.setPartyCode(party.optString("partyCode", ""));
		res.setToasted(party.optBoolean("isToasted"));
		
		
		
		return	res;
	}


public long getId() {
	return id;
}


public void setId(long id) {
	this.id = id;
}


public User getUser() {
	return user;
}


public void setUser(User user) {
	this.user = user;
}


public Bar getBar() {
	return bar;
}


public void setBar(Bar bar) {
	this.bar = bar;
}


public String getTitle() {
	return title;
}


public void setTitle(String title) {
	this.title = title;
}


public String getAddress() {
	return address;
}


public void setAddress(String address) {
	this.address = address;
}


public long getDatetime() {
	return datetime;
}


public void setDatetime(long datetime) {
	this.datetime = datetime;
}


public int getMembers() {
	return members;
}


public void setMembers(int members) {
	this.members = members;
}


public String getDescription() {
	return description;
}


public void setDescription(String description) {
	this.description = description;
}


public int getStatus() {
	return status;
}


public void setStatus(int status) {
	this.status = status;
}


public long getCreateDatetime() {
	return createDatetime;
}


public void setCreateDatetime(long createDatetime) {
	this.createDatetime = createDatetime;
}


public long getUpdateDatetime() {
	return updateDatetime;
}


public void setUpdateDatetime(long updateDatetime) {
	this.updateDatetime = updateDatetime;
}

public String getPartyCode() {
	return partyCode;
}

public void setPartyCode(String partyCode) {
	this.partyCode = partyCode;
}

public String getCanceledReason() {
	return canceledReason;
}

public void setCanceledReason(String canceledReason) {
	this.canceledReason = canceledReason;
}

public int getViewCount() {
	return viewCount;
}

public void setViewCount(int viewCount) {
	this.viewCount = viewCount;
}

public int getToastCount() {
	return toastCount;
}

public void setToastCount(int toastCount) {
	this.toastCount = toastCount;
}

public boolean isToasted() {
	return isToasted;
}

public void setToasted(boolean isToasted) {
	this.isToasted = isToasted;
}


public String getSurpriseCode() {
	return surpriseCode;
}


public void setSurpriseCode(String surpriseCode) {
	this.surpriseCode = surpriseCode;
}


}
