// Stand-in for Google Play services' GeoDataApi (the legacy Places API is not available here):
// autocomplete and lookups answer from the dozen New York area places listed below.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {
    private static final Place[] PLACES = {
            new Place("nyc-jfk", "John F. Kennedy International Airport", "Queens, NY 11430, USA",
                    new LatLng(40.6413, -73.7781)),
            new Place("nyc-lga", "LaGuardia Airport", "East Elmhurst, NY 11371, USA",
                    new LatLng(40.7769, -73.8740)),
            new Place("nyc-ewr", "Newark Liberty International Airport", "3 Brewster Rd, Newark, NJ 07114, USA",
                    new LatLng(40.6895, -74.1745)),
            new Place("nyc-times-square", "Times Square", "Manhattan, NY 10036, USA",
                    new LatLng(40.7580, -73.9855)),
            new Place("nyc-grand-central", "Grand Central Terminal", "89 E 42nd St, New York, NY 10017, USA",
                    new LatLng(40.7527, -73.9772)),
            new Place("nyc-penn-station", "Penn Station", "W 31st St & 8th Ave, New York, NY 10001, USA",
                    new LatLng(40.7506, -73.9935)),
            new Place("nyc-empire-state", "Empire State Building", "20 W 34th St, New York, NY 10001, USA",
                    new LatLng(40.7484, -73.9857)),
            new Place("nyc-rockefeller", "Rockefeller Center", "45 Rockefeller Plaza, New York, NY 10111, USA",
                    new LatLng(40.7587, -73.9787)),
            new Place("nyc-barclays", "Barclays Center", "620 Atlantic Ave, Brooklyn, NY 11217, USA",
                    new LatLng(40.6826, -73.9754)),
            new Place("nyc-yankee-stadium", "Yankee Stadium", "1 E 161st St, Bronx, NY 10451, USA",
                    new LatLng(40.8296, -73.9262)),
            new Place("nyc-citi-field", "Citi Field", "41 Seaver Way, Queens, NY 11368, USA",
                    new LatLng(40.7571, -73.8458)),
            new Place("nyc-ferry-terminal", "Staten Island Ferry Whitehall Terminal", "4 Whitehall St, New York, NY 10004, USA",
                    new LatLng(40.7014, -74.0132)),
    };

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // A case-insensitive substring match on name plus address over the fixed list above. The
        // client, bounds and filter are ignored, while the real API queries the Places service and
        // biases results to the bounds.
        String needle = query.toLowerCase(Locale.US);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : PLACES) {
            String text = (place.getName() + ", " + place.getAddress()).toLowerCase(Locale.US);
            if (text.contains(needle)) {
                predictions.add(new AutocompletePrediction(place));
            }
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0, null), predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        // Answers from the fixed list only, never from the Places service.
        List<String> ids = Arrays.asList(placeIds);
        List<Place> places = new ArrayList<>();
        for (Place place : PLACES) {
            if (ids.contains(place.getId())) {
                places.add(place);
            }
        }
        Status status = places.isEmpty() ? new Status(13, "Place not found") : new Status(0, null);
        return new PendingResult<>(new PlaceBuffer(status, places));
    }
}
