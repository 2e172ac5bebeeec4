/*
 * Read-only hit of id, name, band and price; price stays a String as received, not a number.
 */
package com.torrotor.hr.model;

/**
 * One goods search hit.
 */
public class ObjectSearchBean {
	private int id;
	private String name;
	private String band;
	private String price;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBand() {
		return band;
	}

	public String getPrice() {
		return price;
	}
}
