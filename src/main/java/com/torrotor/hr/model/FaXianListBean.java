package com.torrotor.hr.model;

import java.util.List;

/**
 * One page of listings plus its paging info.
 */
public class FaXianListBean {
	/**
	 * More pages remain only while page_total is greater than page_no.
	 */
	private PageInfo pageinfo;
	private List<FaXianBean> list;

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public List<FaXianBean> getList() {
		return list;
	}
}
