/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.UserInfo): the contact details sent with
 * the feedback (e.g. "phone").
 */
package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
	private Map<String, String> contact = new HashMap<String, String>();

	public UserInfo() {
	}

	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
