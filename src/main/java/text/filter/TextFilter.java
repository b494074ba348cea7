/*
 * One method taking the text, the spec and a partial flag, returning whether they match.
 */
package text.filter;

import project.lib.text.pattern.PatternSpec;

/**
 * Matches text against the regular expression of a pattern spec.
 */
public interface TextFilter {

  boolean matches(CharSequence rhs, PatternSpec pattern, boolean partial);
}
