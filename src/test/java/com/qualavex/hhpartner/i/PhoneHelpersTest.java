/*
 * Checks the phone input helpers: PhoneNumberTextWatcher formats as the user types,
 * PhoneUtils.getCountryIso falls back to the locale, and CountryEntry parses comma-separated
 * country lines.
 */
package com.qualavex.hhpartner.i;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PhoneHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typedDigitsAreFormattedAsYouTypeAndReported() {
        List<String> reported = new ArrayList<>();
        EditText field = new EditText(context);
        field.addTextChangedListener(new PhoneNumberTextWatcher(reported::add));
        // Setting all ten digits at once still gives the formatted form, and the listener's last
        // report carries that same text.
        field.setText("2125551234");
        assertEquals("(212) 555-1234", field.getText().toString());
        assertEquals("(212) 555-1234", reported.get(reported.size() - 1));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void regionFallsBackToTheLocaleWithoutPhoneState() {
        // The en-rGB qualifier sets the locale, and with no phone state available the country
        // comes from it as GB.
        assertEquals("GB", PhoneUtils.getCountryIso(context));
    }

    @Test
    public void countryLinesGiveDialCodeAndPriority() {
        // The fields are name, code, dial code and an optional priority; without the fourth field
        // the priority is 0, as the line with the index 5 shows.
        CountryEntry canada = new CountryEntry(context, "Canada,ca,1,1", 0);
        assertEquals(1, canada.getCountryCode());
        assertEquals("+1", canada.getDialCodeText());
        assertEquals(1, canada.getPriority());
        assertEquals(0, new CountryEntry(context, "United States,us,1", 5).getPriority());
    }
}
