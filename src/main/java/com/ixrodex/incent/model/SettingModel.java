/*
 * Holds settings values: a string id, a new flag, a long timestamp, a request interval and limit,
 * and an online interval. Each member is a plain get/set pair with no checks.
 */
package com.ixrodex.incent.model;

public class SettingModel extends BaseResponseModel {
	private int request_interval;

	public int getRequest_interval() {
		return request_interval;
	}

	public void setRequest_interval(int request_interval) {
		this.request_interval = request_interval;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The getter for is_new is named is_new() rather than following the usual isX or getX pattern.
	 */
	public boolean is_new() {
		return is_new;
	}

	public void setIs_new(boolean is_new) {
		this.is_new = is_new;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getRequest_limit() {
		return request_limit;
	}

	public void setRequest_limit(int request_limit) {
		this.request_limit = request_limit;
	}

	public int getOnline_interval() {
		return online_interval;
	}

	public void setOnline_interval(int online_interval) {
		this.online_interval = online_interval;
	}

	/**
	 * The id here is a String, unlike the int counters beside it.
	 */
	private String id;
	private boolean is_new;
	private long timestamp;
	private int request_limit;
	private int online_interval;
}
