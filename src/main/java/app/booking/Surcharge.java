package app.booking;

/**
 * amount is a whole number; there are no fractional units.
 */
public class Surcharge {
    private int amount;

    public Surcharge(int surchargeAmount) {
        this.amount = surchargeAmount;
    }

    public int getId() {
        return this.amount;
    }
}
