/*
 * Server answer describing the invite campaign: a list of details, rules text, start and end
 * times, coin info and the number invited. It implements Serializable so it can travel as an
 * Intent extra. Every InviteConfigDetail in contents must be serializable too or writing the extra
 * fails. Under Java's rules, fields of a superclass that is not Serializable are not written and
 * come back with its no-arg constructor's values.
 */
package com.ixrodex.incent.model;

import java.io.Serializable;
import java.util.List;

/**
 * The invite activity's configuration, passed to InviteActivity as a Serializable extra.
 */
public class InviteConfig extends BaseResponseModel implements Serializable {
	private List<InviteConfigDetail> contents;
	private String activity_rules;
	/**
	 * Both times are kept as the strings the server sent, and nothing here parses them.
	 */
	private String start_time;
	private String end_time;
	private String invited_coin_info;
	private int invited_num;

	public List<InviteConfigDetail> getContents() {
		return contents;
	}

	public void setContents(List<InviteConfigDetail> contents) {
		this.contents = contents;
	}

	public String getActivity_rules() {
		return activity_rules;
	}

	public void setActivity_rules(String activity_rules) {
		this.activity_rules = activity_rules;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getInvited_coin_info() {
		return invited_coin_info;
	}

	public void setInvited_coin_info(String invited_coin_info) {
		this.invited_coin_info = invited_coin_info;
	}

	public int getInvited_num() {
		return invited_num;
	}

	public void setInvited_num(int invited_num) {
		this.invited_num = invited_num;
	}
}
