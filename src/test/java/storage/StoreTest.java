/*
 * Checks the local DAOs on a fresh database for each test. It covers status rows for main, base
 * and account bookings, and the booking table shared by BookingDao, LastBookingDao and
 * BookingRecordDao. Each test compares ShadowCloseGuard's error count before and after its
 * lookups, so a cursor left open makes the count grow and the test fail.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import app.booking.Itinerary;
import app.booking.Schedule;
import app.booking.Timetable;
import app.booking.Trip;
import app.booking.TripSummary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statusRowsComeBackLatestFirstAndByBooking() {
        BookingStatusDao main = new BookingStatusDao(context);
        // An empty table gives null from findLatest.
        assertNull(main.findLatest());
        // Counted after the first lookup, so only the errors from the lookups that follow are
        // compared.
        int open = ShadowCloseGuard.getErrors().size();
        main.insert(new Schedule(7, 10, "2026-12-15T10:05:00"));
        main.insert(new Schedule(8, 16, "2026-12-15T10:06:00"));
        // Booking 8 was both inserted last and dated a minute later, so it is the row returned.
        Schedule latest = main.findLatest();
        assertEquals(8, latest.getBookingId());
        assertEquals(16, latest.getStatus());
        assertNotNull(latest.getDate());

        BaseBookingStatusDao base = new BaseBookingStatusDao(context);
        base.insert(new Timetable(21, 10, "2026-12-15T11:00:00"));
        base.insert(new Timetable(22, 10, "2026-12-15T11:01:00"));
        // Booking 21 now has two rows: findByBookingId returns the newer status 6, and findLatest
        // returns 21 because that row is the newest.
        base.insert(new Timetable(21, 6, "2026-12-15T11:02:00"));
        assertEquals(6, base.findByBookingId(21).getStatus());
        assertNull(base.findByBookingId(23));
        assertEquals(21, base.findLatest().getBookingId());

        AccountBookingStatusDao account = new AccountBookingStatusDao(context);
        // A date string that does not parse is stored but read back as null, while the status
        // still comes back as 5.
        account.insert(new Itinerary(31, 5, "not a date"));
        Itinerary row = account.findByBookingId(31);
        assertEquals(5, row.getStatus());
        assertNull(row.getDate());
        // Nothing matches: no row, not the previous result of the same DAO.
        assertNull(account.findByBookingId(99));
        // Every lookup closes its cursor.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void offersShareOneBookingTable() {
        BookingDao bookings = new BookingDao(context);
        bookings.insert(new Trip(41, 410, 3, 25, 2, 5));
        int open = ShadowCloseGuard.getErrors().size();
        // A Trip inserted through BookingDao reads back as a TripSummary whose segment id is the
        // reserve 410 and whose discount id is 3.
        TripSummary byDao = bookings.findById(41);
        assertEquals(410, byDao.getSegment().getId());
        assertEquals(3, byDao.getDiscount().getId());
        assertNull(bookings.findById(44));

        LastBookingDao last = new LastBookingDao(context);
        last.insert(new TripSummary(42, 420, 3, 30, 1, 0));
        BookingRecordDao records = new BookingRecordDao(context);
        // LastBookingDao and BookingRecordDao read the same rows, so booking 42 inserted through
        // one is found through the other.
        assertEquals(420, records.findById(42).getSegment().getId());
        assertEquals(42, last.findLastById(42).getId());
        assertNull(records.findById(43));
        assertNull(last.findLastById(43));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
