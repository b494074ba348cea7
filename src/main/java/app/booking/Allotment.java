/*
 * Holds only a Quota; the constructor drops its three int arguments.
 */
package app.booking;

public class Allotment {
    private Quota quota;

    public Allotment(int id, int svl, int anchor, Quota quota) {
        this.quota = quota;
    }

    public Quota getQuota() {
        return this.quota;
    }
}
