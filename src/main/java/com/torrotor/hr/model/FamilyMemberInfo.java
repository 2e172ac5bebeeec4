/*
 * Describes one family member as a mutable bean: every field has both a getter and a setter, so a
 * screen can build or edit a member before passing it on. Being Serializable lets it travel
 * between activities inside an Intent. A member carries two ids, the int id and the String
 * user_id, and code must not mix them up.
 */
package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * One family member; type "1" means the member has an account, actor 1 an administrator.
 */
public class FamilyMemberInfo implements Serializable {
	private int id;
	private String user_id;
	private int family_id;
	/**
	 * Kept as a String, so the account check has to compare with "1" by value, not as a number.
	 */
	private String type;
	private String nick_name;
	private String display_name;
	private String display_img_id;
	private String seize_tel;
	private String login_name;
	private String add_user_id;
	/**
	 * An int, unlike type, so the administrator value 1 is compared numerically.
	 */
	private int actor;
	/**
	 * The member's bit in owner and visible flags is 1<<user_index, as User notes; e.g. index 3
	 * gives flag value 8, and members at indexes 0 and 3 together give 9.
	 */
	private int user_index;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getFamily_id() {
		return family_id;
	}

	public void setFamily_id(int family_id) {
		this.family_id = family_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getDisplay_img_id() {
		return display_img_id;
	}

	public void setDisplay_img_id(String display_img_id) {
		this.display_img_id = display_img_id;
	}

	public String getSeize_tel() {
		return seize_tel;
	}

	public void setSeize_tel(String seize_tel) {
		this.seize_tel = seize_tel;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getAdd_user_id() {
		return add_user_id;
	}

	public void setAdd_user_id(String add_user_id) {
		this.add_user_id = add_user_id;
	}

	public int getActor() {
		return actor;
	}

	public void setActor(int actor) {
		this.actor = actor;
	}

	public int getUser_index() {
		return user_index;
	}

	public void setUser_index(int user_index) {
		this.user_index = user_index;
	}
}
