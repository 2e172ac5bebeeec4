/*
 * Read-only comment record: user id, poster's nick name, text and time, all kept as strings
 * exactly as received.
 */
package com.torrotor.hr.model;

/**
 * One comment on a merchant.
 */
public class ObjectRepairReplyBean {
	private String user_id;
	private String user_nick_name;
	private String content;
	private String add_time;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}
}
