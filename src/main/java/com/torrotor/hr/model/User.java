/*
 * Holds the logged-in account. Password, phone, nick name and family name have setters, so the
 * client can keep the password it logged in with and update the profile. Id, login name,
 * user_index and family id have no setters and keep the values the login returned.
 */
package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * The logged-in user as the login answers it; user_pass is set by the client.
 */
public class User implements Serializable {
	private int id;
	private String login_name;// 手机号
	private String user_pass;
	private String user_phone;
	private String nick_name;
	private String family_name;
	/**
	 * Index 2 thus gives bit value 4; in TipAddActivity a flag of 0 instead means every member.
	 */
	private int user_index;// 家庭中的序号，成员标志位 1<<user_index
	private int user_family_id;

	public int getId() {
		return id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public String getUser_pass() {
		return user_pass;
	}

	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getFamily_name() {
		return family_name;
	}

	public void setFamily_name(String family_name) {
		this.family_name = family_name;
	}

	public int getUser_index() {
		return user_index;
	}

	public int getUser_family_id() {
		return user_family_id;
	}
}
