/*
 * Associates a text value read from the partyPoker key with the member user it belongs to, both
 * parsed from JSON in create.
 */
package com.zaldetor.torlenor.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PartyPoker implements Serializable{
private	String	partyPoker;
private User memberUser;

private static final long serialVersionUID = 5063067311179190063L;
	
	public	static	PartyPoker	create(JSONObject	poker){
		PartyPoker	res	=	new	PartyPoker();   
			res.setPartyPoker(poker.optString("partyPoker"));
			// A missing memberUser key still produces a non-null User, because User.create handles
			// a null argument.
			res.setMemberUser(User.create(poker.optJSONObject("memberUser")));
		return res;

	}

	public String getPartyPoker() {
		return partyPoker;
	}

	public void setPartyPoker(String partyPoker) {
		this.partyPoker = partyPoker;
	}

	public User getMemberUser() {
		return memberUser;
	}

	public void setMemberUser(User memberUser) {
		this.memberUser = memberUser;
	}
}
