/*
 * Serializable holder for one fare or flight result: prices, passenger counts, flight attributes,
 * departure and return dates, and a nested RouteDetails. The two date setters parse text into Date
 * fields, and the two text getters format those dates back as month/day/year. Every other member
 * reads or writes a field as given, with no checks or conversions.
 */
package com.qualavex.hhpartner.h;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookingRecord implements Serializable {
	/**
	 * Every field except details is a boxed type that stays null until its setter runs, so a
	 * caller that unboxes a getter result must check for null first.
	 */
	private Boolean roundTrip;

	private Double price;
	private Double fee;
	private Double tax;
	private Double discount;
	private Double minPrice;

	private Integer adults;
	private Integer children;

	private Integer baggage;
	private Integer startHour;
	private Integer endHour;
	private Integer duration;
	private Integer stops;
	private Integer flightNo;
	private Integer code;
	private Integer maxBags;
	private Integer rating;

	private Boolean soldOut;

	private Date departureDate;
	private Date returnDate;

	/**
	 * Starts as an empty RouteDetails, so getDetails is non-null unless setDetails(null) is
	 * called. RouteDetails is itself Serializable, which serializing this record requires.
	 */
	private RouteDetails details = new RouteDetails();

	/**
	 * The pattern takes single- or double-digit time parts, so "T9:5:0" parses the same as
	 * "T09:05:00", in the default time zone. Null input, or text that fails to parse, leaves the
	 * previous returnDate in place. A parse failure only prints a stack trace.
	 */
	public void setReturnDate(String dateString) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s");
		if (dateString != null) {
			try {
				returnDate = format.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same parsing rules as setReturnDate, and null or unparseable text leaves
	 * departureDate unchanged.
	 */
	public void setDepartureDate(String dateString) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s");
		if (dateString != null) {
			try {
				departureDate = format.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public void setEndHour(Integer endHour) {
		this.endHour = endHour;
	}

	public void setStops(Integer stops) {
		this.stops = stops;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setBaggage(Integer baggage) {
		this.baggage = baggage;
	}

	public void setStartHour(Integer startHour) {
		this.startHour = startHour;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setChildren(Integer children) {
		this.children = children;
	}

	public void setAdults(Integer adults) {
		this.adults = adults;
	}

	/**
	 * Requires an earlier successful setReturnDate, because formatting a null Date throws. The
	 * output uses the default time zone as MM/dd/yyyy, with zero padding.
	 */
	public String getReturnDateText() {
		return new SimpleDateFormat("MM/dd/yyyy").format(returnDate);
	}

	public Integer getCode() {
		return code;
	}

	public Double getDiscount() {
		return discount;
	}

	public Boolean isRoundTrip() {
		return roundTrip;
	}

	/**
	 * Requires an earlier successful setDepartureDate, because departureDate stays null until
	 * then.
	 */
	public String getDepartureDateText() {
		return new SimpleDateFormat("MM/dd/yyyy").format(departureDate);
	}

	public Double getTax() {
		return tax;
	}

	public RouteDetails getDetails() {
		return details;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getChildren() {
		return children;
	}

	public Integer getAdults() {
		return adults;
	}

	public Integer getFlightNo() {
		return flightNo;
	}

	public Integer getEndHour() {
		return endHour;
	}

	public Integer getStops() {
		return stops;
	}

	public Integer getMaxBags() {
		return maxBags;
	}

	public Integer getBaggage() {
		return baggage;
	}

	public Integer getStartHour() {
		return startHour;
	}

	public Integer getDuration() {
		return duration;
	}

	public Double getMinPrice() {
		return minPrice;
	}

	public Boolean isSoldOut() {
		return soldOut;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public void setTax(Double tax) {
		this.tax = tax;
	}

	public void setMaxBags(Integer maxBags) {
		this.maxBags = maxBags;
	}

	public void setDetails(RouteDetails details) {
		this.details = details;
	}

	public void setRoundTrip(Boolean roundTrip) {
		this.roundTrip = roundTrip;
	}

	public Double getFee() {
		return fee;
	}

	public void setFlightNo(Integer flightNo) {
		this.flightNo = flightNo;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public void setMinPrice(Double minPrice) {
		this.minPrice = minPrice;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public Integer getRating() {
		return rating;
	}

	public void setSoldOut(Boolean soldOut) {
		this.soldOut = soldOut;
	}
}
