package com.qualavex.hhpartner.h;

import app.booking.i_2;
import app.booking.j_2;

public class PageCounter extends j_2 {

	/**
	 * index, total and count start at 0 and take any int; nothing keeps index within total.
	 */
	private int index;
	private int total;
	private int count;

	public PageCounter(i_2 book, int tickNumber) {
		super(book, tickNumber);
	}

	public void setIndex(int currentPage) {
		this.index = currentPage;
	}

	public void setTotal(int totalPages) {
		this.total = totalPages;
	}

	public void setCount(int numberOfRecords) {
		this.count = numberOfRecords;
	}

	public int getTotal() {
		return total;
	}

	public int getCount() {
		return count;
	}

	public int getIndex() {
		return index;
	}
}
