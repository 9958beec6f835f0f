/*
 * Holds one point history entry: the coins changed, a change type code, a long creation time, a
 * content string and two creation-time strings. Each member is a plain get/set pair, and none of
 * them converts between the numeric time and the two strings.
 */
package com.ixrodex.incent.model;

public class PointRecordModel {
	public int getChange_coin() {
		return change_coin;
	}
	public void setChange_coin(int change_coin) {
		this.change_coin = change_coin;
	}
	public int getChange_type() {
		return change_type;
	}
	public void setChange_type(int change_type) {
		this.change_type = change_type;
	}
	public long getCreated_at() {
		return created_at;
	}
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	private int change_coin;
	private int change_type;
	/**
	 * Kept as a raw long beside the two string forms below; setting one does not update the
	 * others.
	 */
	private long created_at;
	private String content;
	/**
	 * Both time strings are returned exactly as set, with no formatting applied here.
	 */
	private String created_at_timezone_full;

	public String getCreated_at_timezone_full() {
		return created_at_timezone_full;
	}
	public void setCreated_at_timezone_full(String created_at_timezone_full) {
		this.created_at_timezone_full = created_at_timezone_full;
	}
	public String getCreated_at_timezone_sample() {
		return created_at_timezone_sample;
	}
	public void setCreated_at_timezone_sample(String created_at_timezone_sample) {
		this.created_at_timezone_sample = created_at_timezone_sample;
	}
	private String created_at_timezone_sample;

}
