package com.torrotor.hr.model;

/**
 * One message of a listing's chat; reply_id 0 marks a question that has no reply yet.
 */
public class FaXianReplyBean {
	private int id;
	private int family_id;
	/**
	 * Test for 0 first, because 0 marks an unanswered question and is not a real message id.
	 */
	private int reply_id;
	private int add_user_id;
	private String content;
	private String user_nick_name;
	private String add_time;

	public int getId() {
		return id;
	}

	public int getFamily_id() {
		return family_id;
	}

	public int getReply_id() {
		return reply_id;
	}

	public int getAdd_user_id() {
		return add_user_id;
	}

	public String getContent() {
		return content;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public String getAdd_time() {
		return add_time;
	}
}
