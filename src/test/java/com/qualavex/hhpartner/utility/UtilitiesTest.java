/*
 * Runs small utility classes on known inputs: version comparison, status code mapping, bit
 * helpers, locale and state lookups, and parsing of the zonecenter.xml asset shipped with the app.
 */
package com.qualavex.hhpartner.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.h.MapMarker;
import java.io.InputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storeVersionMustBeStrictlyNewer() {
        VersionChecker checker = new VersionChecker();
        // Parts compare as numbers, so 1.10.0 beats 1.9.3 and 1.2 is below 1.10. An extra non-zero
        // part makes a version newer, equal versions are not newer, and an empty version is never
        // newer.
        assertTrue(checker.isNewerVersion("1.10.0", "1.9.3"));
        assertTrue(checker.isNewerVersion("2.0.1", "2.0"));
        assertFalse(checker.isNewerVersion("2.0", "2.0"));
        assertFalse(checker.isNewerVersion("1.2", "1.10"));
        assertFalse(checker.isNewerVersion("", "1.0"));
    }

    @Test
    public void statusCodesGiveTheirEventAndLabel() {
        assertEquals(BookingEvent.BookingConfirmed, BookingStatusUtils.toBookingEvent(10));
        // An unknown code gives null for the event but an empty string for the label.
        assertNull(BookingStatusUtils.toBookingEvent(999));
        assertEquals(context.getString(R.string.booking_created), BookingStatusUtils.bookingStatusText(context, 9));
        assertEquals("", BookingStatusUtils.bookingStatusText(context, 999));
    }

    @Test
    public void badgeBitsRegionsAndStates() {
        // With 3 as the range, 0b111 gives 1 while 0b101 and 0b001, each missing a bit, give 0.
        assertEquals(0, BitUtils.andBitRange(0b101, 3));
        assertEquals(1, BitUtils.andBitRange(0b111, 3));
        assertEquals(0, BitUtils.andBitRange(0b001, 3));
        assertEquals(3, BitUtils.bitwiseOr(1, 2));
        // The result is not the locale's own region suffix: zh_TW gives CN and en_GB gives US.
        assertEquals("CN", RegionUtils.countryFromLocale("zh_TW"));
        assertEquals("US", RegionUtils.countryFromLocale("en_GB"));
        assertEquals("NY", StateAbbreviationUtils.stateAbbreviation("New York"));
        // A state without an abbreviation gives an empty string.
        assertEquals("", StateAbbreviationUtils.stateAbbreviation("Ohio"));
    }

    @Test
    public void zoneCentersParseFromTheShippedAsset() throws Exception {
        try (InputStream in = context.getAssets().open("zonecenter.xml")) {
            // Zones are keyed by zip code as a string, and a freshly parsed zone has a driver
            // count of 0.
            Map<String, MapMarker> zones = new ZoneMapParser().parseZoneMap(in);
            MapMarker flushing = zones.get("11354");
            assertEquals(11354, flushing.getZipcode());
            assertEquals(40.7686, flushing.getLocation().latitude, 1e-9);
            assertEquals(0, flushing.getDriverCount());
        }
    }
}
