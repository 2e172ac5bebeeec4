package com.torrotor.hr.model;

import java.util.List;

/**
 * One page of chat messages plus its paging info.
 */
public class FaXianReplyList {
	/**
	 * The paging rule is the same as for listings: more pages remain while page_total exceeds
	 * page_no.
	 */
	private PageInfo pageinfo;
	private List<FaXianReplyBean> list;

	public PageInfo getPageinfo() {
		return pageinfo;
	}

	public List<FaXianReplyBean> getList() {
		return list;
	}
}
