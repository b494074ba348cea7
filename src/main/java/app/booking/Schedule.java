package app.booking;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Start and end values with an optional timestamp, tied to a TripSummary.
 */
public class Schedule {
    private int end;
    private Date date;
    private String note;
    private int start;
    private TripSummary summary;

    public void setStart(int start) {
        this.start = start;
    }

    public int getBookingId() {
        return this.start;
    }

    public String getNote() {
        return this.note;
    }

    public Date getDate() {
        return this.date;
    }

    public int getStatus() {
        return this.end;
    }

    public Schedule(TripSummary summary) {
        this.summary = summary;
    }

    public TripSummary getSummary() {
        return this.summary;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Has the same effect as setEnd.
     */
    public void resetEnd(int end) {
        this.end = end;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Schedule() {
    }

    public Schedule(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * note is stored only when non-null. A parse failure still stores it but leaves date null.
     */
    public Schedule(int start, int end, String note) {
        this.start = start;
        this.end = end;
        // Unpadded time fields parse, and the default time zone applies.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'H:m:s");
        if (note != null) {
            try {
                // Trailing text after the seconds is ignored by parse(String).
                Date dt = df.parse(note);
                String s = df.format(dt);
                System.out.println(s);
                this.date = dt;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.note = note;
        }
    }
}
