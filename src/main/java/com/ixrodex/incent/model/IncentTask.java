/*
 * Bean for a task of the task list as the server describes it: ids, texts, icon and click URL,
 * allowed country codes, point value, counts, timing fields and its steps. makeMineTask builds the
 * user's own copy as a new IncentMineTask, which the caller then owns. The copy is shallow in
 * parts: the step list is new but holds the same step objects, and the country code array is
 * shared. The timing fields timed and started_at are not carried over.
 */
package com.ixrodex.incent.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of the task list. makeMineTask gives the user's own copy of it.
 */
public class IncentTask extends BaseResponseModel {
	private String task_id;
	private String package_id;
	private String title;
	private String description;
	private String icon;
	private String click_url;
	private String[] country_code;
	private int type;
	private int point;
	private int task_remain;
	private int task_total;
	private int timed;
	private long started_at;
	private int guide_task;
	private List<TaskStepDetail> step_detail;

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String[] getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String[] country_code) {
		this.country_code = country_code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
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

	public int getTimed() {
		return timed;
	}

	public void setTimed(int timed) {
		this.timed = timed;
	}

	public long getStarted_at() {
		return started_at;
	}

	public void setStarted_at(long started_at) {
		this.started_at = started_at;
	}

	public int getGuide_task() {
		return guide_task;
	}

	public void setGuide_task(int guide_task) {
		this.guide_task = guide_task;
	}

	public List<TaskStepDetail> getStep_detail() {
		return step_detail;
	}

	public void setStep_detail(List<TaskStepDetail> step_detail) {
		this.step_detail = step_detail;
	}

	/**
	 * Builds an IncentMineTask from the fields that IncentMineTask.makeTask carries back.
	 */
	public IncentMineTask makeMineTask() {
		// Copies field by field through the setters; timed and started_at are left out, so the new
		// object keeps its own default values for them.
		IncentMineTask mineTask = new IncentMineTask();
		mineTask.setClick_url(getClick_url());
		mineTask.setTitle(getTitle());
		mineTask.setIcon(getIcon());
		mineTask.setDescription(getDescription());
		mineTask.setPackage_id(getPackage_id());
		mineTask.setPoint(getPoint());
		// A fresh list, so adding or removing steps on the mine task does not change this task's
		// list, while the TaskStepDetail objects inside are shared. A null step_detail becomes an
		// empty list, so the copy never holds null there.
		List<TaskStepDetail> stepDetails = new ArrayList<>();
		if (getStep_detail() != null) {
			stepDetails.addAll(getStep_detail());
		}
		mineTask.setStep_detail(stepDetails);
		mineTask.setTask_id(getTask_id());
		mineTask.setTask_remain(getTask_remain());
		mineTask.setTask_total(getTask_total());
		mineTask.setType(getType());
		mineTask.setGuide_task(getGuide_task());
		// The same array reference is passed, so changing an element through either object changes
		// both.
		mineTask.setCountry_code(getCountry_code());
		return mineTask;
	}
}
