/*
 * Holds a country, a number and an optional token, set only through setToken or a parcel, and
 * moves all three through an Android Parcel.
 */
package app.verify.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VerificationRequest implements Parcelable {
    private String country;
    private String number;
    private String token;

    public VerificationRequest(String country, String number) {
        this.country = country;
        this.number = number;
    }

    public String getCountry() {
        return this.country;
    }

    public String getNumber() {
        return this.number;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public String toString() {
        // Null fields print as empty text, e.g. country "GB" with no number or token gives
        // "country: GB, number: , token: ".
        return new StringBuilder().append("country").append(": ").append(this.country == null ? "" : this.country).append(", ").append("number").append(": ").append(this.number == null ? "" : this.number).append(", ").append("token").append(": ").append(this.token == null ? "" : this.token).toString();
    }

    /**
     * Leaves all three fields null; subclasses use it to build an empty request.
     */
    protected VerificationRequest() {
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.number);
        dest.writeString(this.token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VerificationRequest(Parcel parcel) {
        this.country = parcel.readString();
        this.number = parcel.readString();
        this.token = parcel.readString();
    }

    public static final Creator<VerificationRequest> CREATOR = new Creator<VerificationRequest>() {
        @Override
        public VerificationRequest createFromParcel(Parcel parcel) {
            return new VerificationRequest(parcel);
        }

        @Override
        public VerificationRequest[] newArray(int size) {
            return new VerificationRequest[size];
        }
    };
}
