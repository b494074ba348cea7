/*
 * Mutable leg of a trip: id, origin and destination places, legs, a seat count and refundable and
 * flagged flags. The seat count is read and written as count through getCount, setCount and the
 * four-argument constructor. Subclasses such as DatedSegment reach these private fields only
 * through those accessors.
 */
package app.booking;

public class Segment {
    private Place destination;
    private boolean flagged;
    private int id;
    private Leg[] legs;
    private Place origin;
    private int seats;
    private boolean refundable;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public Place getDestination() {
        return this.destination;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setLegs(Leg[] legs) {
        this.legs = legs;
    }

    public void setCount(int count) {
        this.seats = count;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public Place getOrigin() {
        return this.origin;
    }

    public int getCount() {
        return this.seats;
    }

    public Segment() {
    }

    public Leg[] getLegs() {
        return this.legs;
    }

    public Segment(int id, int count, Place origin, Place destination) {
        this.id = id;
        this.seats = count;
        this.origin = origin;
        this.destination = destination;
    }

    public boolean isRefundable() {
        return this.refundable;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Sets only id; places and legs stay null until their setters run.
     */
    public Segment(int id) {
        this.id = id;
    }
}
