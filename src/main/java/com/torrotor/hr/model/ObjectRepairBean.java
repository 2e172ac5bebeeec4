/*
 * Pairs a PageInfo with a list of ObjectRepairDetailBean entries; both are null until their
 * setters are called.
 */
package com.torrotor.hr.model;

import java.util.List;

public class ObjectRepairBean {
	private PageInfo pageinfo;
	private List<ObjectRepairDetailBean> list;

	public PageInfo getPageInfo() {
		return pageinfo;
	}

	public void setPageInfo(PageInfo pageinfo) {
		this.pageinfo = pageinfo;
	}

	public List<ObjectRepairDetailBean> getList() {
		return list;
	}

	public void setList(List<ObjectRepairDetailBean> list) {
		this.list = list;
	}
}
