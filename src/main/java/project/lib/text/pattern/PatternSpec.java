/*
 * Exposes a phone number description's national number pattern under the name getRegex.
 */
package project.lib.text.pattern;

import com.google.i18n.phonenumbers.Phonemetadata.PhoneNumberDesc;

/**
 * A number pattern as libphonenumber's metadata describes it; its regex is the national number pattern.
 */
public class PatternSpec extends PhoneNumberDesc {

  public String getRegex() {
    return getNationalNumberPattern();
  }
}
