/*
 * Quote of a rate over a number of days, linked to a new TripSummary that holds only the given id.
 */
package app.booking;

public class Quote {
    private int days;
    private double rate;
    private TripSummary summary;

    public Quote(int id, double rate, int days) {
        this.rate = rate;
        this.summary = new TripSummary(id);
        this.days = days;
    }

    public TripSummary getSummary() {
        return this.summary;
    }

    public double getRate() {
        return this.rate;
    }

    public int getDays() {
        return this.days;
    }
}
