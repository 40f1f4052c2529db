/*
 * Holds one bar record parsed from a JSON object: name, logo, address, description, two phone
 * numbers, coordinates and an int named master. It is Serializable, so it can travel in an Intent
 * extra or a Bundle.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Bar implements Serializable{
private long id;
private String barname;
private String logoimage;
private String address;
private String description;
private String telephone;
private String cellphone;
private double longitude;
private double latitude;
private int master;

/**
 * A fixed serial id keeps serialized Bar objects readable while the fields stay compatible.
 */
private static final long serialVersionUID = 3157064830269214513L;

/**
 * Never returns null: a null object gives a Bar with every field at its Java default (0, 0.0, null
 * strings). Missing keys fall back to 0 from optLong and optInt, an empty string from optString
 * and NaN from optDouble, so a bar without coordinates has NaN for them, not 0.
 */
public static Bar	create(JSONObject bar){
	Bar	res	=	new Bar();
	if	(bar	==	null){
		return	res;
	}
	res.setId(bar.optLong("id"));
	res.setBarname(bar.optString("barname"));
	res.setLogoimage(bar.optString("logoimage"));
	res.setAddress(bar.optString("address"));
	res.setDescription(bar.optString("description"));
	res.setTelephone(bar.optString("telephone"));
	res.setCellphone(bar.optString("cellphone"));
	res.setLongitude(bar.optDouble("longitude"));
	res.setLatitude(bar.optDouble("latitude"));
	res.setMaster(bar.optInt("master"));
	return	res;
}

public long getId() {
	return id;
}
public void setId(long id) {
	this.id = id;
}
public String getBarname() {
	return barname;
}
public void setBarname(String barname) {
	this.barname = barname;
}
public String getLogoimage() {
	return logoimage;
}
public void setLogoimage(String logoimage) {
	this.logoimage = logoimage;
}
public String getAddress() {
	return address;
}
public void setAddress(String address) {
	this.address = address;
}
public String getDescription() {
	return description;
}
public void setDescription(String description) {
	this.description = description;
}
public String getTelephone() {
	return telephone;
}
public void setTelephone(String telephone) {
	this.telephone = telephone;
}
public String getCellphone() {
	return cellphone;
}
public void setCellphone(String cellphone) {
	this.cellphone = cellphone;
}
public double getLongitude() {
	return longitude;
}
public void setLongitude(double longitude) {
	this.longitude = longitude;
}
public double getLatitude() {
	return latitude;
}
public void setLatitude(double latitude) {
	this.latitude = latitude;
}
public int getMaster() {
	return master;
}
public void setMaster(int master) {
	this.master = master;
}
}
