package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * Paging state of a list result; more pages remain while page_total > page_no.
 */
public class PageInfo implements Serializable {
	/**
	 * Example: page_no 2 with page_total 5 leaves three more pages to load.
	 */
	private int page_no;
	private int page_total;

	public int getPage_no() {
		return page_no;
	}

	public int getPage_total() {
		return page_total;
	}
}
