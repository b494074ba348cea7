/*
 * Extends the country-and-number request with a user status, a pin and a verified flag, and makes
 * the whole object Parcelable. Every constructor except the parcel one sets the status to
 * USER_NEW; the pin is only set through setPin or read from a parcel.
 */
package app.verify.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.verify.core.UserStatus;
import app.verify.response.StatusConverter;

public class CheckVerificationRequest extends VerificationRequest implements Parcelable {
    private UserStatus status;
    private boolean verified;
    private String pin;

    public CheckVerificationRequest(String country, String number) {
        super(country, number);
        this.status = UserStatus.USER_NEW;
        this.verified = false;
    }

    public CheckVerificationRequest(String country, String number, boolean verified) {
        super(country, number);
        this.status = UserStatus.USER_NEW;
        this.verified = false;
        this.verified = verified;
    }

    public CheckVerificationRequest() {
        this.status = UserStatus.USER_NEW;
        this.verified = false;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return this.pin;
    }

    public UserStatus getStatus() {
        return this.status;
    }

    /**
     * Needs both country and number non-empty; e.g. a country with a number of "" or null gives
     * false, and so does an object from the no-argument constructor.
     */
    public boolean hasRequiredFields() {
        return !TextUtils.isEmpty(super.getCountry()) && !TextUtils.isEmpty(super.getNumber());
    }

    public boolean isVerified() {
        return this.verified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.status.toString());
        dest.writeString(this.pin);
        dest.writeInt(this.verified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CheckVerificationRequest(Parcel parcel) {
        super(parcel);
        this.status = StatusConverter.toUserStatus(parcel.readString());
        this.pin = parcel.readString();
        // Any value other than 1 reads back as false.
        this.verified = parcel.readInt() == 1;
    }

    public static final Creator<CheckVerificationRequest> CREATOR = new Creator<CheckVerificationRequest>() {
        @Override
        public CheckVerificationRequest createFromParcel(Parcel parcel) {
            return new CheckVerificationRequest(parcel);
        }

        @Override
        public CheckVerificationRequest[] newArray(int size) {
            return new CheckVerificationRequest[size];
        }
    };
}
