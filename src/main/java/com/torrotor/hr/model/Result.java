package com.torrotor.hr.model;

import com.google.gson.JsonObject;

/**
 * Response envelope: status 0 means success; data holds BIZDATA or ERROR (see Data).
 */
public class Result {
	private int status;
	/**
	 * data is kept as raw JSON so each caller can parse BIZDATA into its own type.
	 */
	private JsonObject data;

	public int getStatus() {
		return status;
	}

	public JsonObject getData() {
		return data;
	}
}
