/*
 * Immutable holder for a shop's profile: every field is set once by the constructor and only read
 * through getters. It is Serializable with a fixed serialVersionUID, so it can travel in an Intent
 * or Bundle. Apart from the int status code, every value is kept as the String it was given, with
 * no parsing or checks.
 */
package com.syroro.tiaowulan.entity;

import java.io.Serializable;

/**
 * 店铺资料 (getMemberInfo)
 */
public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String mobile;
	private String logo;
	private String weixin;
	private String linkman;
	/**
	 * Compared as text; only "1" means verified.
	 */
	private String ischk;// 认证 "1" 已认证
	private String qq;
	private String nick;
	private String tel;
	private String province;
	private String country;
	private String id;
	private String title;
	private String email;
	private String sid;
	private String city;
	private String area;
	private String jiedao;
	/**
	 * 1 open as usual, 2 orders full, 3 closed today; other values are not rejected.
	 */
	private int status;// 营业状态 1正常营业 2订单饱和 3今天休息
	private String domain;// 配送

	/**
	 * Arguments are stored positionally, so two String arguments given in swapped order still
	 * compile but end up in the wrong fields.
	 */
	public ShopInfo(String address, String mobile, String logo, String weixin, String linkman,
			String ischk, String qq, String nick, String tel, String province, String country, String id,
			String title, String email, String sid, String city, String area, String jiedao, int status,
			String domain) {
		this.address = address;
		this.mobile = mobile;
		this.logo = logo;
		this.weixin = weixin;
		this.linkman = linkman;
		this.ischk = ischk;
		this.qq = qq;
		this.nick = nick;
		this.tel = tel;
		this.province = province;
		this.country = country;
		this.id = id;
		this.title = title;
		this.email = email;
		this.sid = sid;
		this.city = city;
		this.area = area;
		this.jiedao = jiedao;
		this.status = status;
		this.domain = domain;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getLogo() {
		return logo;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getIschk() {
		return ischk;
	}

	public String getQq() {
		return qq;
	}

	public String getNick() {
		return nick;
	}

	public String getTel() {
		return tel;
	}

	public String getProvince() {
		return province;
	}

	public String getCountry() {
		return country;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getEmail() {
		return email;
	}

	public String getSid() {
		return sid;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getJiedao() {
		return jiedao;
	}

	public int getStatus() {
		return status;
	}

	public String getDomain() {
		return domain;
	}
}
