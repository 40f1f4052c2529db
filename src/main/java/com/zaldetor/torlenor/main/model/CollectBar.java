/*
 * Holds one bar entry as a flat Serializable value. The static create factory builds it from a
 * JSON object, copying each key into the field of the same name through its setter, and callers
 * read it back through getters.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CollectBar implements Serializable{
private long barId;	
private String barName;
private String barImage;
private String barTelephone;
private double barLongitude;
private double barLatitude;


private static final long serialVersionUID = 6845237144616851753L;

/**
 * Missing keys fall back to org.json defaults: 0 for barId, the empty string for the text fields,
 * and NaN, not 0, for both coordinates, so a bar with no position reads as NaN/NaN.
 */
public static CollectBar	create(JSONObject bar){
	CollectBar	res	=	new CollectBar();
	
	res.setBarLongitude(bar.optDouble("barLongitude"));
	res.setBarLatitude(bar.optDouble("barLatitude"));
	res.setBarImage(bar.optString("barImage"));
	res.setBarName(bar.optString("barName"));
	res.setBarTelephone(bar.optString("barTelephone"));
	res.setBarId(bar.optLong("barId"));
	return	res;
	
}

public double getBarLongitude() {
	return barLongitude;
}
public void setBarLongitude(double barLongitude) {
	this.barLongitude = barLongitude;
}
public double getBarLatitude() {
	return barLatitude;
}
public void setBarLatitude(double barLatitude) {
	this.barLatitude = barLatitude;
}
public String getBarImage() {
	return barImage;
}
public void setBarImage(String barImage) {
	this.barImage = barImage;
}
public String getBarName() {
	return barName;
}
public void setBarName(String barName) {
	this.barName = barName;
}
public String getBarTelephone() {
	return barTelephone;
}
public void setBarTelephone(String barTelephone) {
	this.barTelephone = barTelephone;
}

public long getBarId() {
	return barId;
}

public void setBarId(long barId) {
	this.barId = barId;
}
}
