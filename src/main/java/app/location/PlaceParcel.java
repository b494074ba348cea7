/*
 * Holds a chosen place (id, name, address text and coordinates) that Android can pass between
 * components as a Parcelable. writeToParcel flattens it into three strings and two doubles. The
 * Parcel constructor, reached through CREATOR, rebuilds it by reading them back in the same order.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked in the address lookup. It travels back as the "PLACE_PARCELABLE" extra; location
 * holds the place's address.
 */
public class PlaceParcel implements Parcelable {
    private String placeId;
    private String name;
    private String location;
    /**
     * Must be non-null when writeToParcel runs, because it reads latLng.latitude and
     * latLng.longitude directly.
     */
    private LatLng latLng;

    public PlaceParcel(String placeId, String name, String location, LatLng latLng) {
        this.placeId = placeId;
        this.name = name;
        this.location = location;
        this.latLng = latLng;
    }

    public String getPlaceId() {
        return this.placeId;
    }

    public String getName() {
        return this.name;
    }

    public String getLocation() {
        return this.location;
    }

    public LatLng getLatLng() {
        return this.latLng;
    }

    /**
     * The write order must match the Parcel constructor; the LatLng goes as latitude, then
     * longitude.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.placeId);
        dest.writeString(this.name);
        dest.writeString(this.location);
        dest.writeDouble(this.latLng.latitude);
        dest.writeDouble(this.latLng.longitude);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    public PlaceParcel(Parcel parcel) {
        this.placeId = parcel.readString();
        this.name = parcel.readString();
        this.location = parcel.readString();
        // Java evaluates arguments left to right, so the first double read becomes the latitude,
        // matching the write order.
        this.latLng = new LatLng(parcel.readDouble(), parcel.readDouble());
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<PlaceParcel> CREATOR = new Creator<PlaceParcel>() {
        @Override
        public PlaceParcel createFromParcel(Parcel parcel) {
            return new PlaceParcel(parcel);
        }

        @Override
        public PlaceParcel[] newArray(int size) {
            return new PlaceParcel[size];
        }
    };
}
