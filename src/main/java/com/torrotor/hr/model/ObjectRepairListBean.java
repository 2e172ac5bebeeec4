package com.torrotor.hr.model;

import java.util.List;

/**
 * One page of merchant comments plus its paging info.
 */
public class ObjectRepairListBean {
	/**
	 * More comments remain while page_total exceeds page_no.
	 */
	private PageInfo pageinfo;
	private List<ObjectRepairReplyBean> list;

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public List<ObjectRepairReplyBean> getList() {
		return list;
	}
}
