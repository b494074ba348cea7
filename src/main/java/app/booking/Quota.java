/*
 * Keeps only the limit; id, label and detail are dropped.
 */
package app.booking;

public class Quota {
    private int limit;

    public Quota(int id, int limit, String label, String detail) {
        this.limit = limit;
    }

    public int getLimit() {
        return this.limit;
    }
}
