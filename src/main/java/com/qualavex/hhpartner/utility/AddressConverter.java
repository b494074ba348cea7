/*
 * Converts a comma-separated address line into a Place by counting the parts from the end: the
 * last part is skipped, then come state and city, and the rest form the street.
 */
package com.qualavex.hhpartner.utility;

import app.booking.Place;

public class AddressConverter {

    /**
     * Splits an address line of the form street, city, state and zip, country. For example,
     * "123 Main St, Flushing, NY 11354, USA" gives name and address "123 Main St", city
     * "Flushing" and state "NY". A full state name is shortened where StateAbbreviationUtils knows
     * it. Parts missing from the front of the line give empty strings, so "Flushing, NY, USA" has
     * an empty name.
     */
    public static Place toPlace(String location) {
        String[] parts = location.split(",");
        int count = parts.length;

        String state = "";
        if (count > 1) {
            // The digits of the zip code are dropped, "NY 11354" gives "NY".
            state = parts[count - 2].replaceAll("[0-9-]", "").trim();
            String abbreviation = StateAbbreviationUtils.stateAbbreviation(state);
            if (!abbreviation.isEmpty()) {
                state = abbreviation;
            }
        }

        String city = "";
        if (count > 2) {
            city = parts[count - 3].trim();
        }

        String street = "";
        // With more than four parts the leading ones are joined with a comma and space, so "Suite
        // 2, 123 Main St, Flushing, NY, USA" gives street "Suite 2, 123 Main St".
        for (int i = 0; i < count - 3; i++) {
            if (!street.isEmpty()) {
                street += ", ";
            }
            street += parts[i].trim();
        }

        return new Place(street, street, city, state);
    }
}
