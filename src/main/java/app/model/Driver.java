/*
 * Holds the signed-in driver's profile so Android can hand it between screens as a Parcelable. The
 * two public constructors fill the same ten fields, and the longer one also sets the alias.
 * writeToParcel and the Parcel constructor, reached through CREATOR, move all eleven fields in one
 * fixed order. Apart from setAlias, nothing changes a Driver after it is built.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in driver. It travels between screens as the "DRIVER" extra. The alias is null unless
 * the constructor with an alias or setAlias sets it.
 */
public class Driver implements Parcelable {
    private int id;
    private int type;
    private int status;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String profileImage;
    /**
     * Kept as a primitive double, so getRating boxes it on every call and never returns null.
     */
    private double rating;
    private int totalMinutes;
    private String alias;

    public Driver(int id, int type, int status, String firstName, String lastName, String email, String phone, String profileImage, double rating, int totalMinutes) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.profileImage = profileImage;
        this.rating = rating;
        this.totalMinutes = totalMinutes;
    }

    public Driver(int id, int type, int status, String firstName, String lastName, String email, String phone, String profileImage, double rating, int totalMinutes, String alias) {
        // Delegates to the ten-argument constructor, so both constructors share one set of field
        // assignments.
        this(id, type, status, firstName, lastName, email, phone, profileImage, rating, totalMinutes);
        this.alias = alias;
    }

    public int getId() {
        return this.id;
    }

    /**
     * The same value as getId.
     */
    public int getDriverId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public int getStatus() {
        return this.status;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getProfileImage() {
        return this.profileImage;
    }

    /**
     * Returns a Double boxed from the primitive field; two calls may return different objects with
     * equal values.
     */
    public Double getRating() {
        return this.rating;
    }

    public int getTotalMinutes() {
        return this.totalMinutes;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.profileImage);
        dest.writeDouble(this.rating);
        dest.writeInt(this.totalMinutes);
        // Written even when null: Parcel.writeString accepts null and readString then gives null
        // back, so an unset alias stays unset after the trip.
        dest.writeString(this.alias);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    public Driver(Parcel parcel) {
        // Each read must match the type and position of its write; one mismatch shifts every field
        // after it.
        this.id = parcel.readInt();
        this.type = parcel.readInt();
        this.status = parcel.readInt();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.email = parcel.readString();
        this.phone = parcel.readString();
        this.profileImage = parcel.readString();
        this.rating = parcel.readDouble();
        this.totalMinutes = parcel.readInt();
        this.alias = parcel.readString();
    }

    /**
     * Android rebuilds Driver objects through this creator, for example when SummaryListActivity
     * reads the DRIVER extra with getParcelable.
     */
    public static final Creator<Driver> CREATOR = new Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel parcel) {
            return new Driver(parcel);
        }

        @Override
        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
