/*
 * Read-only bean: every field has only a getter and is set when the object is filled from the
 * reply. Being Serializable lets a detail screen receive it through an Intent extra.
 */
package com.torrotor.hr.model;

import java.io.Serializable;

/**
 * A repair merchant or a donation recipient; logo is a file id served as getimg/<logo>_0.jpg.
 */
public class ObjectRepairDetailBean implements Serializable {
	private int id;
	private String name;
	private String address;
	private String introduction;
	private String tel;
	private String ment_scope;// 维修范围
	private float grade;
	private double distance;// 公里
	/**
	 * Kept as strings; ObjectsMapActivity takes coordinates as string extras and parses them with
	 * Double.parseDouble, so a value handed there must be a plain decimal number.
	 */
	private String latitude;
	private String longitude;
	private String charger_name;
	private String charger_contact;
	private String post_code;
	private String receiver_introduction;
	/**
	 * A file id, not a URL: logo 57 is served as getimg/57_0.jpg, with 0 always in the family
	 * position.
	 */
	private String logo;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getTel() {
		return tel;
	}

	public String getMent_scope() {
		return ment_scope;
	}

	public float getGrade() {
		return grade;
	}

	public double getDistance() {
		return distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCharger_name() {
		return charger_name;
	}

	public String getCharger_contact() {
		return charger_contact;
	}

	public String getPost_code() {
		return post_code;
	}

	public String getReceiver_introduction() {
		return receiver_introduction;
	}

	public String getLogo() {
		return logo;
	}
}
