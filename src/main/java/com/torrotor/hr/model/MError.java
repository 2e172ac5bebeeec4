/*
 * Carries a server error code and its message; only the message has a setter, so the text shown to
 * the user can be replaced while the code stays as received.
 */
package com.torrotor.hr.model;

/**
 * Server error from data.ERROR; error_code "000001" means not logged in.
 */
public class MError {
	private String error_code;
	private String error_info;

	public String getError_code() {
		return error_code;
	}

	public String getError_info() {
		return error_info;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	@Override
	public String toString() {
		return "MError [error_code=" + error_code + ", error_info=" + error_info + "]";
	}
}
