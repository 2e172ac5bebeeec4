/*
 * Holds two Gson JsonObject values, BIZDATA and ERROR, each with a plain getter and setter; both
 * start null.
 */
package com.torrotor.hr.model;

import com.google.gson.JsonObject;

public class Data {
	private JsonObject BIZDATA ;
	private JsonObject ERROR;
	public JsonObject getBIZDATA() {
		return BIZDATA;
	}
	public void setBIZDATA(JsonObject bIZDATA) {
		BIZDATA = bIZDATA;
	}
	public JsonObject getERROR() {
		return ERROR;
	}
	public void setERROR(JsonObject eRROR) {
		ERROR = eRROR;
	}
	
}
