/*
 * Turns numeric booking codes into display values: bookingStatusText picks a localized string
 * resource for a status, and toBookingEvent maps an event ID to a BookingEvent constant. Both are
 * stateless lookups. The status groupings follow the same numbering as the event IDs. For example,
 * 9 is BookingCreated and shows the created text, and 16 is BookingRejected and shows the rejected
 * text.
 */
package com.qualavex.hhpartner.utility;

import android.content.Context;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.enums.BookingEvent;

public class BookingStatusUtils {

    /**
     * The ranges tested below do not overlap, so their order does not change the result. Any code
     * not listed returns an empty string rather than a resource, for example 1–4, 7, 10, 17, 19,
     * 25–28, 32–42 or anything above 48.
     */
    public static String bookingStatusText(Context context, int bookingStatus) {
        if (bookingStatus == 9) {
            return context.getString(R.string.booking_created); //"未接单";
        }
        else if (bookingStatus == 43) {
            return context.getString(R.string.fcfs_reservation_init);
        }
        else if (bookingStatus == 44) {
            return context.getString(R.string.fcfs_reservation_assigned);
        }
        else if (bookingStatus == 45) {
            return context.getString(R.string.fcfs_reservation_accept);
        }
        else if (bookingStatus >= 46 && bookingStatus <= 48) {
            return context.getString(R.string.fcfs_reservation_reject);
        }
        else if (bookingStatus == 5 || bookingStatus == 6 || bookingStatus == 15 || bookingStatus == 18) {
            return context.getString(R.string.booking_completed);//"已完成";
        }
        else if (bookingStatus == 30) {
            return context.getString(R.string.booking_redo);
        }
        else if (bookingStatus == 31) {
            return context.getString(R.string.booking_switch);
        }
        else if (bookingStatus == 8
                || (bookingStatus >= 11 && bookingStatus <= 14)
                || (bookingStatus >= 20 && bookingStatus <= 24)
                || bookingStatus == 29) {
            return context.getString(R.string.cancel);//"已取消";
        }
        else if (bookingStatus == 16) {
            return context.getString(R.string.booking_reject);//"已拒绝";
        }
        else {
            return "";
        }
    }

    /**
     * IDs 32–35 and 49–54 have no case and return null, as do anything above 56, zero and
     * negatives.
     */
    public static BookingEvent toBookingEvent(int eventID) {
        switch (eventID) {
            case 1:
                return BookingEvent.ReservationNow;
            case 2:
                return BookingEvent.DriverAssigned;
            case 3:
                return BookingEvent.DriverFree;
            case 4:
                return BookingEvent.DriverBusy;
            case 5:
                return BookingEvent.BookingPickedUp;
            case 6:
                return BookingEvent.BookingDroppedOff;
            case 7:
                return BookingEvent.ReservationCancelled;
            case 8:
                return BookingEvent.BookingCancelled;
            case 9:
                return BookingEvent.BookingCreated;
            case 10:
                return BookingEvent.BookingConfirmed;
            case 11:
                return BookingEvent.BookingCancelExpensive;
            case 12:
                return BookingEvent.BookingCancelOthers;
            case 13:
                return BookingEvent.BookingCancelIncorrect;
            case 14:
                return BookingEvent.BookingCancelTime;
            case 15:
                return BookingEvent.BookingRated;
            case 16:
                return BookingEvent.BookingRejected;
            case 17:
                return BookingEvent.DriverOffline;
            case 18:
                return BookingEvent.BookingArrived;
            case 19:
                return BookingEvent.ReservationDone;
            case 20:
                return BookingEvent.BookingCancelNoShow;
            case 21:
                return BookingEvent.BookingCancelDriverOthers;
            case 22:
                return BookingEvent.BookingCancelAccident;
            case 23:
                return BookingEvent.BookingCancelCustomerLeft;
            case 24:
                return BookingEvent.BookingCancelCarBrokeDown;
            case 25:
                return BookingEvent.ReservationBaseDispatch;
            case 26:
                return BookingEvent.ReservationBaseLater;
            case 27:
                return BookingEvent.ReservationLater;
            case 28:
                return BookingEvent.ReservationBaseLaterManual;
            case 29:
                return BookingEvent.BookingChangeVoided;
            case 30:
                return BookingEvent.BookingResend;
            case 31:
                return BookingEvent.BookingSwitch;
            // The cases are not in numeric order, but a switch matches by value, so the order has
            // no effect.
            case 56:
                return BookingEvent.BookingCustomerCancelReceived;
            case 55:
                return BookingEvent.BookingDriverCancelReceived;
            case 37:
                return BookingEvent.BookingArrivedAtStopOne;
            case 39:
                return BookingEvent.BookingArrivedAtStopTwo;
            case 40:
                return BookingEvent.BookingArrivedAtStopThree;
            case 41:
                return BookingEvent.BookingArrivedAtStopFour;
            case 42:
                return BookingEvent.BookingArrivedAtStopFive;
            case 36:
                return BookingEvent.BookingArrivedAtDestination;
            case 38:
                return BookingEvent.BookingDestinationPickup;
            case 43:
                return BookingEvent.ReservationFCFSInit;
            case 44:
                return BookingEvent.ReservationAssigned;
            case 45:
                return BookingEvent.ReservationFCFSAccept;
            case 46:
                return BookingEvent.ReservationFCFSReject;
            case 48:
                return BookingEvent.ReservationFCFSStart;
            case 47:
                return BookingEvent.BookingFCFSInit;
            default:
                return null;
        }
    }
}
