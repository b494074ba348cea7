/*
 * One stop of a route: a Place plus its sequence number, both set only through setters.
 */
package app.booking;

public class Leg {
    private Place place;
    private int sequence;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return this.sequence;
    }

    public Place getPlace() {
        return this.place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }
}
