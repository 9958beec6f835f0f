/*
 * Bean for one row of the invited-friends list. id and nickname identify the friend, coin holds
 * the friend's points and reward what the user earned from the invite.
 */
package com.ixrodex.incent.model;

/**
 * One invited friend: who, when joined (seconds), the friend's points and the reward to the user.
 */
public class InviteRecordModel extends BaseResponseModel {
	private String id;
	private String nickname;
	/**
	 * Seconds, so multiply by 1000 before building a Date or comparing with
	 * System.currentTimeMillis.
	 */
	private long joined_at;
	private int coin;
	private int reward;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getJoined_at() {
		return joined_at;
	}

	public void setJoined_at(long joined_at) {
		this.joined_at = joined_at;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}
}
