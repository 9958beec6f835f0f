/*
 * Generic bean for one page of a list answer, adding list fields to those of BaseResponseModel.
 * contents holds the page's items while current, per_page and total describe the paging; coin and
 * time are totals for the whole list, and title with items serves grouped lists. The field names
 * are in the answer's snake_case style, so renaming one would stop it from matching the answer.
 */
package com.ixrodex.incent.model;

import java.util.List;

/**
 * One page of a list answer: contents with the paging (current, per_page, total), the totals
 * (coin, time) and, for grouped lists, a title over its items.
 */
public class BaseListModel <T> extends BaseResponseModel<T> {
	private List<T> contents;
	private int current;
	private int per_page;
	/**
	 * Counts across all pages, unlike contents, which holds only this page's items.
	 */
	private int total;
	private int coin;
	private long time;
	private String title;
	private List<T> items;

	public List<T> getContents() {
		return contents;
	}

	public void setContents(List<T> contents) {
		this.contents = contents;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getPer_page() {
		return per_page;
	}

	public void setPer_page(int per_page) {
		this.per_page = per_page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
