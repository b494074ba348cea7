/*
 * Writes TripSummary objects to the BOOKING table and reads back one row for a given BOOKING_ID,
 * taking the last row of the query result instead of the first. insert fills six columns from the
 * summary and its discount, fare, surcharge, segment and capacity. findLastById turns the row into
 * a TripSummary through the booking field.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.booking.TripSummary;

/**
 * 最後の予約のデータアクセスオブジェクト
 * (Data access object of last reservation)
 */
public class LastBookingDao {
    private Context context;
    private TripSummary booking;

    public LastBookingDao(Context context) {
        this.context = context;
    }

    /**
     * 予約を挿入する(Enter reservation)
     * @param key of reservation
     */
    public void insert(TripSummary key) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BOOKING_ID", key.getId());
        values.put("BOOKING_DRIVER_ID", key.getDiscount().getId());
        values.put("BOOKING_PRICE_ID", key.getFare().getId());
        values.put("BOOKING_RATE_ID", key.getSurcharge().getId());
        values.put("BOOKING_RESERVATION_ID", key.getSegment().getId());
        values.put("BOOKING_TIME_ID", key.getCapacity().getId());
        // The insert result is not checked, so a failed write returns normally.
        db.insert("BOOKING", null, values);
    }

    /**
     * 記録された ID の最後に登録された予約を取得する
     * @param id of record
     * @return reservation of the record
     */
    public TripSummary findLastById(int id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // The query has no ORDER BY, so which matching row is last depends on the order SQLite
        // returns them in.
        Cursor cursor = db.query(
                "BOOKING",
                new String[]{
                        "BOOKING_ID",
                        "BOOKING_DRIVER_ID",
                        "BOOKING_PRICE_ID",
                        "BOOKING_RATE_ID",
                        "BOOKING_RESERVATION_ID",
                        "BOOKING_TIME_ID"
                },
                "BOOKING_ID=?",
                new String[]{
                        String.valueOf(id)
                },
                null,
                null,
                null
        );
        // moveToLast returns false for an empty cursor, and the count test that follows keeps the
        // reads off that case. With one matching row, first and last are the same row.
        cursor.moveToLast();
        if (cursor.getCount() != 0) {
            int bookingId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_ID"));
            int bookingDriverId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_DRIVER_ID"));
            int bookingPriceId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_PRICE_ID"));
            int rateId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_RATE_ID"));
            int reservationId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_RESERVATION_ID"));
            int timeId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_TIME_ID"));
            // The argument order is id, reservation, driver, price, time, rate, so reservationId
            // is passed second although its column is read fifth.
            this.booking = new TripSummary(bookingId, reservationId, bookingDriverId, bookingPriceId, timeId, rateId);
        } else {
            this.booking = null;
        }
        cursor.close();
        // Without a matching row, null is returned.
        return this.booking;
    }
}
