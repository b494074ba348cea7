/*
 * Mutable route description: id, label, origin and destination places, legs, an Allotment and
 * active and flagged flags. Every field is set through a setter, and id can also come from a
 * constructor.
 */
package app.booking;

public class Route {
    private Allotment allotment;
    private boolean active;
    private Place destination;
    private boolean flagged;
    private int id;
    private Leg[] legs;
    private String label;
    private Place origin;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Accepts and discards the value; nothing in Route changes.
     */
    public void setSpare(int spare) {
    }

    public String getLabel() {
        return this.label;
    }

    public Place getOrigin() {
        return this.origin;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    public Leg[] getLegs() {
        return this.legs;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isActive() {
        return this.active;
    }

    public Route(int id) {
        this.id = id;
    }

    public Route() {
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public Place getDestination() {
        return this.destination;
    }

    /**
     * Null until setAllotment runs, because neither constructor sets it, so
     * getAllotment().getQuota() throws on a fresh Route.
     */
    public Allotment getAllotment() {
        return this.allotment;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAllotment(Allotment allotment) {
        this.allotment = allotment;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getLegs.
     */
    public void setLegs(Leg[] legs) {
        this.legs = legs;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
