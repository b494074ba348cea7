/*
 * Parses one comma-separated country line into a name, a numeric dial code with its "+"-prefixed
 * text, an optional priority, and a drawable id looked up from the entry's position.
 */
package com.qualavex.hhpartner.i;

import android.content.Context;

public class CountryEntry
{
	private String name;
	private int index;
	private int priority;
	private int dialCode;
	private String dialCodeText;
	private int flagResId;

	// line format: name,iso,dialCode[,priority]
	public CountryEntry(Context context, String line, int index)
	{
		String[] data = line.split(",");
		this.index = index;
		name = data[0];

		final String iso = data[1];
		// A non-numeric code throws NumberFormatException, and fewer than three fields throws
		// ArrayIndexOutOfBoundsException.
		dialCode = Integer.parseInt(data[2]);
		dialCodeText = "+" + data[2];

		// Priority stays 0 when the fourth field is absent.
		if (data.length > 3) {
			priority = Integer.parseInt(data[3]);
		}

		// The flag is chosen by index, not by ISO code: index 7 gives "f007". getIdentifier
		// returns 0 when no such drawable exists.
		String flagResourceName = String.format("f%03d", index);
		flagResId = context.getApplicationContext().getResources().getIdentifier(flagResourceName, "drawable", context.getApplicationContext().getPackageName());
	}

	public int getCountryCode()
	{
		return dialCode;
	}

	public String getDialCodeText()
	{
		return dialCodeText;
	}

	public String getName()
	{
		return name;
	}

	public int getIndex()
	{
		return index;
	}

	public int getPriority()
	{
		return priority;
	}

	public int getFlagResId()
	{
		return flagResId;
	}
}
