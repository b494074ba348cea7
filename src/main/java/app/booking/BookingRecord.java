package app.booking;

/**
 * A booking entry holding id, booking, fare and discount.
 */
public class BookingRecord {
    private Booking booking;
    private Discount discount;
    private Fare fare;
    private int id;

    /**
     * Only the Booking id comes from bookingId. The Capacity and Surcharge built here are not
     * kept, so timeId and rateId have no effect.
     */
    public BookingRecord(int id, int bookingId, int driverId, int priceId, int timeId, int rateId) {
        this.id = id;
        new Capacity(timeId);
        this.booking = new Booking(bookingId);
        this.fare = new Fare(priceId);
        this.discount = new Discount(driverId);
        new Surcharge(rateId);
    }

    public Discount getDiscount() {
        return this.discount;
    }

    public int getId() {
        return this.id;
    }

    public Fare getFare() {
        return this.fare;
    }

    public Booking getBooking() {
        return this.booking;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * capacity and surcharge are accepted but not stored.
     */
    public BookingRecord(Booking booking, Discount discount, Capacity capacity, Fare fare, Surcharge surcharge) {
        this.booking = booking;
        this.discount = discount;
        this.fare = fare;
    }
}
