package app.booking;

public class Fare {
    private double amount;
    private int id;

    /**
     * An int argument sets id and leaves amount at 0.0. For example, new Fare(5) picks this
     * overload.
     */
    public Fare(int id) {
        this.id = id;
    }

    public double getAmount() {
        return this.amount;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Sets amount and leaves id at 0.
     */
    public Fare(double rate) {
        this.amount = rate;
    }
}
