/*
 * Stores and reads booking status rows in BASE_ACCOUNT_BOOKING_STATUS as Itinerary objects built
 * from the booking id, the status id and the date text. Every call gets the database from
 * DatabaseHelper.getInstance, so the object holds no connection. insert adds a row. findLatest and
 * findByBookingId pick the row with the highest BOOKING_STATUS_ID, over the whole table or for one
 * booking, and both pass their result through one shared field.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.booking.Itinerary;

/**
 * アカウントの予約ステータスのデータアクセスオブジェクト
 * (Data access object of account reservation status)
 */
public class AccountBookingStatusDao {
    private Context context;
    /**
     * Holds the last Itinerary either finder built. findLatest leaves it unchanged when the table
     * is empty, so it then returns an earlier call's result on this object, or null if there was
     * none.
     */
    private Itinerary accountBookingStatus;

    public AccountBookingStatusDao(Context context) {
        this.context = context;
    }

    /**
     * アカウントの最新の予約ステータスを取得する
     * @return Last reservation status of the account
     */
    public Itinerary findLatest() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // Ordering by BOOKING_STATUS_ID descending puts the highest id first, so the single row
        // read below is the newest by that id.
        Cursor cursor = db.query(
                "BASE_ACCOUNT_BOOKING_STATUS",
                new String[]{
                        "BOOKING_STATUS_BOOKING_ID",
                        "BOOKING_STATUS_ID",
                        "BOOKING_STATUS_STATUS_ID",
                        "BOOKING_STATUS_DATE"
                },
                null,
                null,
                null,
                null,
                "BOOKING_STATUS_ID DESC");
        cursor.moveToFirst();
        // moveToFirst fails on an empty cursor, and this count check keeps the column reads from
        // running in that case.
        if (cursor.getCount() != 0) {
            int bookingId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_BOOKING_ID"));
            int bookingStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_STATUS_ID"));
            cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_ID"));
            // The BOOKING_STATUS_DATE text travels as the Itinerary note. insert writes it back
            // from getNote, next to the booking id and the status id.
            String note = cursor.getString(cursor.getColumnIndexOrThrow("BOOKING_STATUS_DATE"));
            this.accountBookingStatus = new Itinerary(bookingId, bookingStatusId, note);
        }
        cursor.close();
        return this.accountBookingStatus;
    }

    /**
     * 指定された ID の予約ステータスを取得する
     * @param bookingId ID of reservation
     * @return The reservation status
     */
    public Itinerary findByBookingId(int bookingId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // The bookingId is bound to the ? placeholder as a string, so 42 becomes "42". With
        // several rows for that booking, the descending order puts the highest BOOKING_STATUS_ID
        // first.
        Cursor cursor = db.query(
                "BASE_ACCOUNT_BOOKING_STATUS",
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
            this.accountBookingStatus = new Itinerary(idBooking, idBookingStatus, note);
        } else {
            // Unlike findLatest, a miss clears the field, so an earlier result is never returned
            // here.
            this.accountBookingStatus = null;
        }
        cursor.close();
        return this.accountBookingStatus;
    }

    /**
     * アカウントの予約ステータスを挿入する
     * @param bookingStatus and date
     */
    public void insert(Itinerary bookingStatus) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BOOKING_STATUS_BOOKING_ID", bookingStatus.getBookingId());
        values.put("BOOKING_STATUS_STATUS_ID", bookingStatus.getStatus());
        values.put("BOOKING_STATUS_DATE", bookingStatus.getNote());
        // BOOKING_STATUS_ID is not put, so the table supplies it. SQLiteDatabase.insert returns -1
        // instead of throwing on failure, and that result is dropped, so the caller cannot tell
        // whether the row was added.
        db.insert("BASE_ACCOUNT_BOOKING_STATUS", null, values);
    }
}
