package app.booking;

/**
 * Holds the id of a booking's rate.
 */
public class Surcharge {
    private int id;

    public Surcharge(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
