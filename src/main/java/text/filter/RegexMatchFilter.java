/*
 * Tests text against a PatternSpec's regex with java.util.regex, getting compiled Patterns from a
 * PatternCache built with 100. An empty regex never matches.
 */
package text.filter;

import project.lib.text.pattern.PatternSpec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Java SE platform regex support.
 */
public final class RegexMatchFilter implements TextFilter {

  private final PatternCache cache = new PatternCache(100);

  public static TextFilter create() {
    return new RegexMatchFilter();
  }

  private RegexMatchFilter() {
  }

  @Override
  public boolean matches(CharSequence rhs, PatternSpec pattern, boolean partial) {
    String regex = pattern.getRegex();
    if (regex.length() == 0) {
      return false;
    }
    return matchesPattern(rhs, cache.getPattern(regex), partial);
  }

  private static boolean matchesPattern(CharSequence rhs, Pattern pattern, boolean partial) {
    Matcher matcher = pattern.matcher(rhs);
    if (!matcher.lookingAt()) {
      return false;
    }
    // The regex must match at the start of the text. A full match gives true and a prefix-only
    // match gives partial, so "ab" against "abc" returns partial.
    return matcher.matches() ? true : partial;
  }
}
