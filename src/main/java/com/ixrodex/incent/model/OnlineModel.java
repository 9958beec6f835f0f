/*
 * Response holding one int online_interval with a plain getter and setter.
 */
package com.ixrodex.incent.model;

public class OnlineModel extends BaseResponseModel{
	private int online_interval;

	public int getOnline_interval() {
		return online_interval;
	}

	public void setOnline_interval(int online_interval) {
		this.online_interval = online_interval;
	}
}
