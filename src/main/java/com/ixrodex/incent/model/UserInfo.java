/*
 * Bean for the user's profile as the server sends it. gender and email_bind are coded ints, so
 * screens map them to text rather than show the numbers.
 */
package com.ixrodex.incent.model;

/**
 * The user's profile. gender is 0 unset, 1 male, 2 female; email_bind is 1 once the email is bound.
 */
public class UserInfo extends BaseResponseModel {
	private String id;
	private String email;
	/**
	 * Compare with 1; any other value, including an answer that leaves it out and so gives 0,
	 * means not bound.
	 */
	private int email_bind;
	private String nickname;
	private int gender;
	private String country_code;
	private long created_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEmail_bind() {
		return email_bind;
	}

	public void setEmail_bind(int email_bind) {
		this.email_bind = email_bind;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
}
