/*
 * Serializable through Base; wraps a list of XiuLiDetailBean entries, null until setList is
 * called.
 */
package com.torrotor.hr.model;

import java.util.List;

public class XiuLiListBean extends Base {
	private List<XiuLiDetailBean> list;

	public List<XiuLiDetailBean> getList() {
		return list;
	}

	public void setList(List<XiuLiDetailBean> list) {
		this.list = list;
	}
}
