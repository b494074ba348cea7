/*
 * Saves a booking as one BOOKING row and reads it back as a TripSummary. insert stores the trip's
 * own id plus the ids of five linked objects, one column each. findById reads those six columns
 * for a matching BOOKING_ID and passes them to TripSummary in an order that differs from the
 * column order.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.booking.Trip;
import app.booking.TripSummary;

/**
 * 予約のデータアクセスオブジェクト
 * (Data access object of reservation)
 */
public class BookingDao {
    private Context context;
    private TripSummary booking;

    public BookingDao(Context context) {
        this.context = context;
    }

    /**
     * 予約を挿入する(Enter reservation)
     * @param key of reservation
     */
    public void insert(Trip key) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BOOKING_ID", key.getId());
        // Each linked object must be non-null, or its getId call throws NullPointerException
        // before anything is written. The columns map as discount to DRIVER, fare to PRICE,
        // surcharge to RATE, route to RESERVATION and capacity to TIME.
        values.put("BOOKING_DRIVER_ID", key.getDiscount().getId());
        values.put("BOOKING_PRICE_ID", key.getFare().getId());
        values.put("BOOKING_RATE_ID", key.getSurcharge().getId());
        values.put("BOOKING_RESERVATION_ID", key.getRoute().getId());
        values.put("BOOKING_TIME_ID", key.getCapacity().getId());
        db.insert("BOOKING", null, values);
    }

    /**
     * 記録された ID の予約を取得する
     * @param id of record
     * @return reservation of the record
     */
    public TripSummary findById(int id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // No sort order is given, so if several rows share the id, SQLite decides which one comes
        // first.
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
        cursor.moveToFirst();
        if (cursor.getCount() != 0) {
            int bookingId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_ID"));
            int bookingDriverId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_DRIVER_ID"));
            int bookingPriceId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_PRICE_ID"));
            int rateId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_RATE_ID"));
            int reservationId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_RESERVATION_ID"));
            int TimeId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_TIME_ID"));
            // The constructor order is id, reservation, driver, price, time, rate. Every argument
            // is an int, so a swap here would mix up the ids without any error.
            this.booking = new TripSummary(bookingId, reservationId, bookingDriverId, bookingPriceId, TimeId, rateId);
        } else {
            this.booking = null;
        }
        cursor.close();
        // With no matching row, this returns null.
        return this.booking;
    }
}
