/*
 * Holds four nullable Integer bounds, an outer min/max and an inner start/end. No ordering between
 * them is checked.
 */
package com.qualavex.hhpartner.h;

public class RangeBounds {

	private Integer min;
	private Integer max;
	private Integer start;
	private Integer end;

	/**
	 * Leaves all four bounds null.
	 */
	public RangeBounds() {
	}

	public Integer getStart() {
		return start;
	}

	public Integer getEnd() {
		return end;
	}

	public Integer getMin() {
		return min;
	}

	public Integer getMax() {
		return max;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public void setEnd(Integer end) {
		this.end = end;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public void setMax(Integer max) {
		this.max = max;
	}
}
