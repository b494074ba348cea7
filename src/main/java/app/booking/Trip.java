/*
 * Ties one Route to a Discount, Capacity, Fare and Surcharge. The six-int constructor builds each
 * part from its own id through that part's one-int constructor. So the route carries only
 * reservationId, and the fare gets priceId as its id, not as an amount. The other constructor
 * stores ready-made parts.
 */
package app.booking;

public class Trip {
    private Capacity capacity;
    private Discount discount;
    private Fare fare;
    private int id;
    private Route route;
    private Surcharge surcharge;

    public Trip(int id, int reservationId, int driverId, int priceId, int timeId, int rateId) {
        this.id = id;
        this.capacity = new Capacity(timeId);
        this.route = new Route(reservationId);
        this.fare = new Fare(priceId);
        this.discount = new Discount(driverId);
        this.surcharge = new Surcharge(rateId);
    }

    public Capacity getCapacity() {
        return this.capacity;
    }

    public Discount getDiscount() {
        return this.discount;
    }

    public Route getRoute() {
        return this.route;
    }

    public Fare getFare() {
        return this.fare;
    }

    public Surcharge getSurcharge() {
        return this.surcharge;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the given references as they are; id stays 0 until setId runs.
     */
    public Trip(Route route, Discount discount, Capacity capacity, Fare fare, Surcharge surcharge) {
        this.route = route;
        this.discount = discount;
        this.capacity = capacity;
        this.fare = fare;
        this.surcharge = surcharge;
    }
}
