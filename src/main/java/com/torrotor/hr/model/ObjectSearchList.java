/*
 * Wraps the hit list alone, with no PageInfo, so search results are not paged.
 */
package com.torrotor.hr.model;

import java.util.List;

/**
 * The goods search result.
 */
public class ObjectSearchList {
	private List<ObjectSearchBean> list;

	public List<ObjectSearchBean> getList() {
		return list;
	}
}
