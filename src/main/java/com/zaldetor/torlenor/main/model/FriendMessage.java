/*
 * One message from a friend, parsed from JSON, with the sender's id, name and image and the
 * message text.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendMessage implements Serializable {
	private long id;
	private long friendId;
	private String friendName;
	private String friendImage;
	private String message;

	private static final long serialVersionUID = 2290458117372405876L;

	/**
	 * Missing keys leave 0 for the ids and an empty string for the texts; unlike Bar.create there
	 * is no null check, so a null msg throws NullPointerException.
	 */
	public static FriendMessage create(JSONObject msg) {
		FriendMessage res = new FriendMessage();
		res.setId(msg.optLong("id"));
		res.setFriendId(msg.optLong("friendId"));
		res.setFriendName(msg.optString("friendName"));
		res.setFriendImage(msg.optString("friendImage"));
		res.setMessage(msg.optString("message"));
		return res;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendImage() {
		return friendImage;
	}

	public void setFriendImage(String friendImage) {
		this.friendImage = friendImage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
