/*
 * Immutable employee record built in one constructor call; only id, name, nick and group are
 * readable, and ListViewAdapter shows name, nick and group in each row.
 */
package com.syroro.tiaowulan.entity;

/**
 * 员工
 */
public class YuanGong {

	private String id;
	private String addtime;
	private boolean isopenid;
	private String name;
	private String nick;
	private String openid;
	private String title;
	private String zu;
	/**
	 * Plain int code with no range check.
	 */
	private int status;

	public YuanGong(String id, String addtime, boolean isopenid, String name, String nick,
			String openid, String title, String zu, int status) {
		this.id = id;
		this.addtime = addtime;
		this.isopenid = isopenid;
		this.name = name;
		this.nick = nick;
		this.openid = openid;
		this.title = title;
		this.zu = zu;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	// 组
	public String getZu() {
		return zu;
	}
}
