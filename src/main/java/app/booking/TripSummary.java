/*
 * Groups a Segment, Discount, Capacity, Fare and Surcharge in the same way Trip does for a Route.
 * The six-int constructor makes each part from its own id, and the five-argument one stores given
 * parts and leaves id at 0. The int-only constructor leaves every part null.
 */
package app.booking;

public class TripSummary {
    private Capacity capacity;
    private Discount discount;
    private Fare fare;
    private int id;
    private Segment segment;
    private Surcharge surcharge;

    public TripSummary() {
    }

    public Capacity getCapacity() {
        return this.capacity;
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

    public Surcharge getSurcharge() {
        return this.surcharge;
    }

    public Segment getSegment() {
        return this.segment;
    }

    public TripSummary(int id) {
        this.id = id;
    }

    public TripSummary(int id, int reservationId, int driverId, int priceId, int timeId, int rateId) {
        this.id = id;
        this.capacity = new Capacity(timeId);
        // Segment(int) sets only the segment id, so origin, destination and seat count stay empty.
        this.segment = new Segment(reservationId);
        // priceId becomes the fare's id; amount stays 0.0.
        this.fare = new Fare(priceId);
        this.discount = new Discount(driverId);
        this.surcharge = new Surcharge(rateId);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    /**
     * Ignores its argument; no field changes.
     */
    public void setSpare(int spare) {
    }

    public TripSummary(Segment segment, Discount discount, Capacity capacity, Fare fare, Surcharge surcharge) {
        this.segment = segment;
        this.discount = discount;
        this.capacity = capacity;
        this.fare = fare;
        this.surcharge = surcharge;
    }
}
