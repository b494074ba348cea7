/*
 * Mutable holder for one booking: date, fare, discount, origin and destination places, legs, seat
 * count, paid and refundable flags, a note and a Product. Every field is set through a setter, and
 * id can also come from a constructor. Nothing is validated, so unset objects stay null, ints 0
 * and flags false.
 */
package app.booking;

import java.util.Date;

public class Booking {
    private Date date;
    private Discount discount;
    private Fare fare;
    private int id;
    private Leg[] legs;
    private String note;
    private boolean paid;
    private Place destination;
    private Place origin;
    private boolean refundable;
    private int seats;
    private Product product;

    public void setId(int id) {
        this.id = id;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public Discount getDiscount() {
        return this.discount;
    }

    public Place getDestination() {
        return this.destination;
    }

    public int getId() {
        return this.id;
    }

    public String getNote() {
        return this.note;
    }

    public Place getOrigin() {
        return this.origin;
    }

    public Fare getFare() {
        return this.fare;
    }

    public int getSeats() {
        return this.seats;
    }

    /**
     * Returns the stored array reference itself, so changing its elements changes this booking's
     * legs.
     */
    public Leg[] getLegs() {
        return this.legs;
    }

    public Date getDate() {
        return this.date;
    }

    public boolean isRefundable() {
        return this.refundable;
    }

    public boolean isPaid() {
        return this.paid;
    }

    /**
     * Sets only id; every other field keeps its default until a setter runs.
     */
    public Booking(int id) {
        this.id = id;
    }

    public Booking() {
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setFare(Fare fare) {
        this.fare = fare;
    }

    /**
     * Keeps the caller's array reference, not a copy.
     */
    public void setLegs(Leg[] legs) {
        this.legs = legs;
    }

    public Product getProduct() {
        return this.product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
