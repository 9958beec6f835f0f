/*
 * Bean for one step of a task, carried in IncentTask's step_detail list and shared by reference
 * with the IncentMineTask copy. status is a string code, so compare it with equals, not ==. It
 * implements Serializable so a task can travel in an Intent. Under Java's rules, fields of a
 * superclass that is not Serializable are not written and come back with the no-arg constructor's
 * values.
 */
package com.ixrodex.incent.model;

import java.io.Serializable;

/**
 * One step of a task. status is the server's status code as a string, type the kind of step.
 */
public class TaskStepDetail extends BaseResponseModel implements Serializable {
	private String id;
	private int type;
	private String status;
	private int point;
	private String content;
	private String url;
	private String img_url;
	private String account;
	private String password;
	private int day;
	/**
	 * accepted_at, time_limit and rewarded_at are raw longs as sent; nothing here computes a
	 * deadline from them.
	 */
	private long accepted_at;
	private long time_limit;
	private long rewarded_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public long getAccepted_at() {
		return accepted_at;
	}

	public void setAccepted_at(long accepted_at) {
		this.accepted_at = accepted_at;
	}

	public long getTime_limit() {
		return time_limit;
	}

	public void setTime_limit(long time_limit) {
		this.time_limit = time_limit;
	}

	public long getRewarded_at() {
		return rewarded_at;
	}

	public void setRewarded_at(long rewarded_at) {
		this.rewarded_at = rewarded_at;
	}
}
