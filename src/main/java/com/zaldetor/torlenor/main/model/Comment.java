/*
 * A user's comment parsed from JSON: its id, its author as a nested User, its text and its
 * creation time as a long.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable {
	private long id;
	private User user;
	private String content;
	private long createDatetime;

	private static final long serialVersionUID = -5081637279301946417L;

	public static Comment create(JSONObject comment) {
		return read(new Comment(), comment);
	}

	// PartyHallBlog reads the same fields
	static <T extends Comment> T read(T res, JSONObject comment) {
		// Generic so that a subclass passes in its own instance and gets it back with its type
		// intact; comment must not be null, and a missing user object is passed to User.create as
		// null.
		res.setId(comment.optLong("id"));
		res.setUser(User.create(comment.optJSONObject("user")));
		res.setContent(comment.optString("content"));
		// A missing createDatetime key gives 0.
		res.setCreateDatetime(comment.optLong("createDatetime"));
		return res;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}
}
