package com.torrotor.hr.model;

/**
 * One family invitation; status is "通过", "拒绝" or anything else for pending.
 */
public class AddfamilyBean {
	private int id;
	/**
	 * The status stays the server's text. Callers must match "通过" and "拒绝" exactly, because no
	 * other value marks a pending invitation.
	 */
	private int add_user_id;
	private String add_user_name;
	private String to_user_name;
	private String status;

	public int getId() {
		return id;
	}

	public int getAdd_user_id() {
		return add_user_id;
	}

	public String getAdd_user_name() {
		return add_user_name;
	}

	public String getTo_user_name() {
		return to_user_name;
	}

	public String getStatus() {
		return status;
	}
}
