/*
 * Immutable login user data: all five strings are set once by the constructor and only read
 * through getters, with no null or empty checks.
 */
package com.syroro.tiaowulan.entity;

/**
 * 登录用户
 */
public class User {

	private String username;
	private String userid;
	private String sid;
	private String accounttype;
	private String shopname;

	public User(String username, String userid, String sid, String accounttype, String shopname) {
		this.username = username;
		this.userid = userid;
		this.sid = sid;
		this.accounttype = accounttype;
		this.shopname = shopname;
	}

	public String getUsername() {
		return username;
	}

	public String getUserid() {
		return userid;
	}

	public String getSid() {
		return sid;
	}

	public String getAccounttype() {
		return accounttype;
	}

	public String getShopname() {
		return shopname;
	}
}
