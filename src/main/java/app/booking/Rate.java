package app.booking;

/**
 * The constructor keeps rate and taxAmount in separate fields alongside the id.
 */
public class Rate {
    private double amount;
    private int id;
    private double tax;

    public Rate(int id, double rate, double taxAmount) {
        this.id = id;
        this.amount = rate;
        this.tax = taxAmount;
    }

    public int getId() {
        return this.id;
    }

    public double getAmount() {
        return this.tax;
    }

    public double getTax() {
        return this.amount;
    }
}
