// Stand-in for Google Play services' AutocompleteFilter (the legacy Places API is not available
// here); the code passes none.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
