/*
 * Pairs a Booking with a ticket number, both fixed at construction since there are no setters.
 */
package app.booking;

public class Ticket {
    private Booking booking;
    private int number;

    public Ticket(Booking booking, int number) {
        this.booking = booking;
        this.number = number;
    }

    public Booking getBooking() {
        return this.booking;
    }

    public int getNumber() {
        return this.number;
    }
}
