/*
 * Segment that also carries a travel date and a Fare; the full constructor passes countIndex to
 * Segment, where it becomes the seat count.
 */
package app.booking;

import java.util.Date;

public class DatedSegment extends Segment {
    private Date date;
    private Fare fare;

    public DatedSegment() {
    }

    public Fare getFare() {
        return this.fare;
    }

    public Date getDate() {
        return this.date;
    }

    public DatedSegment(int id, Place origin, Place destination, Date date, Fare fare, int countIndex) {
        super(id, countIndex, origin, destination);
        this.fare = fare;
        this.date = date;
    }
}
