/*
 * Holds one diary memo for a family: its date, content, image and audio ids, visibility and
 * ownership flags, audit users and times, and the poster's nick name. client_status and
 * server_key_id tie a local record to the server. client_status marks the record as it came from
 * the server, or as added, edited or deleted locally, and server_key_id holds the matching server
 * id. Equality rests on id alone, and toString renders the whole record as JSON through Gson.
 */
package com.torrotor.hr.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Diary extends SynBean implements Serializable {
	public static final String TAG="diary";
	private int id; // id
	private String diary_date;// ：记录日期yyyy-MM-dd
	private String family_id;// ：所属家庭
	private String content; // ：备忘内容
	//服务器客户端的标志，0表示服务器，1表示新增，2表示修改，3表示删除
	public static final int CLIENT_STATUS_SERVER=0;
	public static final int CLIENT_STATUS_ADD=1;
	public static final int CLIENT_STATUS_MODIFY=2;
	public static final int CLIENT_STATUS_DELETE=3;
	/**
	 * Starts at 0 (CLIENT_STATUS_SERVER), so a freshly built Diary counts as a server record until
	 * setClient_status changes it.
	 */
	private int client_status;
	private String img_ids;// ：图片id
	private String audio_id;// ：语音id

	/**
	 * The int default 0 makes an unset diary visible to everyone.
	 */
	private int visible_flag;// ：可见性 0:所有人可见 1：仅自己可见 2：自定义可见
	private int owner_flag;// ：是否本人记录还是同房人员的分享 0本人 1：别人分享的
	private String add_user_id;// ：添加时操作人
	private String add_time;// ：添加时间
	private String modify_user_ids;// ：修改时操作人:格式：xxx,xxx
	private String update_time;// ：修改时间
	private String client_update_time;//前端更新时间
	/**
	 * Kept as a String, so the flag is the text "0" or "1", not a number.
	 */
	private String deleted;// 是否删除 0:否 1:是
	private String nick_name;// 添加人 昵称
	/**
	 * The two values msg_status takes.
	 */
	public static final int DIARY_MSG_OLD=0,DIARY_MSG_NEW=1;
	/**
	 * Public as well as reachable through getMsg_status and setMsg_status, so it can be read or
	 * written directly; it starts at 0, DIARY_MSG_OLD.
	 */
	public int msg_status;//消息状态：0：老消息，1新消息
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getDiary_date() {
		return diary_date;
	}


	public void setDiary_date(String diary_date) {
		this.diary_date = diary_date;
	}


	public String getFamily_id() {
		return family_id;
	}


	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getImg_ids() {
		return img_ids;
	}


	public void setImg_ids(String img_ids) {
		this.img_ids = img_ids;
	}


	public String getAudio_id() {
		return audio_id;
	}


	public void setAudio_id(String audio_id) {
		this.audio_id = audio_id;
	}


	public int getVisible_flag() {
		return visible_flag;
	}


	public void setVisible_flag(int visible_flag) {
		this.visible_flag = visible_flag;
	}


	public int getOwner_flag() {
		return owner_flag;
	}


	public void setOwner_flag(int owner_flag) {
		this.owner_flag = owner_flag;
	}


	public String getAdd_user_id() {
		return add_user_id;
	}


	public void setAdd_user_id(String add_user_id) {
		this.add_user_id = add_user_id;
	}


	public String getAdd_time() {
		return add_time;
	}


	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}


	public String getModify_user_ids() {
		return modify_user_ids;
	}


	public void setModify_user_ids(String modify_user_ids) {
		this.modify_user_ids = modify_user_ids;
	}


	public String getUpdate_time() {
		return update_time;
	}


	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}


	public String getClient_update_time() {
		return client_update_time;
	}


	public void setClient_update_time(String client_update_time) {
		this.client_update_time = client_update_time;
	}


	public String getDeleted() {
		return deleted;
	}


	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}


	public int getClient_status() {
		return client_status;
	}


	public void setClient_status(int client_status) {
		this.client_status = client_status;
	}



	/**
	 * Two diaries are equal when their ids match; no other field is compared, so a copy with
	 * edited content still equals the original with the same id.
	 */
	@Override
	public boolean equals(Object o) {
		Diary diary = (Diary) o;
		return this.getId() == (diary.getId());
	}


	public int getServer_key_id() {
		return server_key_id;
	}


	public void setServer_key_id(int server_key_id) {
		this.server_key_id = server_key_id;
	}
	/**
	 * Declared after its accessors; it is 0 until a server id is set.
	 */
	private int server_key_id;//对应的服务器id

	/**
	 * Gson writes every instance field, including client_status and msg_status, into one JSON
	 * object; static constants such as TAG and the CLIENT_STATUS_* values are left out.
	 */
	@Override
	public String toString(){
		Gson gosn = new Gson();
		return gosn.toJson(this).toString();
	}


	public int getMsg_status() {
		return msg_status;
	}


	public void setMsg_status(int msg_status) {
		this.msg_status = msg_status;
	}


	public String getNick_name() {
		return nick_name;
	}


	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
}
