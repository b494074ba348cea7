/*
 * Ticket subtype that adds paging state: a current index, a total and a record count, all plain
 * ints that are 0 until set.
 */
package com.qualavex.hhpartner.h;

import app.booking.Booking;
import app.booking.Ticket;

public class PageCounter extends Ticket {

	private int index;
	private int total;
	private int count;

	/**
	 * Passes both arguments straight to the Ticket constructor; the paging fields are not set
	 * here.
	 */
	public PageCounter(Booking book, int tickNumber) {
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
