/*
 * Holds one task as a serializable record: ids, title and text, counts, several long timestamps,
 * links, country codes, a point value and two lists of step details. makeTask copies part of this
 * state into a fresh IncentTask. Equality and hashing depend on task_id alone, so two instances
 * with the same id compare equal even if every other field differs. Most other members are plain
 * get/set pairs over the fields.
 */
package com.ixrodex.incent.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the base model raw, so the inherited list and tag are untyped here.
 */
public class IncentMineTask extends BaseResponseModel implements Serializable {
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	private String package_id;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	private boolean isOpen;

	private String task_id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTask_remain() {
		return task_remain;
	}

	public void setTask_remain(int task_remain) {
		this.task_remain = task_remain;
	}

	public int getTask_total() {
		return task_total;
	}

	public void setTask_total(int task_total) {
		this.task_total = task_total;
	}

	private String title;
	private String description;
	private int task_remain;
	private int task_total;

	public long getEnded_at() {
		return ended_at;
	}

	public void setEnded_at(long ended_at) {
		this.ended_at = ended_at;
	}

	private long ended_at;
	private long step_ended_at;
	private long completed_at;
	private int type;

	public long getStep_ended_at() {
		return step_ended_at;
	}

	public void setStep_ended_at(long step_ended_at) {
		this.step_ended_at = step_ended_at;
	}

	public long getCompleted_at() {
		return completed_at;
	}

	public void setCompleted_at(long completed_at) {
		this.completed_at = completed_at;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	private String preview_url;
	private String icon;

	public String[] getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String[] country_code) {
		this.country_code = country_code;
	}

	private String[] country_code;

	public String getIcon() {
        return icon != null && icon.startsWith("http") ? icon : null;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	private String click_url;

	private int guide_task;


	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	private int point;


	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	private List<TaskStepDetail> step_detail;

	public List<TaskStepDetail> getStep_detail() {
		return step_detail;
	}

	public void setStep_detail(List<TaskStepDetail> step_detail) {
		this.step_detail = step_detail;
	}

	public List<TaskStepDetail> getStep_detail_not() {
		return step_detail_not;
	}

	public void setStep_detail_not(List<TaskStepDetail> step_detail_not) {
		this.step_detail_not = step_detail_not;
	}

	private List<TaskStepDetail> step_detail_not;


	public int getGuide_task() {
		return guide_task;
	}

	public void setGuide_task(int guide_task) {
		this.guide_task = guide_task;
	}

	/**
	 * Copies the link, title, icon, text, package id, point, steps, task id, counts, type and
	 * guide flag; isOpen, the three timestamps, preview_url, country_code and step_detail_not are
	 * left at the new object's defaults.
	 */
	public IncentTask makeTask() {
		IncentTask newTask = new IncentTask();
		newTask.setClick_url(getClick_url());
		newTask.setTitle(getTitle());
		// Goes through getIcon, so a stored icon that does not start with "http" reaches the new
		// task as null.
		newTask.setIcon(getIcon());
		newTask.setDescription(getDescription());
		newTask.setPackage_id(getPackage_id());
		newTask.setPoint(getPoint());
		// The new task gets its own list, so adding or removing steps there leaves this task's
		// list unchanged, though both lists hold the same TaskStepDetail objects.
		List<TaskStepDetail> stepDetails = new ArrayList<>();
		// Throws NullPointerException when step_detail was never set, because addAll needs a
		// non-null collection.
		stepDetails.addAll(getStep_detail());
		newTask.setStep_detail(stepDetails);
		newTask.setTask_id(getTask_id());
		newTask.setTask_remain(getTask_remain());
		newTask.setTask_total(getTask_total());
		newTask.setType(getType());
		newTask.setGuide_task(getGuide_task());
		return newTask;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof IncentMineTask)) {
			// BaseResponseModel does not override equals, so this falls through to Object identity
			// and is false for any other type.
			return super.equals(obj);
		}
		String objTaskId = ((IncentMineTask) obj).getTask_id();
		// Compares ids with this task's id as receiver, so a null id on this side throws
		// NullPointerException, while a null id on the other side just gives false.
		return getTask_id().equals(objTaskId);
	}

	/** From task_id alone, as equals is. */
	@Override
	public int hashCode() {
		return getTask_id() == null ? 0 : getTask_id().hashCode();
	}
}
