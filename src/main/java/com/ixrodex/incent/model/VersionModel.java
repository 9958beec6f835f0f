/*
 * Bean for the answer to the version check, holding a flag, a version name and a download URL.
 */
package com.ixrodex.incent.model;

/**
 * The version check's answer. isNew is non-zero when a newer version can be had: version_name and
 * its download url.
 */
public class VersionModel extends BaseResponseModel {
	/**
	 * An int rather than a boolean, so test it with != 0; version_name and url matter only when it
	 * is set.
	 */
	private int isNew;
	private String version_name;
	private String url;

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
