/*
 * Represents a user profile parsed from JSON, plus two static lookups that turn gender and
 * star-sign codes into Chinese display labels. Instances can only be made through create. It reads
 * each key, maps the text "null" or "NULL" in several string fields to a Java null, turns age into
 * a string and splits the interests text into the hobby list. The pinyin field is never filled by
 * create and is set only through its setter.
 */
package com.zaldetor.torlenor.main.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class User implements Serializable {
	private boolean enabled;
	private String interrests;
	private long updateDatetime;
	private String nickname;
	private long joinedDatetime;
	private long id;
	private String username;
	private String astro;
	private String description;
	/**
	 * Stored as text: an age of 0 or a missing age becomes the empty string, and any other number
	 * becomes its decimal form, so 25 becomes "25".
	 */
	private String age;
	private int grade;
	private String gender;
	private int points;
	private String industry;
	private String userimage;
	private String signature;
	private String gradeImage;
	/**
	 * Filled by create from the space-separated interests text; it starts empty and stays empty
	 * when interests are blank or null-like.
	 */
	private List<String>	mHobbyList=new ArrayList<>();
	private String	mPinYin;

	private static final long serialVersionUID = -6409580020759914417L;

	/**
	 * Private, so callers must go through create, which returns a User even for null input.
	 */
	private User(){}

	public	static	User	create(JSONObject	user){
		User	res	=	new	User();
		
		// With a null argument every field keeps its Java default: strings and age are null,
		// numbers are 0, enabled is false and the hobby list is empty.
		if	(user	!=	null	){   
			res.setEnabled(user.optBoolean("enabled"));
			res.setUpdateDatetime(user.optLong("updateDatetime"));
			res.setNickname(user.optString("nickname"));
			
			// A JSON null read with optString can arrive as the text "null", so it and its
			// upper-case form are mapped back to a Java null. The same check follows for username,
			// astro, description, gender, industry and signature, but not for userimage or
			// gradeImage.
			if(TextUtils.equals(res.getNickname(), "null") || TextUtils.equals(res.getNickname(), "NULL")){
				res.setNickname(null);
			}
			
			res.setJoinedDatetime(user.optLong("joinedDatetime"));
			res.setId(user.optLong("id"));
			res.setUsername(user.optString("username"));
			
			if(TextUtils.equals(res.getUsername(), "null") || TextUtils.equals(res.getUsername(), "NULL")){
				res.setUsername(null);
			}
			
			res.setAstro(user.optString("astro"));
			
			if(TextUtils.equals(res.getAstro(), "null") || TextUtils.equals(res.getAstro(), "NULL")){
				res.setAstro(null);
			}

			
			res.setDescription(user.optString("description"));
			
			if(TextUtils.equals(res.getDescription(), "null") || TextUtils.equals(res.getDescription(), "NULL")){
				res.setDescription(null);
			}
			
			int	age	=	user.optInt("age"); 
			// The ternary mixes a String and an int, so the int is boxed and
			// String.valueOf(Object) gives either "" or the number as text.
			res.setAge(String.valueOf(age==0?"":age));
			
			res.setGrade(user.optInt("grade"));
			res.setGender(user.optString("gender"));
			
			if(TextUtils.equals(res.getGender(), "null") || TextUtils.equals(res.getGender(), "NULL")){
				res.setGender(null);
			}
			
			res.setIndustry(user.optString("industry"));
			
			if(TextUtils.equals(res.getIndustry(), "null") || TextUtils.equals(res.getIndustry(), "NULL")){
				res.setIndustry(null);
			}
			
			res.setUserimage(user.optString("userimage"));
			res.setGradeImage(user.optString("gradeImage"));
			res.setSignature(user.optString("signature"));
			
			if(TextUtils.equals(res.getSignature(), "null") || TextUtils.equals(res.getSignature(), "NULL")){
				res.setSignature(null);
			}
			
			res.setPoints(user.optInt("points"));
			res.setInterrests(user.optString("interrests"));
			
			// Empty, "null" or "NULL" interests are stored as null and add no hobbies.
			if(TextUtils.isEmpty(res.getInterrests()) || TextUtils.equals(res.getInterrests(), "null") || TextUtils.equals(res.getInterrests(), "NULL")){
				res.setInterrests(null);
			}else{
				// Splits on single spaces, so "music film" gives two hobbies, while "a  b" with
				// two spaces also adds an empty string between them; trailing spaces produce no
				// entries.
				String[]	hobbys	=	res.getInterrests().split(" ");
				
				for	(String	h	:	hobbys){
					res.getHobbyList().add(h);
				}
			}
			
		}
		
		return	res;
	}

	public String getPinYin() {
		return mPinYin;
	}

	public void setPinYin(String mPinYin) {
		this.mPinYin = mPinYin;
	}
	
	/**
	 * Maps the code "M" to the label for male and "F" to the label for female; any other value,
	 * including null or lower case, returns null.
	 */
	public static String getGenderName(String gender){
		if(TextUtils.equals(gender, "M")){
			return "男";
		}else if(TextUtils.equals(gender, "F")){
			return "女";
		}else{
			return null;
		}
	}

	/**
	 * Matches twelve upper-case sign codes exactly and case-sensitively to their Chinese names.
	 * Capricorn is expected as CAPRICORNUS, and unknown or null codes return null.
	 */
	public static String getXingzuoName(String xingzuo){
		if(TextUtils.equals(xingzuo, "ARIES")){
			return "白羊座";
		}else if(TextUtils.equals(xingzuo, "TAURUS")){
			return "金牛座";
		}else if(TextUtils.equals(xingzuo, "GEMINI")){
			return "双子座";
		}else if(TextUtils.equals(xingzuo, "CANCER")){
			return "巨蟹座";
		}else if(TextUtils.equals(xingzuo, "LEO")){
			return "狮子座";
		}else if(TextUtils.equals(xingzuo, "VIRGO")){
			return "处女座";
		}else if(TextUtils.equals(xingzuo, "LIBRA")){
			return "天秤座";
		}else if(TextUtils.equals(xingzuo, "SCORPIO")){
			return "天蝎座";
		}else if(TextUtils.equals(xingzuo, "SAGITTARIUS")){
			return "射手座";
		}else if(TextUtils.equals(xingzuo, "CAPRICORNUS")){
			return "摩羯座";
		}else if(TextUtils.equals(xingzuo, "AQUARIUS")){
			return "水瓶座";
		}else if(TextUtils.equals(xingzuo, "PISCES")){
			return "双鱼座";
		}else{
			return null;
		}
	}
	
	public List<String> getHobbyList() {
		return mHobbyList;
	}

	public void setHobbyList(List<String> mHobbyList) {
		this.mHobbyList = mHobbyList;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getInterrests() {
		return interrests;
	}

	public void setInterrests(String interrests) {
		this.interrests = interrests;
	}

	public long getUpdateDatetime() {
		return updateDatetime;
	}

	public void setUpdateDatetime(long updateDatetime) {
		this.updateDatetime = updateDatetime;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getJoinedDatetime() {
		return joinedDatetime;
	}

	public void setJoinedDatetime(long joinedDatetime) {
		this.joinedDatetime = joinedDatetime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAstro() {
		return astro;
	}

	public void setAstro(String astro) {
		this.astro = astro;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getGradeImage() {
		return gradeImage;
	}

	public void setGradeImage(String gradeImage) {
		this.gradeImage = gradeImage;
	}
}
