package com.torrotor.hr.model;

/**
 * Public fields mirror the JSON keys listed below, so renaming a field changes how it maps to
 * JSON.
 */
public class MObjectDetails extends Base {
	/**
	 * id : 14
	 * family_id : 2
	 * name : asdfsaf
	 * display_name : profession_name
	 * description : profession_description
	 * category_id : 1
	 * buy_date : 2015-09-23 01:00:00
	 * warranty_date : 2015-09-29 01:00:00
	 * expire_date : 2015-09-29 01:00:00
	 * price : 20.44
	 * is_alert : 1
	 * warranty_time : 20151021
	 * status : 使用状态，0：启用，1：停用
	 * type : 类型，0服务器来的（本地没有的），1：本地添加的，2：服务器来的（本地数据库有的）
	 * img_ids
	 * audio_id
	 * position_id
	 * depend_id
	 * visible_flag
	 * owner_flag
	 * add_user_id
	 * add_time
	 * modify_user_id
	 * update_time
	 * deleted
	 * position_name
	 * category_name
	 * band
	 */
	public int family_id;
	/**
	 * Explicitly starts at 0, which the Diary and Tip fields of the same name treat as "own
	 * record".
	 */
	public int owner_flag = 0;
	public String category_name;
	public String position_name;
	public String band;
	public String owner_user;
	public String visible_user;
	public int status;
	/**
	 * Values 0, 1 and 2 as described above; 0 and 2 both come from the server and differ only in
	 * whether a local row exists.
	 */
	public int type;
	public int depend_id;
	public int position_id;
	public int modify_user_id;
	public String name;
	public int category_id;
	public int deleted;
	public String add_time;
	public String update_time;
	public int add_user_id;
	public int id;
	public String description;
	public String buy_date;
	public String warranty_date;
	public String warranty_time;
	public String expire_date;
	public int is_alert;
	public int visible_flag;
	public int audio_id;
	public String img_ids;
	public String display_name;
	/**
	 * Stored as double, so prices such as 20.44 are not exact.
	 */
	public double price;
}
