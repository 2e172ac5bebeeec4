/*
 * Pairs a picture_id string with a checked flag; ischecked starts false and picture_id starts null
 * until set.
 */
package com.torrotor.hr.model;

public class PanDuanBean {
	private boolean ischecked;
	private String picture_id;
	public String getPicture_id() {
		return picture_id;
	}
	public void setPicture_id(String picture_id) {
		this.picture_id = picture_id;
	}
	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
