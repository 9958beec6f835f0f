package com.ixrodex.incent.model;

/**
 * The version check's answer. isNew is non-zero when a newer version can be had.
 */
public class VersionModel extends BaseResponseModel {
	private int isNew;

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
