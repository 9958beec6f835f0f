/*
 * Holds a points summary: a task count, the current, total and today-earned coins, a currency
 * symbol, an approximate-value string and a double rate. Each member is a plain get/set pair with
 * no derived values.
 */
package com.ixrodex.incent.model;

public class PointModel extends BaseResponseModel{
	private int task;

	public int getTask() {
		return task;
	}

	public void setTask(int task) {
		this.task = task;
	}

	public String getCurrency_symbol() {
		return currency_symbol;
	}

	public void setCurrency_symbol(String currency_symbol) {
		this.currency_symbol = currency_symbol;
	}

	public String getApproximately() {
		return approximately;
	}

	public void setApproximately(String approximately) {
		this.approximately = approximately;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getTotal_coin() {
		return total_coin;
	}

	public void setTotal_coin(int total_coin) {
		this.total_coin = total_coin;
	}

	public int getToday_earn_coin() {
		return today_earn_coin;
	}

	public void setToday_earn_coin(int today_earn_coin) {
		this.today_earn_coin = today_earn_coin;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	private String currency_symbol;

	/**
	 * The approximate value is kept as a string, so it is returned exactly as set.
	 */
	private String approximately;
	private int coin;
	private int total_coin;
	private int today_earn_coin;
	/**
	 * The rate is the only floating-point field here; the coin counts are all ints.
	 */
	private double rate;

}
