/*
 * Holds one category's fields plus a client-only isEnaled flag, true by default, which
 * getEnabledList uses to filter lists.
 */
package com.torrotor.hr.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectCategory implements Serializable {
    public int id;//category_id
	public int family_id;
	public String name;
	public String description;
	public int menu_flag;
	public int add_user_id;
	public String add_time;
	public int modify_user_id;
	public int deleted;
	public String update_time;


	
	
	//******************************************以下是一些自有属性
	public boolean isEnaled=true;//用来控制类别是否显示在首页界面上，true表示显示，false表示不显示
	
	
	/**
	 * 过滤列表，只取出 isEnaled 为 true 的类别
	 * @param alllist
	 * @return
	 */
	public static List<ObjectCategory> getEnabledList(List<ObjectCategory> alllist) {
		// Builds a new list and leaves alllist untouched; order is kept, an empty input gives an
		// empty list, and a null input throws NullPointerException at size().
		List<ObjectCategory> result = new ArrayList<ObjectCategory>();
		for(int i=0;i<alllist.size();i++){
			if(alllist.get(i).isEnaled){
				result.add(alllist.get(i));
			}
		}
		return result;
	}

}
