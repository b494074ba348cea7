/*
 * Holds either a Trip or a booking id with status; each constructor fills only its own group of
 * fields, and status and date can change later through setters.
 */
package app.booking;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A trip's booking id and status, plus an optional timestamp parsed from note.
 */
public class Itinerary {
    private int status;
    private Date date;
    private String note;
    private int bookingId;
    private Trip trip;

    public Itinerary(Trip trip) {
        this.trip = trip;
    }

    public Trip getTrip() {
        return this.trip;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public Itinerary(int bookingId, int status) {
        this.bookingId = bookingId;
        this.status = status;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Itinerary(int bookingId, int status, String note) {
        this.bookingId = bookingId;
        this.status = status;
        // Single-letter H, m and s parse one or more digits, so unpadded times match; the T is a
        // literal character.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s");
        // A null note skips parsing and leaves date null; the note is still stored below.
        if (note != null) {
            try {
                Date dt = df.parse(note);
                String s = df.format(dt);
                System.out.println(s);
                this.date = dt;
            } catch (ParseException e) {
                // Text that doesn't match the pattern is only printed as a stack trace, so date
                // stays null while the raw note is kept.
                e.printStackTrace();
            }
        }
        this.note = note;
    }
}
