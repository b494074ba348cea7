/*
 * Checks how RegexMatchFilter matches a number against the national number pattern of a
 * PatternSpec.
 */
package text.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import project.lib.text.pattern.PatternSpec;

public class RegexMatchFilterTest {

    private static PatternSpec spec(String regex) {
        PatternSpec spec = new PatternSpec();
        spec.setNationalNumberPattern(regex);
        return spec;
    }

    @Test
    public void matchesFromTheStartAndTakesAPrefixOnlyWhenPartial() {
        TextFilter filter = RegexMatchFilter.create();
        // Without the partial flag the whole input must match. With it, input whose start fully
        // matches passes, as 71855 does against 718, but a match that does not begin at the start
        // or an empty pattern does not pass.
        assertTrue(filter.matches("7185551234", spec("\\d{10}"), false));
        assertTrue(filter.matches("718", spec("718\\d*"), false));
        assertTrue(filter.matches("71855", spec("718"), true));
        assertFalse(filter.matches("71855", spec("718"), false));
        assertFalse(filter.matches("1718", spec("718"), true));
        assertFalse(filter.matches("718", spec(""), true));
    }
}
