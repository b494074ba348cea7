package app.booking;

public class Fare {
    private double amount;
    private int count;

    /**
     * An int argument sets count and leaves amount at 0.0. For example, new Fare(5) picks this
     * overload.
     */
    public Fare(int countIndex) {
        this.count = countIndex;
    }

    public double getAmount() {
        return this.amount;
    }

    public int getId() {
        return this.count;
    }

    /**
     * Sets amount and leaves count at 0.
     */
    public Fare(double rate) {
        this.amount = rate;
    }
}
