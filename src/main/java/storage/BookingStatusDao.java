package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.booking.Schedule;

/**
 * 予約ステータスのデータアクセスオブジェクト
 * (Data access object of reservation status)
 */
public class BookingStatusDao {
    private Context context;
    private Schedule bookingStatus;

    public BookingStatusDao(Context context) {
        this.context = context;
    }

    /**
     * データベースから最新の予約ステータスを取得する
     * @return latest reservation status in database
     */
    public Schedule findLatest() {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getReadableDatabase();
        // Descending BOOKING_STATUS_ID order makes the first row the one with the largest id,
        // which is the latest status.
        Cursor cursor = db.query(
                "BOOKING_STATUS",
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
        // The count check skips the reads when the table is empty.
        if (cursor.getCount() != 0) {
            int bookingId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_BOOKING_ID"));
            int bookingStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_STATUS_ID"));
            cursor.getInt(cursor.getColumnIndexOrThrow("BOOKING_STATUS_ID"));
            String note = cursor.getString(cursor.getColumnIndexOrThrow("BOOKING_STATUS_DATE"));
            // The date column is kept as the Schedule note, and insert writes getBookingId,
            // getStatus and getNote back to the same three columns.
            this.bookingStatus = new Schedule(bookingId, bookingStatusId, note);
        }
        cursor.close();
        // If the table is empty, the previous result of this instance, or null, is returned.
        return this.bookingStatus;
    }

    /**
     * 予約ステータスのデータベースを挿入する(Insert reservation status in database)
     * @param  bookingStatus of insert
     */
    public void insert(Schedule bookingStatus) {
        SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BOOKING_STATUS_BOOKING_ID", bookingStatus.getBookingId());
        values.put("BOOKING_STATUS_STATUS_ID", bookingStatus.getStatus());
        values.put("BOOKING_STATUS_DATE", bookingStatus.getNote());
        db.insert("BOOKING_STATUS", null, values);
    }
}
