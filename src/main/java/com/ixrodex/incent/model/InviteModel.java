/*
 * One bean shared by several invite answers, so each answer fills only the fields it has and the
 * rest stay null or 0. url and copy_write give the link and share text, bind_code the bound code
 * and contents the rules, while count, coin and usd give the invite stats.
 */
package com.ixrodex.incent.model;

import java.util.List;

/**
 * Invite answers: the user's link and share text, the bound code, the rules, and the invite stats.
 */
public class InviteModel extends BaseResponseModel {
	private String url;
	private String copy_write;
	private String bind_code;
	private List<InviteRule> contents;
	private int count;
	private int coin;
	/**
	 * A double holds the amount, so it may need rounding before it is shown.
	 */
	private double usd;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCopy_write() {
		return copy_write;
	}

	public void setCopy_write(String copy_write) {
		this.copy_write = copy_write;
	}

	public String getBind_code() {
		return bind_code;
	}

	public void setBind_code(String bind_code) {
		this.bind_code = bind_code;
	}

	public List<InviteRule> getContents() {
		return contents;
	}

	public void setContents(List<InviteRule> contents) {
		this.contents = contents;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public double getUsd() {
		return usd;
	}

	public void setUsd(double usd) {
		this.usd = usd;
	}
}
