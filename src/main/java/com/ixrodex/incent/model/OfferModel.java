/*
 * Holds one offer record: a campaign id, a tracking link, a status, a count, a start time, a long
 * time value, a preview link and an app id. Each of these fields has a plain get/set pair.
 */
package com.ixrodex.incent.model;

import com.activeandroid.annotation.Table;

@Table(name = "offer")
public class OfferModel extends BaseResponseModel{
	/**
	 * The start time is stored as text, separate from the numeric time field.
	 */
	private String startTime;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getCampaign_id() {
		return campaign_id;
	}

	public void setCampaign_id(String campaign_id) {
		this.campaign_id = campaign_id;
	}

	private String campaign_id ;

	public String getTrackurl() {
		return trackurl;
	}

	public void setTrackurl(String trackurl) {
		this.trackurl = trackurl;
	}

	private String trackurl ;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private int status ;

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	private int times ;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	private long time;

	public String getPreview_url() {
		return preview_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	private String preview_url;

	public String getTrace_app_id() {
		return trace_app_id;
	}

	public void setTrace_app_id(String trace_app_id) {
		this.trace_app_id = trace_app_id;
	}

	private String trace_app_id;

	/**
	 * Has no getter or setter.
	 */
	private int id;

}
