/*
 * Reads and writes BASE_BOOKING_STATUS rows as Timetable objects, each made from a booking id, a
 * status id and the date column held as the note. insert adds a row. findLatest returns the row
 * with the highest BOOKING_STATUS_ID in the table, and findByBookingId returns the highest among
 * one booking's rows. The database comes from the DatabaseHelper instance on each call, and both
 * finders pass their result through the baseBookingStatus field.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.booking.Timetable;

/**
 * 予約ステータスの基本のデータアクセスオブジェクト
 * (The base data access object for reservation status.)
 */
public class BaseBookingStatusDao {
    private Context context;
    /**
     * Both finders share this field. findByBookingId resets it to null on a miss, but findLatest
     * keeps the previous value when the table has no rows.
     */
    private Timetable baseBookingStatus;

    public BaseBookingStatusDao(Context context) {
        this.context = context;
    }

    /**
     * 最新の予約ステータスを取得する
     * @return reservation status
     */
    public Timetable findLatest() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // With no selection every row qualifies, and the descending sort means only the first row
        // needs reading.
        Cursor cursor = db.query(
                "BASE_BOOKING_STATUS",
                new String[]{
                        "BOOKING_STATUS_BOOKING_ID",
                        "BOOKING_STATUS_ID",
                        "BOOKING_STATUS_STATUS_ID",                        "BOOKING_STATUS_DATE"
                },
                null,
                null,
                null,
                null,
                "BOOKING_STATUS_ID DESC");
        // On an empty result moveToFirst returns false, and the getCount check below skips the
        // reads.
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            int idBooking = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_BOOKING_ID"));
            int idBookingStatus = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_STATUS_ID"));
            cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_ID"));
            // The BOOKING_STATUS_DATE string becomes the Timetable note. insert stores getBookingId
            // as the booking id, getStatus as the status id and getNote as the date, matching this
            // constructor order.
            String note = cursor.getString(cursor.getColumnIndexOrThrow("BOOKING_STATUS_DATE"));
            this.baseBookingStatus = new Timetable(idBooking, idBookingStatus, note);
        }
        cursor.close();
        return this.baseBookingStatus;
    }

    /**
     * 記録された ID の予約ステータスを獲得します
     * @param bookingId of record
     * @return reservation status of the record
     */
    public Timetable findByBookingId(int bookingId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // The booking id goes in as a bound argument built by string concatenation, so 7 becomes
        // "7", rather than being spliced into the WHERE text.
        Cursor cursor = db.query(
                "BASE_BOOKING_STATUS",
                new String[]{
                        "BOOKING_STATUS_BOOKING_ID",
                        "BOOKING_STATUS_ID",
                        "BOOKING_STATUS_STATUS_ID",
                        "BOOKING_STATUS_DATE"
                },
                "BOOKING_STATUS_BOOKING_ID=?",
                new String[]{
                        "" + bookingId
                },
                null,
                null,
                "BOOKING_STATUS_ID DESC");
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            int idBooking = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_BOOKING_ID"));
            int idBookingStatus = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_STATUS_ID"));
            cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_ID"));
            String note = cursor.getString(cursor.getColumnIndexOrThrow("BOOKING_STATUS_DATE"));
            this.baseBookingStatus = new Timetable(idBooking, idBookingStatus, note);
        } else {
            this.baseBookingStatus = null;
        }
        // The cursor is closed before the field is returned, on both the found and the not-found
        // path.
        cursor.close();
        return this.baseBookingStatus;
    }

    /**
     * 基本の予約ステータスを挿入する(Insert base reservation status)
     * @param  bookingStatus reservation status
     */
    public void insert(Timetable bookingStatus) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BOOKING_STATUS_BOOKING_ID", bookingStatus.getBookingId());
        values.put("BOOKING_STATUS_STATUS_ID", bookingStatus.getStatus());
        values.put("BOOKING_STATUS_DATE", bookingStatus.getNote());
        // BOOKING_STATUS_ID is left to the table, and that value sets the order the finders rely
        // on. A -1 result from a failed insert is ignored.
        db.insert("BASE_BOOKING_STATUS", null, values);
    }
}
