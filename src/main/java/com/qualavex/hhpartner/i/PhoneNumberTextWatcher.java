/*
 * Reformats a phone number as it is typed, using libphonenumber's AsYouTypeFormatter. On each
 * change it clears the formatter, replays every non-separator character of the text, replaces the
 * text with the result, and restores the cursor from the formatter's remembered position. A
 * re-entrancy flag stops that replacement from starting another pass. If the user inserts or
 * deletes a separator, the formatter is cleared and formatting stays off until the field is
 * emptied. Every pass reports the final text to the listener.
 */
package com.qualavex.hhpartner.i;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberTextWatcher implements TextWatcher
{
	private NumberListener listener;
	private AsYouTypeFormatter formatter;
	private boolean formatting = false;
	// Set once the user edits separators; formatting stays off until the text is cleared.
	private boolean skipNextFormat;

	public PhoneNumberTextWatcher(NumberListener callback)
	{
		// Formats for the default locale's country. Only this constructor sets the listener.
		this(Locale.getDefault().getCountry());
		listener = callback;
	}

	/**
	 * A null country throws IllegalArgumentException. The listener stays null here, so no
	 * callbacks are made.
	 */
	public PhoneNumberTextWatcher(String countryCode)
	{
		if (countryCode == null) {
			throw new IllegalArgumentException();
		}

		formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
	}

	// Feeds every digit into a fresh formatter, remembering the one just before the cursor.
	private String formatSequence(CharSequence sequence, int cursorPosition) {
		String formattedNumber = null;
		// Shifted back by one so hasCursor marks the character just before the selection end. For
		// "123" with the cursor at 2, the remembered position falls after the '2'.
		cursorPosition -= 1;
		formatter.clear();
		// Zero means no character is pending. Each one is fed a step late so the cursor flag can
		// attach to the right character.
		char lastNonSeparator = 0;
		boolean hasCursor = false;
		int len = sequence.length();
		for (int i = 0; i < len; i++) {
			char c = sequence.charAt(i);
			if (PhoneNumberUtils.isNonSeparator(c)) {
				if (lastNonSeparator != 0) {
					formattedNumber = formatDigit(lastNonSeparator, hasCursor);
					hasCursor = false;
				}
				lastNonSeparator = c;
			}
			if (i == cursorPosition) {
				hasCursor = true;
			}
		}
		if (lastNonSeparator != 0) {
			formattedNumber = formatDigit(lastNonSeparator, hasCursor);
		}
		// Null when the text has no non-separator characters, and afterTextChanged then leaves the
		// text alone.
		return formattedNumber;
	}

	@Override
	public synchronized void afterTextChanged(Editable text)
	{
		// After a separator edit, every pass is skipped, and the flag clears only once the text is
		// empty.
		if (skipNextFormat)
		{
			skipNextFormat = text.length() > 0;
			return;
		}

		if (formatting) {
			return;
		}

		String formatted = formatSequence(text, Selection.getSelectionEnd(text));
		if (formatted != null)
		{
			int rememberedPos = formatter.getRememberedPosition();
			// Set before replace, because replace calls this watcher again, and that nested pass
			// must return at once.
			formatting = true;
			text.replace(0, text.length(), formatted, 0, formatted.length());
			// rememberedPos indexes into formatted, so it is applied only when the text now
			// matches formatted exactly.
			if (formatted.equals(text.toString())) {
				Selection.setSelection(text, rememberedPos);
			}
			formatting = false;
		}

		if (listener != null) {
			listener.onNumberChanged(text.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Here count is the number of characters about to be removed, so deleting a separator
		// turns formatting off.
		if (!formatting && !skipNextFormat && count > 0)
		{
			if (containsSeparator(s, start, count)) {
				resetFormatter();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (!formatting && !skipNextFormat && count > 0)
		{
			// Here count is the number of characters just inserted, so typing a space or a dash
			// turns formatting off.
			if (containsSeparator(s, start, count)) {
				resetFormatter();
			}
		}
	}

	private String formatDigit(char lastChar, boolean hasCursor) {
		return hasCursor ? formatter.inputDigitAndRememberPosition(lastChar) : formatter.inputDigit(lastChar);
	}

	private void resetFormatter() {
		skipNextFormat = true;
		formatter.clear();
	}

	/**
	 * Scans the half-open range from offset to offset+count.
	 */
	private boolean containsSeparator(CharSequence seq, int offset, int count)
	{
		for (int i = offset; i < offset + count; i++) {
			if (!PhoneNumberUtils.isNonSeparator(seq.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
