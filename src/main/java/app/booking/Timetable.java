/*
 * Holds either a BookingRecord, or a booking id and status with an optional timestamp parsed from
 * a note string. Each constructor fills only its own group of fields, and status and date can
 * change later through setters.
 */
package app.booking;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Timetable {
    private BookingRecord booking;
    private int status;
    private Date date;
    private String note;
    private int bookingId;

    public Timetable(BookingRecord booking) {
        this.booking = booking;
    }

    public BookingRecord getRecord() {
        return this.booking;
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

    public Timetable(int bookingId, int status) {
        this.bookingId = bookingId;
        this.status = status;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Timetable(int bookingId, int status, String note) {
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
                // Text that doesn't match the pattern is only printed as a stack trace, leaving
                // date null; the note is still kept below.
                e.printStackTrace();
            }
        }
        this.note = note;
    }
}
