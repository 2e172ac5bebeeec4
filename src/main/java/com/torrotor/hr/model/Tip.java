/*
 * Holds one family reminder: its date, time slot, lead time, repeat count and type, an on/off
 * switch, and the same client-side sync markers as Diary. Three static helpers turn a tip into
 * epoch milliseconds. Each parses remind_date with StringUtils.toDate2 and then sets hour and
 * minute from remind_quarter. getTipTime and getTipTimeReal then subtract the ahead_time lead and
 * return -1 for a moment already past, while getEventTime returns the reminder moment itself.
 * getTipTime reads remind_quarter as 15-minute slots, and the other two read it as minutes. equals
 * and hashCode both use id alone.
 */
package com.torrotor.hr.model;

import com.google.gson.Gson;
import com.torrotor.hr.utils.StringUtils;

import java.util.Calendar;

public class Tip extends SynBean {
	public static final String TAG = "tip";
	/**
	 * Fixed explicitly so Java serialization does not derive the version id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	// 客户端状态：0表示服务器添加的，1：表示新增的，2，表示被编辑的,3,删除的
	public static final int CLIENT_STATUS_SERVER = 0;
	public static final int CLIENT_STATUS_ADD = 1;
	public static final int CLIENT_STATUS_MODIFY = 2;
	public static final int CLIENT_STATUS_DELETE = 3;
	private int id;// = 1,
	private String family_id;// :所属家庭
	private int visible_flag;// :可见性 0:所有人可见 1：仅自己可见 2：自定义可见
	private String title;// :标题
	private String remind_date;// :提醒日期
	private String ahead_time;// :提前时间（分钟）
	private int remind_times;// :提醒次数
	private int remind_type;// :提醒类型，0是单次，1是开机日常,
	// 2闹钟提醒（本地数据库），
	// 3只有日子，没有时间的（本地数据库）
	public static final int TIP_ENABLE = 0, TIP_DISABLE = 1;// 备忘录打开，和关闭
	/**
	 * Holds TIP_ENABLE (0) or TIP_DISABLE (1); the int default makes a new tip enabled.
	 */
	private int isEnable;// 备忘录是否关闭
	private int status;// :提醒状态，是否开启
	private String add_user_id;// :添加时操作人
	private String add_time;// :添加时间
	private String modify_user_ids;// :修改时操作人:格式：xxx,xxx
	private String update_time;// :修改时间
	private String client_update_time;// 前端更新时间
	private String deleted;// :是否删除 0:否 1:是
	private String last_time;// :最后提醒时间
	private int owner_flag;// ：是否本人记录还是同房人员的分享 0本人 1：别人分享的
	private String nick_name;// 添加人 昵称
	/**
	 * getTipTime reads this as 15-minute slots, where 37 means 09:15. getTipTimeReal and
	 * getEventTime read it as minutes, where 555 means 09:15. A value stored for one reading gives
	 * a different time under the other.
	 */
	private int remind_quarter;// 提醒时刻：一天中的刻数或分钟数
	private int client_status;// 客户端使用的表项，取值见 CLIENT_STATUS_*
	/**
	 * Starts at 0 until the matching server record's id is set.
	 */
	private int server_key_id;// 本地数据对于的服务器数据的id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFamily_id() {
		return family_id;
	}

	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}

	public int getVisible_flag() {
		return visible_flag;
	}

	public void setVisible_flag(int visible_flag) {
		this.visible_flag = visible_flag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemind_date() {
		return remind_date;
	}

	public void setRemind_date(String remind_date) {
		this.remind_date = remind_date;
	}

	public String getAhead_time() {
		return ahead_time;
	}

	public void setAhead_time(String ahead_time) {
		this.ahead_time = ahead_time;
	}

	public int getRemind_times() {
		return remind_times;
	}

	public void setRemind_times(int remind_times) {
		this.remind_times = remind_times;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public int getOwner_flag() {
		return owner_flag;
	}

	public void setOwner_flag(int owner_flag) {
		this.owner_flag = owner_flag;
	}

	public int getServer_key_id() {
		return server_key_id;
	}

	public void setServer_key_id(int server_key_id) {
		this.server_key_id = server_key_id;
	}

	public int getRemind_quarter() {
		return remind_quarter;
	}

	public void setRemind_quarter(int remind_quarter) {
		this.remind_quarter = remind_quarter;
	}

	public int getClient_status() {
		return client_status;
	}

	public void setClient_status(int client_status) {
		this.client_status = client_status;
	}

	public int getRemind_type() {
		return remind_type;
	}

	public void setRemind_type(int remind_type) {
		this.remind_type = remind_type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	/**
	 * Gson writes every instance field into one JSON object; static constants such as TAG and the
	 * status codes are left out.
	 */
	@Override
	public String toString() {
		Gson gosn = new Gson();
		return gosn.toJson(this).toString();
	}

	@Override
	public boolean equals(Object o) {
		// Compares by id alone; null or an object of another class is not equal.
		if (!(o instanceof Tip)) {
			return false;
		}
		Tip t = (Tip) o;
		return this.getId() == t.getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}

	/**
	 * Gives the moment an alarm should fire: remind_date at the quarter-hour slot in
	 * remind_quarter, moved earlier by ahead_time minutes, or -1 if that moment is already past.
	 */
	public static long getTipTime(Tip mTip) {
		Calendar c = Calendar.getInstance();

		String date = mTip.getRemind_date();
		// setTime takes the whole parsed date, and only hour and minute are overwritten below, so
		// seconds and milliseconds keep their parsed values; the default time zone applies.
		c.setTime(StringUtils.toDate2(date));
		// remind_quarter 为一天中的第几刻（每刻15分钟）
		int time = mTip.getRemind_quarter();
		// Four slots per hour: for 37, hour is 37/4 = 9 and the remainder 1 gives 15 minutes, so
		// 09:15.
		int hour = time / 4;
		int temp = time % 4;
		int minite = temp * 15;
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minite);
		int ahead_minite = 0;
		// A null, empty or non-numeric ahead_time throws NumberFormatException, which is printed
		// and leaves the lead at 0.
		try {
			ahead_minite = Integer.parseInt(mTip.getAhead_time());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The 60L forces long arithmetic for the millisecond product; a lead of 30 minutes gives
		// 1,800,000 ms, so a 09:15 tip fires at 08:45.
		long ahead_million = ahead_minite * 60L * 1000;
		long remind_time = c.getTimeInMillis();
		long real_time = remind_time - ahead_million;
		// Any result earlier than the current clock, even by one millisecond, becomes -1.
		if (real_time < System.currentTimeMillis()) {
			real_time = -1;
		}
		return real_time;
	}

	/**
	 * Same as getTipTime, except that remind_quarter is read as minutes since midnight rather than
	 * as 15-minute slots.
	 */
	public static long getTipTimeReal(Tip mTip) {
		Calendar c = Calendar.getInstance();

		String date = mTip.getRemind_date();
		c.setTime(StringUtils.toDate2(date));
		// remind_quarter 为一天中的分钟数
		int time = mTip.getRemind_quarter();
		// For 555, hour is 555/60 = 9 and minute is 555%60 = 15, so 09:15. The default lenient
		// Calendar rolls an hour of 24 or more into the next day.
		int hour = time / 60;
		int minite = time % 60;
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minite);
		int ahead_minite = 0;
		try {
			ahead_minite = Integer.parseInt(mTip.getAhead_time());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long ahead_million = ahead_minite * 60L * 1000;
		long remind_time = c.getTimeInMillis();
		long real_time = remind_time - ahead_million;
		if (real_time < System.currentTimeMillis()) {
			real_time = -1;
		}
		return real_time;
	}

	/**
	 * Reads remind_quarter as minutes, like getTipTimeReal, but returns the reminder moment
	 * itself: no lead is subtracted, and a past moment is returned as it is rather than as -1.
	 */
	public static long getEventTime(Tip mTip) {
		Calendar c = Calendar.getInstance();

		String date = mTip.getRemind_date();
		c.setTime(StringUtils.toDate2(date));
		int time = mTip.getRemind_quarter();
		int hour = time / 60;
		int minite = time % 60;
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minite);
		int ahead_minite = 0;
		try {
			ahead_minite = Integer.parseInt(mTip.getAhead_time());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		long ahead_million = ahead_minite * 60 * 1000;
		return c.getTimeInMillis();
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

}
