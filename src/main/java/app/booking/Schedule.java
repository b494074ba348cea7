/*
 * Holds a TripSummary, or a booking id with status and an optional timestamp; which fields are
 * filled depends on the constructor used. Status can later change through either of its two
 * setters, and date through setDate.
 */
package app.booking;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A booking id and status with an optional timestamp, tied to a TripSummary.
 */
public class Schedule {
    private int status;
    private Date date;
    private String note;
    private int bookingId;
    private TripSummary summary;

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public int getBookingId() {
        return this.bookingId;
    }

    public String getNote() {
        return this.note;
    }

    public Date getDate() {
        return this.date;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Sets only the summary; bookingId and status stay 0.
     */
    public Schedule(TripSummary summary) {
        this.summary = summary;
    }

    public TripSummary getSummary() {
        return this.summary;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Has the same effect as setStatus.
     */
    public void resetStatus(int status) {
        this.status = status;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Schedule() {
    }

    public Schedule(int bookingId, int status) {
        this.bookingId = bookingId;
        this.status = status;
    }

    public Schedule(int bookingId, int status, String note) {
        this.bookingId = bookingId;
        this.status = status;
        // Single-letter H, m and s parse one or more digits, so unpadded times match; the T is a
        // literal character.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s");
        if (note != null) {
            try {
                Date dt = df.parse(note);
                String s = df.format(dt);
                System.out.println(s);
                this.date = dt;
            } catch (ParseException e) {
                // Unparsable text is only printed as a stack trace, so date stays null; the note
                // is still stored below.
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded.
            this.note = note;
        }
    }
}
