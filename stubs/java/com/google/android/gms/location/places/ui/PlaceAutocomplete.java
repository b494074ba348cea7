// Stand-in for Google Play services' PlaceAutocomplete (the legacy Places API is not available
// here); nothing here sends its error result, so the status is a fixed error.
package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class PlaceAutocomplete {

    public static Status getStatus(Context context, Intent intent) {
        // Ignores the intent, while the real call reads the status from it.
        return new Status(13, "Place autocomplete is not available");
    }
}
