/*
 * Single SQLiteOpenHelper for a local database of locations, customer addresses, reservations,
 * bookings and three booking-status tables. getInstance creates it once with the application
 * context. onCreate builds every table, and an upgrade drops them all and rebuilds them, losing
 * stored rows.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared across callers and created lazily under the class lock in getInstance.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Schema version 16: when an existing file has a lower version, Android calls onUpgrade
        // before the database is handed out.
        super(context, "Transit.sqlite", null, 16);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton doesn't hold on to the short-lived
            // context passed in.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS lets onCreate run again from onUpgrade without failing; latitude and
        // longitude are stored as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS LOCATION ( LOCATION_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, LOCATION_NAME VARCHAR(100) not null, LOCATION_ADDRESS VARCHAR(100) not null, LOCATION_CITY VARCHAR(10), LOCATION_STATE VARCHAR(20), LOCATION_ZIP VARCHAR(10), LOCATION_LATITUDE VARCHAR(50) not null, LOCATION_LONGITUDE VARCHAR(50) not null);");
        database.execSQL("CREATE TABLE IF NOT EXISTS CUSTOMER_ADDRESS ( CUSTOMER_ADDRESS_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CUSTOMER_ADDRESS_NAME VARCHAR(100) not null, CUSTOMER_ADDRESS_ADDRESS VARCHAR(100) not null, CUSTOMER_ADDRESS_ZIP VARCHAR(10), CUSTOMER_ADDRESS_CITY VARCHAR(20), CUSTOMER_ADDRESS_STATE VARCHAR(10), CUSTOMER_ADDRESS_LATITUDE VARCHAR(50) not null, CUSTOMER_ADDRESS_LONGITUDE VARCHAR(50) not null, CUSTOMER_ADDRESS_TYPE INTEGER);");
        // RESERVATION has no primary key, so duplicate IDs are accepted. SQLite enforces its
        // LOCATION foreign keys only when foreign key support is turned on.
        database.execSQL("CREATE TABLE IF NOT EXISTS RESERVATION ( RESERVATION_FROM INTEGER not null, RESERVATION_TO INTEGER not null, ID INTEGER not null, SEAT INTEGER, FOREIGN KEY(RESERVATION_FROM) REFERENCES LOCATION(LOCATION_ID), FOREIGN KEY(RESERVATION_TO) REFERENCES LOCATION(LOCATION_ID));");
        database.execSQL("CREATE TABLE IF NOT EXISTS RESERVATION_STATUS ( ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, STATUS_ID INTEGER not null, RESERVATION_ID INTEGER);");
        database.execSQL("CREATE TABLE IF NOT EXISTS BOOKING ( BOOKING_ID INTEGER, BOOKING_DRIVER_ID INTEGER, BOOKING_PRICE_ID INTEGER, BOOKING_RATE_ID INTEGER, BOOKING_RESERVATION_ID INTEGER, BOOKING_TIME_ID INTEGER);");
        // The three status tables share identical columns; each row gets its own autoincrement
        // BOOKING_STATUS_ID, and the date is kept as text.
        database.execSQL("CREATE TABLE IF NOT EXISTS BOOKING_STATUS ( BOOKING_STATUS_BOOKING_ID INTEGER, BOOKING_STATUS_STATUS_ID INTEGER, BOOKING_STATUS_DATE VARCHAR(100), BOOKING_STATUS_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
        database.execSQL("CREATE TABLE IF NOT EXISTS BASE_BOOKING_STATUS ( BOOKING_STATUS_BOOKING_ID INTEGER, BOOKING_STATUS_STATUS_ID INTEGER, BOOKING_STATUS_DATE VARCHAR(100), BOOKING_STATUS_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
        database.execSQL("CREATE TABLE IF NOT EXISTS BASE_ACCOUNT_BOOKING_STATUS ( BOOKING_STATUS_BOOKING_ID INTEGER, BOOKING_STATUS_STATUS_ID INTEGER, BOOKING_STATUS_DATE VARCHAR(100), BOOKING_STATUS_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops every table before onCreate rebuilds them, so all stored rows
        // are lost.
        if (oldVersion != newVersion) {
            database.execSQL("DROP TABLE IF EXISTS RESERVATION");
            database.execSQL("DROP TABLE IF EXISTS RESERVATION_STATUS");
            database.execSQL("DROP TABLE IF EXISTS LOCATION");
            database.execSQL("DROP TABLE IF EXISTS CUSTOMER_ADDRESS");
            database.execSQL("DROP TABLE IF EXISTS BOOKING");
            database.execSQL("DROP TABLE IF EXISTS BOOKING_STATUS");
            database.execSQL("DROP TABLE IF EXISTS BASE_BOOKING_STATUS");
            database.execSQL("DROP TABLE IF EXISTS BASE_ACCOUNT_BOOKING_STATUS");
            onCreate(database);
        }
    }
}
