/*
 * Bean holding one invite rule, as found in InviteModel's contents.
 */
package com.ixrodex.incent.model;

/**
 * One invite rule's text.
 */
public class InviteRule extends BaseResponseModel {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
