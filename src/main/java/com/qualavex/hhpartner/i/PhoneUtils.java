/*
 * Derives an upper-case region code for the device from telephony data, falling back to weaker
 * sources. A private helper turns a phone number into its region with libphonenumber. The method
 * returns null only if every source yields null.
 */
package com.qualavex.hhpartner.i;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class PhoneUtils {
	// Region from the SIM's own number, else the network, else the device locale.
	public static String getCountryIso(Context ctx) {
		TelephonyManager tm = null;
		// Without READ_PHONE_STATE the TelephonyManager is never fetched, which leaves only the
		// locale step.
		if (ctx.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			tm = (TelephonyManager) ctx.getSystemService("phone");
		}
		String number = null;
		if ((tm != null) && (!TextUtils.isEmpty(tm.getLine1Number()))) {
			String phoneNumber = tm.getLine1Number();
			// Skips numbers made only of zeros.
			if (!phoneNumber.matches("^0*$")) {
				number = regionCodeOf(phoneNumber);
			}
		}
		String countryIso = number;
		if (number == null) {
			if (tm != null) {
				if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
					countryIso = tm.getNetworkCountryIso();
				}
			}
			if (countryIso == null) {
				countryIso = ctx.getResources().getConfiguration().locale.getCountry();
			}
		}
		if (countryIso != null) {
			return countryIso.toUpperCase();
		}
		return null;
	}

	// Returns the region code of the given number, or null if it cannot be parsed.
	private static String regionCodeOf(String phoneNumber) {

		String regionCode = null;

		if (phoneNumber == null) {
			return null;
		}

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {
			// With a null default region, parsing works only for numbers in international "+"
			// form; any other number throws, and the method returns null.
			regionCode = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(phoneNumber, null));
		} catch (NumberParseException e) {
			return null;
		}

		if (regionCode == null) {
			return null;
		}

		return regionCode;
	}

}
