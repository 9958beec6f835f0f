/*
 * Bean for the answer to a point exchange, holding the points left afterwards.
 */
package com.ixrodex.incent.model;

/**
 * The answer to an exchange: the points that remain.
 */
public class PointExchangeResult extends BaseResponseModel {
	private int remain;

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}
}
