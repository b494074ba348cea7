/*
 * Renames libphonenumber's RegexCache lookup as getPattern; size is passed straight to RegexCache.
 */
package text.filter;

import com.google.i18n.phonenumbers.internal.RegexCache;

import java.util.regex.Pattern;

/**
 * A bounded cache of compiled patterns, kept by libphonenumber's RegexCache.
 */
public class PatternCache extends RegexCache {

  public PatternCache(int size) {
    super(size);
  }

  public Pattern getPattern(String regex) {
    return getPatternForRegex(regex);
  }
}
