/*
 * Holds a single integer file_id with a getter and setter.
 */
package com.torrotor.hr.model;

public class MFileBean {
	private int file_id;

	public int getFile_id() {
		return file_id;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}
}
