/*
 * Pairs a user with a boolean membership flag, both parsed from JSON by create.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Member implements Serializable{
	private boolean memberStatus;
	private User memberUser;
	
	private static final long serialVersionUID = -8417978296290920396L;
	public	static	Member	create(JSONObject	member){
		Member	res	=	new Member();
		res.setMemberStatus (member.optBoolean("memberStatus"));
		// User.create accepts a null object, so a missing memberUser key still yields a non-null
		// User with default fields rather than a null member user.
		res.setMemberUser(User.create(member.optJSONObject("memberUser")));
		return res;
	}

	public boolean isMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(boolean memberStatus) {
		this.memberStatus = memberStatus;
	}

	public User getMemberUser() {
		return memberUser;
	}

	public void setMemberUser(User memberUser) {
		this.memberUser = memberUser;
	}
}
