/*
 * Shows one booking to the driver and keeps it up to date. onCreate reads the ids and the mode
 * from the arguments, starts that mode's loaders and subscribes a PubNub client to the booking's
 * channels. Loader results come back through onObjectLoaded and pushes come through
 * pubNubCallback, and both fill one of three route holders chosen by bookingMode: 1 uses
 * baseRoute, 2 uses stopRoute and 3 uses route. bookingState then decides which place addressView
 * shows. Requests to the host leave as URIs through sendNavigation to the UriListener captured in
 * onAttach. Views exist only after onCreateView, and setBookingState redraws the view and re-sends
 * the next target.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.AccountReservationClient;
import com.qualavex.hhpartner.api.BasePriceRequest;
import com.qualavex.hhpartner.api.BaseReservationRequest;
import com.qualavex.hhpartner.api.BookingPricesRequest;
import com.qualavex.hhpartner.api.BookingPricesRequest2;
import com.qualavex.hhpartner.api.PriceLoader;
import com.qualavex.hhpartner.api.ReservationRequest;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.enums.JobStatus;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import com.qualavex.hhpartner.location.PubNubHelper;
import com.qualavex.hhpartner.utility.BookingStatusUtils;
import com.qualavex.hhpartner.utility.ImageDownloadTask;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import app.booking.Booking;
import app.booking.Leg;
import app.booking.Place;
import app.booking.Route;
import app.booking.Segment;
import app.booking.TripSummary;
import app.prefs.PreferenceStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each loader built in onCreate receives this fragment as its listener, so results land in
 * onObjectLoaded, which tells record kinds apart only by the keys they carry. As a
 * View.OnClickListener, one onClick serves the four image buttons and also the customer name view,
 * but only after a loaded account record said receipt_needed.
 */
public class BookingFragment extends Fragment implements View.OnClickListener, JsonObjectListener {
    /**
     * Holder used in mode 3. onObjectLoaded builds it from a record that carries base_account, and
     * pushes of the same shape update it. Its legs are the ordered stops, its label is the memo,
     * isActive holds round_trip and isFlagged holds carpool. The GPS button and
     * refreshRouteDisplay read it only when bookingMode is 3.
     */
    private Route route;
    private FragmentManager fragmentManager;
    /**
     * Holder used in mode 2. It is built from a record that has memo but no base_account, and
     * updated by pushes carrying a base key. Its setPaid receives round_trip and its setRefundable
     * receives carpool. refreshRouteDisplay reads those flags back through isPaid and isRefundable
     * to choose the right-hand drawable.
     */
    private Booking stopRoute;
    /**
     * Holder used in mode 1. It is built from a record with id, loc_from, loc_to and seat but no
     * memo, so it has no legs and no note. setFlagged receives round_trip, setRefundable receives
     * carpool and setCount receives the seat number.
     */
    private Segment baseRoute;
    /**
     * Built with bookingPrice and the access token. loadPrice is started for every mode right
     * after the channel subscription, so its result reaches onObjectLoaded whichever mode is
     * active.
     */
    private PriceLoader priceFetcher;

    /**
     * Reservation loaders, one per mode, each built only inside its own mode's case in onCreate.
     * The three price loaders below are built for every mode, but only the one that matches
     * bookingMode is started. The two driver-mode loaders start in mode 1, the two base loaders in
     * mode 2 and the two account loaders in mode 3.
     */
    private AccountReservationClient accountReservationFetcher;
    private ReservationRequest driverReservationFetcher;
    private BookingPricesRequest2 driverPriceFetcher;
    private BaseReservationRequest baseReservationFetcher;
    private BasePriceRequest basePriceFetcher;
    private BookingPricesRequest accountPriceFetcher;

    /**
     * Becomes true on the first memo button tap and is never set back to false here. From then on,
     * a loaded reservation record no longer starts the memo shake, while the push handlers still
     * shake the button whenever the pushed memo is non-empty.
     */
    private boolean memoEdited = false;
    /**
     * Last paid flag seen in a loaded record or a push. Every place that draws basePriceView reads
     * it to choose between the base_price_paid right-hand drawable and no drawable, so a later
     * price update keeps the paid marker.
     */
    private boolean paid = false;
    /**
     * Set to true only in the account-record branch, when base_account says receipt_needed, and
     * never cleared here. It travels to the host as the receiptneeded query value of action=9, and
     * because the field persists, a later account record without that flag still reports true.
     */
    private boolean receiptNeeded = false;
    /**
     * Latest memo text. Pushes and loaded records overwrite it, and the memo button replaces it
     * from the mode's holder just before the dialog opens. Mode 1 always opens the dialog empty,
     * because baseRoute carries no note.
     */
    private String memo;
    /**
     * Read in onCreate from the stored preference JWT_ACCESS_TOKEN, with an empty string when the
     * key is absent, and handed to every loader and to the account client the name view creates.
     */
    private String accessToken;
    /**
     * Taken from BOOKING_PRICE, which newInstance fills with the fare's id rather than an amount.
     * Its only use is as the argument to priceFetcher.
     */
    private int bookingPrice;
    /**
     * Taken from BOOKING_DRIVER, which newInstance fills with the discount's id. It only names the
     * PubNub client, as DRIVER_ followed by the number. For example, id 17 gives DRIVER_17.
     */
    private int bookingDriverId;
    /**
     * Reservation id from the arguments. It names the fifth channel of each mode and is the key
     * each reservation loader fetches by, including the reload started from the customer name
     * view.
     */
    private int reservationId;
    /**
     * Booking id from the arguments. It appears in four channel names and in the Firebase topic,
     * filters toll price pushes, goes out with action=3 on cancel, and is handed to the cancel
     * dialog.
     */
    private int bookingId;
    /**
     * Expected values are 1, 2 and 3. Any other value subscribes no channels and starts no
     * reservation loader. The GPS button then does nothing, and refreshRouteDisplay updates only
     * the paid marker.
     */
    private int bookingMode;
    private TextView customerNameView;
    private TextView tollPriceView;
    /**
     * True from the moment a customer name tap starts a reload until the account branch of
     * onObjectLoaded handles the result. While it is true the name view is not clickable, so a
     * second tap cannot start a second reload.
     */
    private Boolean customerNameLoading = false;
    private ImageButton contactButton;
    private ImageButton cancelButton;

    private TextView basePriceView;
    /**
     * Loaded once in onCreate with an infinite repeat count. The push handlers and the stop-record
     * load start it on the memo button, and it runs until the memo button tap calls
     * clearAnimation.
     */
    private Animation shakeAnimation;
    /**
     * Dialog opened by the last memo tap. Route pushes write the new memo into it whenever it is
     * non-null. Nothing here sets it back to null, so after dismissal the pushes still reach the
     * old dialog object.
     */
    private MemoDialogFragment memoDialog;
    private ImageButton gpsButton;

    /**
     * Phone taken from created_by in whichever reservation record loaded last. The contact button
     * needs it to be non-null and non-empty; otherwise it shows an error toast.
     */
    private String customerPhone;
    /**
     * Host captured in onAttach and cleared in onDetach. sendNavigation drops every URI while it
     * is null.
     */
    private UriListener navigationListener;

    private ImageButton memoButton;
    private TextView addressView;
    /**
     * Starts as PICKINGUP in onCreate, is then mapped from BOOKING_STATUS, and is replaced later
     * through setBookingState. The GPS target, the address text and every navigation URI that
     * refreshRouteDisplay and onObjectLoaded send depend on it.
     */
    private JobStatus bookingState;
    private ImageView profileImageView;
    private TextView stopPriceView;

    /**
     * Handler() without a looper argument binds to the looper of the thread that runs this field
     * initialiser, which is the thread that constructs the fragment. Toll price pushes arrive as
     * what 1 with the price boxed as a Double, so the toll text is written on that thread and not
     * on the PubNub callback thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Only what 1 is handled. Its obj is the boxed double from the price push, so a pushed
            // 4.25 is shown as $4.25 after the toll label.
            if (message.what == 1) {
                // getResources throws IllegalStateException on a fragment that is not attached to
                // an activity. For that reason the label is fetched only when isAdded is true, and
                // otherwise the text is just the dollar sign and the amount.
                if (BookingFragment.this.isAdded()) {
                    tollPriceView.setText(getResources().getString(R.string.toll_price) + "$" + message.obj.toString());
                } else {
                    tollPriceView.setText("$" + message.obj.toString());
                }
            }
            // Passing every message on to the base class keeps default Handler behaviour for any
            // other what values, which this code does not handle itself.
            super.handleMessage(message);
        }
    };
    /**
     * Created in onCreate, named after the driver id and shared by all five channels of the mode.
     * onDestroy unsubscribes it and destroys it, and it stays null when the fragment has no
     * arguments.
     */
    private PubNub pubNubClient;
    /**
     * Receives every message from the subscribed channels and sorts it by the set of keys it
     * carries. The first matching branch wins, so the order of the tests decides, for example,
     * that a route push with base_account updates route and never reaches the later stopRoute or
     * baseRoute branches.
     */
    SubscribeCallback pubNubCallback = new SubscribeCallback() {

        @Override
        public void message(PubNub p1, PNMessageResult message) {
            // One try covers the whole message. A non-object payload makes Gson's getAsJsonObject
            // throw, and so does any missing nested field such as loc_from.zip, or a value of the
            // wrong type. The exception is printed and the rest of that branch is skipped, so
            // fields set before the throw stay changed.
            try {
                if (message.getMessage() != null) {
                    // Status events are tested first. A message with status, created_at,
                    // created_by and booking never falls through to the price or route tests, even
                    // when its status is not one of the seven listed below.
                    if (message.getMessage().getAsJsonObject().has("status")
                            && message.getMessage().getAsJsonObject().has("created_at")
                            && message.getMessage().getAsJsonObject().has("created_by")
                            && message.getMessage().getAsJsonObject().has("booking")) {
                        // Only these seven status values are passed on; every other status in this
                        // shape is ignored. For example, a status equal to
                        // BookingCancelled.getValue() with booking 42 produces an action=5 URI
                        // carrying booking_id=42 and that status number. The booking id is taken
                        // from the message and is not compared with bookingId.
                        if (message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingCancelExpensive
                                .getValue()
                                || message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingCancelIncorrect
                                .getValue()
                                || message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingCancelled
                                .getValue()
                                || message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingCancelOthers
                                .getValue()
                                || message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingCancelTime
                                .getValue()
                                || message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingResend
                                .getValue()
                                || message.getMessage().getAsJsonObject().get("status").getAsInt() == BookingEvent.BookingSwitch
                                .getValue()) {
                            // The action=5 URI goes out directly on the callback thread, so the
                            // host's onUriReceived runs there as well.
                            BookingFragment.this
                                    .sendNavigation(Uri
                                            .parse("partnerapp.example://BookingFragment" + "?action=5&booking_id=" + message
                                                    .getMessage().getAsJsonObject().get("booking").getAsInt() + "&status="
                                                    + message.getMessage().getAsJsonObject().get("status").getAsInt()));
                        }
                    } else if (message.getMessage().getAsJsonObject().has("price")
                            && message.getMessage().getAsJsonObject().has("booking") && message.getMessage().getAsJsonObject().has("created_by")
                            && message.getMessage().getAsJsonObject().has("type")) {
                        // A numeric price push is applied only when its booking field equals
                        // bookingId; pushes for any other booking are dropped here. Such a message
                        // also has created_by and type, so it never reaches the object-priced
                        // branch further down.
                        if (message.getMessage().getAsJsonObject().get("booking").getAsInt() == bookingId) {
                            // The price is boxed into the message and written to the toll view by
                            // messageHandler on its own thread. This callback itself does not
                            // touch the view.
                            double price = message.getMessage().getAsJsonObject().get("price").getAsDouble();
                            Message msg = messageHandler.obtainMessage(1, price);
                            messageHandler.sendMessage(msg);
                        }
                    } else if (message.getMessage().getAsJsonObject().has("loc_from")
                            && message.getMessage().getAsJsonObject().has("loc_to") && message.getMessage().getAsJsonObject().has("seat")
                            && message.getMessage().getAsJsonObject().has("created_by") && message.getMessage().getAsJsonObject().has("memo")
                            && message.getMessage().getAsJsonObject().has("base_account")) {
                        // Route pushes for mode 3, recognised by base_account. The memo field is
                        // overwritten first. route must already have been built by onObjectLoaded;
                        // if it is still null, the first route setter below throws and the outer
                        // catch prints the exception.
                        BookingFragment.this.memo = message.getMessage().getAsJsonObject().get("memo").getAsString();
                        // The Place constructor takes name, address, city, state, zip, latitude
                        // and longitude in that order. Every one of the seven fields must exist in
                        // both loc_from and loc_to, or Gson throws before any route field is
                        // changed.
                        Place from = new Place(message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("name").getAsString(),
                                message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("address").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from")
                                .get("city").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("state").getAsString(), message
                                .getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("zip").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from")
                                .get("latitude").getAsDouble(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("longitude")
                                .getAsDouble());
                        Place to = new Place(message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("name").getAsString(),
                                message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("address").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to")
                                .get("city").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("state").getAsString(), message
                                .getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("zip").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to")
                                .get("latitude").getAsDouble(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("longitude").getAsDouble());

                        // paid is optional in a push. When the key is absent, the previous value
                        // stays and so does the base price marker.
                        if (message.getMessage().getAsJsonObject().has("paid")) {
                            BookingFragment.this.paid = message.getMessage().getAsJsonObject().get("paid").getAsBoolean();
                        }
                        // round_trip goes into setActive and carpool into setFlagged, the same
                        // mapping onObjectLoaded uses when it builds route, so refreshRouteDisplay
                        // reads both kinds of update the same way.
                        if (message.getMessage().getAsJsonObject().has("round_trip")) {
                            route.setActive(message.getMessage().getAsJsonObject().get("round_trip").getAsBoolean());
                        }
                        if (message.getMessage().getAsJsonObject().has("carpool")) {
                            BookingFragment.this.route.setFlagged(message.getMessage().getAsJsonObject().get("carpool").getAsBoolean());
                        }
                        // The label is set from the memo stored a few lines above, so the dialog
                        // and the memo button tap both read the pushed text.
                        route.setLabel(memo);
                        route.setOrigin(from);
                        route.setDestination(to);
                        // seat is read without a has check, so a push without it throws here,
                        // after origin and destination have already been replaced.
                        route.setSpare(message.getMessage().getAsJsonObject().get("seat").getAsInt());
                        // View changes have to run on the main thread in Android, so the redraw is
                        // posted to the main looper. The model fields above were changed on the
                        // callback thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                BookingFragment.this.refreshRouteDisplay();
                                // Here the shake starts whenever the pushed memo is non-empty,
                                // even after the driver has opened the memo; the loaded-record
                                // paths check memoEdited and this path does not.
                                if (!BookingFragment.this.memo.isEmpty()) {
                                    memoButton.startAnimation(shakeAnimation);

                                }
                            }
                        });
                        // An open memo dialog is given the new text right away, on the callback
                        // thread, without waiting for the posted redraw.
                        if (memoDialog != null) {
                            memoDialog.setMemoText(BookingFragment.this.route.getLabel());
                        }
                        // action=11 is sent on the callback thread after the redraw has only been
                        // queued, so the host may receive it before addressView shows the new
                        // place.
                        BookingFragment.this.sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=11"));
                    } else if (message.getMessage().getAsJsonObject().has("loc_from")
                            && message.getMessage().getAsJsonObject().has("loc_to") && message.getMessage().getAsJsonObject().has("seat")
                            && message.getMessage().getAsJsonObject().has("created_by") && message.getMessage().getAsJsonObject().has("memo")
                            && message.getMessage().getAsJsonObject().has("base")) {
                        // Route pushes for mode 2, recognised by a base key instead of
                        // base_account. This branch mirrors the one above but writes into
                        // stopRoute. stopRoute must already have been built by onObjectLoaded.
                        BookingFragment.this.memo = message.getMessage().getAsJsonObject().get("memo").getAsString();
                        Place from = new Place(message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("name").getAsString(),
                                message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("address").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from")
                                .get("city").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("state").getAsString(), message
                                .getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("zip").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from")
                                .get("latitude").getAsDouble(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("longitude")
                                .getAsDouble());
                        Place to = new Place(message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("name").getAsString(),
                                message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("address").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to")
                                .get("city").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("state").getAsString(), message
                                .getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("zip").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to")
                                .get("latitude").getAsDouble(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("longitude").getAsDouble());
                        if (message.getMessage().getAsJsonObject().has("paid")) {
                            BookingFragment.this.paid = message.getMessage().getAsJsonObject().get("paid").getAsBoolean();
                        }
                        if (message.getMessage().getAsJsonObject().has("round_trip")) {
                            // The same key mapping as in onObjectLoaded: round_trip goes into
                            // setPaid and carpool into setRefundable. refreshRouteDisplay reads
                            // them back as isPaid and isRefundable for the right-hand drawable.
                            stopRoute.setPaid(message.getMessage().getAsJsonObject().get("round_trip").getAsBoolean());
                        }
                        if (message.getMessage().getAsJsonObject().has("carpool")) {
                            stopRoute.setRefundable(message.getMessage().getAsJsonObject().get("carpool").getAsBoolean());
                        }
                        // The note holds the memo, and the memo button shows it in the dialog when
                        // bookingMode is 2.
                        stopRoute.setNote(memo);
                        stopRoute.setOrigin(from);
                        stopRoute.setDestination(to);
                        // seat becomes the holder's seat count. It is read without a has check, so
                        // a missing seat throws after origin and destination have changed.
                        stopRoute.setSeats(message.getMessage().getAsJsonObject().get("seat").getAsInt());
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                BookingFragment.this.refreshRouteDisplay();
                                // As in the mode 3 branch, a non-empty memo starts the shared
                                // infinite shake whatever memoEdited says.
                                if (!BookingFragment.this.memo.isEmpty()) {
                                    memoButton.startAnimation(shakeAnimation);
                                }
                            }
                        });
                        if (memoDialog != null) {
                            memoDialog.setMemoText(BookingFragment.this.stopRoute.getNote());
                        }
                        // action=11 is sent after the redraw has been queued, the same order as in
                        // the mode 3 branch.
                        BookingFragment.this.sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=11"));
                    } else if (message.getMessage().getAsJsonObject().has("loc_from")
                            && message.getMessage().getAsJsonObject().has("loc_to") && message.getMessage().getAsJsonObject().has("seat")
                            && message.getMessage().getAsJsonObject().has("created_by")) {
                        // Pushes without memo update baseRoute. They match only when neither
                        // base_account nor base is present, because those two shapes are tested
                        // first. The memo field and the memo button are not touched.
                        Place from = new Place(message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("name").getAsString(),
                                message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("address").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from")
                                .get("city").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("state").getAsString(), message
                                .getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("zip").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from")
                                .get("latitude").getAsDouble(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_from").get("longitude")
                                .getAsDouble());
                        Place to = new Place(message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("name").getAsString(),
                                message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("address").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to")
                                .get("city").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("state").getAsString(), message
                                .getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("zip").getAsString(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to")
                                .get("latitude").getAsDouble(), message.getMessage().getAsJsonObject().getAsJsonObject("loc_to").get("longitude").getAsDouble());
                        if (message.getMessage().getAsJsonObject().has("paid")) {
                            BookingFragment.this.paid = message.getMessage().getAsJsonObject().get("paid").getAsBoolean();
                        }
                        if (message.getMessage().getAsJsonObject().has("round_trip")) {
                            // round_trip goes into setFlagged and carpool into setRefundable,
                            // matching how onObjectLoaded fills a new Segment.
                            baseRoute.setFlagged(message.getMessage().getAsJsonObject().get("round_trip").getAsBoolean());
                        }
                        if (message.getMessage().getAsJsonObject().has("carpool")) {
                            baseRoute.setRefundable(message.getMessage().getAsJsonObject().get("carpool").getAsBoolean());
                        }
                        baseRoute.setOrigin(from);
                        baseRoute.setDestination(to);
                        // seat goes into setCount, which is the Segment counterpart of setSpare
                        // and setSeats.
                        baseRoute.setCount(message.getMessage().getAsJsonObject().get("seat").getAsInt());
                        // In this branch action=11 is sent before the redraw is queued, and the
                        // memo button is not shaken.
                        BookingFragment.this.sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=11"));
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                BookingFragment.this.refreshRouteDisplay();
                            }
                        });
                    } else if (message.getMessage().getAsJsonObject().has("paid")) {
                        // A push carrying only the paid flag. The price text is left alone; only
                        // the right-hand drawable on basePriceView is switched, on the main looper.
                        BookingFragment.this.paid = message.getMessage().getAsJsonObject().get("paid").getAsBoolean();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                // Only the right-hand drawable changes. Passing 0 removes it, and
                                // the price text already on the view stays as it is.
                                if (BookingFragment.this.paid) {
                                    basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid, 0);
                                } else {
                                    basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            }
                        });
                    } else if (message.getMessage().getAsJsonObject().has("price")) {
                        // Here price is an object holding amount, for example {"amount":20}, which
                        // is shown as the base price label followed by $20.0 because
                        // String.valueOf of a double always keeps a decimal. A plain numeric price
                        // that matches no earlier branch makes getAsJsonObject throw, and the
                        // catch prints it.
                        if (BookingFragment.this.isAdded()) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            // The amount is read on the callback thread and captured as a final
                            // local, so the posted runnable reads no JSON.
                            final double price = message.getMessage().getAsJsonObject().get("price").getAsJsonObject().get("amount").getAsDouble();
                            handler.post(new Runnable() {
                                public void run() {
                                    // isAdded is checked again because the fragment may have
                                    // detached between posting and running. In that case the text
                                    // falls back to the dollar sign and the amount without the
                                    // label.
                                    if (BookingFragment.this.isAdded()) {
                                        basePriceView.setText(getResources().getString(R.string.base_price) + "$" + String
                                                .valueOf(price));
                                        if (BookingFragment.this.paid) {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid, 0);
                                        } else {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        }
                                    } else {
                                        basePriceView.setText("$" + String.valueOf(price));
                                        if (BookingFragment.this.paid) {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid, 0);
                                        } else {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception exception) {
                // Exceptions are printed and nothing else happens: no state is rolled back and
                // nothing is sent to the host.
                exception.printStackTrace();
            }

        }

        // Only four status categories are logged, with their names as the message. Every other
        // category falls through the switch and nothing happens; reconnects and disconnects do not
        // trigger any resubscription here.
        @Override
        public void status(PubNub p1, PNStatus p2) {
            // you can take any actions when the connection status
            // changes. this is optional.
            switch (p2.getCategory()) {
                // The debug tag is BookingFragment for all four cases, so filtering the log on
                // that tag shows the connection history of this screen.
                case PNDecryptionErrorCategory:
                    Log.d("BookingFragment", "PNDecryptionErrorCategory");
                    break;
                case PNReconnectedCategory:
                    Log.d("BookingFragment", "PNReconnectedCategory");
                    break;
                case PNConnectedCategory:
                    Log.d("BookingFragment", "PNConnectedCategory");
                    break;
                case PNUnexpectedDisconnectCategory:
                    Log.d("BookingFragment", "PNUnexpectedDisconnectCategory");
                    break;
            }
        }

        // Presence events are received because of the callback type and are ignored.
        @Override
        public void presence(PubNub p1, PNPresenceEventResult p2) {

        }

    };

    /**
     * The host activity must implement UriListener, or attaching throws a RuntimeException and the
     * fragment cannot be used. This is the only place navigationListener is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UriListener) {
            navigationListener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dispatches on the id of the tapped view. The GPS, contact, cancel and memo buttons are wired
     * in onCreateView; the customer name view is wired only by the account-record branch of
     * onObjectLoaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends action=1 with the latitude and longitude of the next place, which depends on
            // the mode and bookingState. A break inside an inner if leaves the mode switch, so the
            // toast at the end of each mode appears only when no rule produced a URI.
            case R.id.buttonBookingGPS:
                switch (bookingMode) {
                    case 1:
                        // Mode 1 uses baseRoute, which has no legs. In PICKINGUP,
                        // DESTINATIONPICKEDUP and ARRIVEDATDESTINATION it targets the origin. In
                        // ARRIVEDATPICKUP and PICKEDUP it targets the destination. The stop states
                        // and DROPPEDOFF fall through to the toast.
                        if (bookingState == JobStatus.PICKINGUP || bookingState == JobStatus.DESTINATIONPICKEDUP
                                || bookingState == JobStatus.ARRIVEDATDESTINATION) {
                            // If baseRoute or its origin has not been loaded yet, this test fails,
                            // control falls through to the destination test and then to the toast.
                            if (baseRoute != null && baseRoute.getOrigin() != null) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + baseRoute.getOrigin().getLatitude() + "&longitude="
                                        + baseRoute.getOrigin().getLongitude()));
                                break;
                            }
                        }
                        // After pickup the destination is the target, because a Segment has no
                        // stops in between.
                        if (bookingState == JobStatus.ARRIVEDATPICKUP || bookingState == JobStatus.PICKEDUP) {
                            if (baseRoute != null && baseRoute.getDestination() != null) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + baseRoute.getDestination().getLatitude() + "&longitude="
                                        + baseRoute.getDestination().getLongitude()));
                                break;
                            }
                        }
                        // Reached when the holder or the place is missing, or when the state is
                        // one the rules above do not cover. The gps string is shown as a short
                        // toast.
                        Toast.makeText(getContext(), getResources().getString(R.string.gps), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // Mode 2 uses stopRoute. The origin rule is the same as in mode 1. After
                        // pickup it targets legs[0] when there are stops and the destination when
                        // there are none.
                        if (bookingState == JobStatus.PICKINGUP || bookingState == JobStatus.DESTINATIONPICKEDUP
                                || bookingState == JobStatus.ARRIVEDATDESTINATION) {
                            if (stopRoute != null && stopRoute.getOrigin() != null) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getOrigin().getLatitude() + "&longitude="
                                        + stopRoute.getOrigin().getLongitude()));
                                break;
                            }

                        }
                        // With an empty legs array, the next place after pickup is the
                        // destination.
                        if (bookingState == JobStatus.ARRIVEDATPICKUP || bookingState == JobStatus.PICKEDUP) {
                            if (stopRoute != null && stopRoute.getDestination() != null && stopRoute.getLegs() != null
                                    && stopRoute.getLegs() != null && stopRoute.getLegs().length == 0) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                                break;
                            }
                        }

                        // With at least one stop, the first stop comes next. For example, PICKEDUP
                        // with two legs fails the empty test above and navigates to legs[0].
                        if (bookingState == JobStatus.ARRIVEDATPICKUP || bookingState == JobStatus.PICKEDUP) {
                            if (stopRoute != null && stopRoute.getLegs().length > 0) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getLegs()[0].getPlace().getLatitude() + "&longitude="
                                        + stopRoute.getLegs()[0].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // At ARRIVEDATSTOP n, exactly n legs means the last stop is done, so the
                        // target is the destination. More than n legs means the target is legs[n].
                        // For example, with three legs, ARRIVEDATSTOPONE goes to legs[1] and
                        // ARRIVEDATSTOPTHREE goes to the destination.
                        if (bookingState == JobStatus.ARRIVEDATSTOPONE) {
                            if (stopRoute != null && stopRoute.getLegs().length == 1) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                                break;
                            }
                        }
                        // Leg indexes are zero-based. Arriving at stop one therefore means legs[0]
                        // is done, and legs[1] is next.
                        if (bookingState == JobStatus.ARRIVEDATSTOPONE) {
                            if (stopRoute != null && stopRoute.getLegs().length > 1) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getLegs()[1].getPlace().getLatitude() + "&longitude="
                                        + stopRoute.getLegs()[1].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // Stop two: two legs means the destination is next, more than two means
                        // legs[2].
                        if (bookingState == JobStatus.ARRIVEDATSTOPTWO) {
                            if (stopRoute != null && stopRoute.getLegs().length == 2) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                                break;
                            }
                        }
                        // The third of five possible stop legs, reached from stop two.
                        if (bookingState == JobStatus.ARRIVEDATSTOPTWO) {
                            if (stopRoute != null && stopRoute.getLegs().length > 2) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getLegs()[2].getPlace().getLatitude() + "&longitude="
                                        + stopRoute.getLegs()[2].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // Stop three: three legs means the destination, more than three means
                        // legs[3].
                        if (bookingState == JobStatus.ARRIVEDATSTOPTHREE) {
                            if (stopRoute != null && stopRoute.getLegs().length == 3) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPTHREE) {
                            if (stopRoute != null && stopRoute.getLegs().length > 3) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getLegs()[3].getPlace().getLatitude() + "&longitude="
                                        + stopRoute.getLegs()[3].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // Stop four: four legs means the destination, more than four means
                        // legs[4].
                        if (bookingState == JobStatus.ARRIVEDATSTOPFOUR) {
                            if (stopRoute != null && stopRoute.getLegs().length == 4) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPFOUR) {
                            if (stopRoute != null && stopRoute.getLegs().length > 4) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getLegs()[4].getPlace().getLatitude() + "&longitude="
                                        + stopRoute.getLegs()[4].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // In mode 2, arriving at stop five with more than four legs targets the
                        // destination. Fewer legs fall through to the toast.
                        if (bookingState == JobStatus.ARRIVEDATSTOPFIVE) {
                            if (stopRoute != null && stopRoute.getLegs().length > 4) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                                break;
                            }
                        }
                        // This toast is shared by every mode 2 case that found no target.
                        Toast.makeText(getContext(), getResources().getString(R.string.gps), Toast.LENGTH_SHORT).show();
                        break;
                    // Mode 3 applies the mode 2 rules to route, with one difference at stop five,
                    // shown below.
                    case 3:
                        // Same origin rule as the other modes.
                        if (bookingState == JobStatus.PICKINGUP || bookingState == JobStatus.DESTINATIONPICKEDUP
                                || bookingState == JobStatus.ARRIVEDATDESTINATION) {
                            if (route != null && route.getOrigin() != null) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getOrigin().getLatitude() + "&longitude="
                                        + route.getOrigin().getLongitude()));
                                break;
                            }
                        }
                        // No stops: after pickup the target is the destination.
                        if (bookingState == JobStatus.ARRIVEDATPICKUP || bookingState == JobStatus.PICKEDUP) {
                            if (route != null && route.getDestination() != null && route.getLegs() != null
                                    && route.getLegs() != null && route.getLegs().length == 0) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getDestination().getLatitude() + "&longitude="
                                        + route.getDestination().getLongitude()));
                                break;
                            }
                        }

                        // One or more stops: the first stop comes first.
                        if (bookingState == JobStatus.ARRIVEDATPICKUP || bookingState == JobStatus.PICKEDUP) {
                            if (route != null && route.getLegs().length > 0) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getLegs()[0].getPlace().getLatitude() + "&longitude="
                                        + route.getLegs()[0].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // Each stop state below checks for equality first, then for more legs, as
                        // in mode 2.
                        if (bookingState == JobStatus.ARRIVEDATSTOPONE) {
                            if (route != null && route.getLegs().length == 1) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getDestination().getLatitude() + "&longitude="
                                        + route.getDestination().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPONE) {
                            if (route != null && route.getLegs().length > 1) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getLegs()[1].getPlace().getLatitude() + "&longitude="
                                        + route.getLegs()[1].getPlace().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPTWO) {
                            if (route != null && route.getLegs().length == 2) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getDestination().getLatitude() + "&longitude="
                                        + route.getDestination().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPTWO) {
                            if (route != null && route.getLegs().length > 2) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getLegs()[2].getPlace().getLatitude() + "&longitude="
                                        + route.getLegs()[2].getPlace().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPTHREE) {
                            if (route != null && route.getLegs().length == 3) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getDestination().getLatitude() + "&longitude="
                                        + route.getDestination().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPTHREE) {
                            if (route != null && route.getLegs().length > 3) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getLegs()[3].getPlace().getLatitude() + "&longitude="
                                        + route.getLegs()[3].getPlace().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPFOUR) {
                            if (route != null && route.getLegs().length == 4) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getDestination().getLatitude() + "&longitude="
                                        + route.getDestination().getLongitude()));
                                break;
                            }
                        }
                        if (bookingState == JobStatus.ARRIVEDATSTOPFOUR) {
                            if (route != null && route.getLegs().length > 4) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getLegs()[4].getPlace().getLatitude() + "&longitude="
                                        + route.getLegs()[4].getPlace().getLongitude()));
                                break;
                            }
                        }
                        // In mode 3, stop five needs exactly five legs before it targets the
                        // destination. With any other count the toast is shown.
                        if (bookingState == JobStatus.ARRIVEDATSTOPFIVE) {
                            if (route != null && route.getLegs().length == 5) {
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=1&latitude="
                                        + route.getDestination().getLatitude() + "&longitude="
                                        + route.getDestination().getLongitude()));
                                break;
                            }
                        }
                        // Shown when route is missing or no rule matched the state.
                        Toast.makeText(getContext(), getResources().getString(R.string.gps), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Ends the GPS case. Without this break, control would fall into the contact case
                // and dial as well.
                break;
            // Sends action=2 with the stored phone appended as it is. The phone comes from the
            // most recently loaded reservation record.
            case R.id.buttonBookingContact:
                if (customerPhone != null && !customerPhone.isEmpty()) {
                    sendNavigation(
                            Uri.parse("partnerapp.example://BookingFragment" + "?action=2&phone="
                                    + customerPhone));
                } else {
                    // Shown when no record has supplied a phone yet, or when the phone was empty.
                    Toast.makeText(getContext(), getResources().getString(R.string.no_phone_number_error), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.buttonBookingMemo:
                // From this first tap on, loaded records stop starting the memo shake. Only pushes
                // can start it again.
                memoEdited = true;
                // Picks the memo text for the dialog from the mode's holder. When the holder is
                // still null, memo keeps whatever value it had; mode 1 and unknown modes always
                // open an empty memo.
                switch (bookingMode) {
                    case 1:
                        memo = "";
                        break;
                    case 2:
                        if (stopRoute != null) {
                            memo = stopRoute.getNote();
                        }
                        break;
                    case 3:
                        if (route != null) {
                            memo = route.getLabel();
                        }
                        break;
                    default:
                        memo = "";
                        break;
                }
                // Stops the infinite shake that the pushes and loads started, because the driver
                // has now opened the memo.
                memoButton.clearAnimation();
                fragmentManager = getFragmentManager();
                // The dialog is kept in memoDialog so that route pushes can replace its text while
                // it is open.
                memoDialog = MemoDialogFragment.newInstance(memo);
                memoDialog.show(fragmentManager, "Booking Memo Fragment");
                break;
            // Shows the cancel dialog with the booking id and mode, and at the same moment sends
            // action=3 with the booking id. The URI does not wait for anything the dialog does.
            case R.id.buttonBookingCancel:
                fragmentManager = getFragmentManager();
                BookingCancelDialogFragment.newInstance(bookingId, bookingMode).show(fragmentManager,
                        "Booking Cancel Fragment");
                sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=3&booking_id="
                        + bookingId));
                break;
            // Only mode 3 reacts; in the other modes a tap does nothing. This listener is attached
            // only after an account record with receipt_needed true.
            case R.id.textViewBookingCustomerName:
                if (bookingMode == 3) {
                    // The view is made unclickable and customerNameLoading is set, so repeated
                    // taps cannot start another reload. The account branch of onObjectLoaded
                    // restores both when the result arrives.
                    customerNameView.setClickable(false);
                    customerNameLoading = true;
                    // A new client is created for every tap instead of reusing
                    // accountReservationFetcher; it reports to this fragment like the others.
                    AccountReservationClient accountClient = new AccountReservationClient(BookingFragment.this,
                            reservationId, accessToken);
                    try {
                        // Its result is expected to come back through onObjectLoaded, where the
                        // customerNameLoading block reports the signature state as action=10.
                        accountClient.fetchAccountReservations();
                    } catch (JSONException e1) {
                        // A JSONException thrown while starting the reload restores the view at
                        // once, because no result will come back.
                        customerNameLoading = false;
                        customerNameView.setClickable(true);
                    }
                }

                break;

        }
    }

    /**
     * All setup depends on the arguments that newInstance supplies. A fragment created without
     * them starts no loaders, leaves pubNubClient null and leaves bookingState unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Default state until the BOOKING_STATUS mapping at the end of this method. A loader
            // that called back before that mapping would see PICKINGUP.
            this.bookingState = JobStatus.PICKINGUP;
            this.bookingId = getArguments().getInt("BOOKING_ID");
            this.bookingDriverId = getArguments().getInt("BOOKING_DRIVER");
            this.reservationId = getArguments().getInt("BOOKING_RESERVATION");
            getArguments().getInt("BOOKING_TIME");
            getArguments().getInt("BOOKING_RATE");
            // These are the argument values that newInstance stores; the comments on the fields
            // above say which summary id each one holds.
            this.bookingPrice = getArguments().getInt("BOOKING_PRICE");
            this.bookingMode = getArguments().getInt("BOOKING_MODE");
            // The shared memo shake. Because it repeats forever, only clearAnimation in the memo
            // tap stops it.
            shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            shakeAnimation.setRepeatCount(Animation.INFINITE);
            // PreferenceStore is given the context before getPreferences is called, so the token
            // can be read from the shared preferences it manages.
            PreferenceStore.setContext(getContext());
            // A missing token becomes an empty string. The loaders are still created and started
            // with it.
            accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
            // One client per driver id, named DRIVER_ followed by the id. All five channels of the
            // mode share it, and onDestroy releases it.
            pubNubClient = PubNubHelper.createPubNub("DRIVER_" + bookingDriverId);
            ArrayList<String> channelList = new ArrayList<>();
            // The three price loaders are created whatever the mode is, and only the one that
            // matches the mode is started below. priceFetcher is created and later started for
            // every mode.
            priceFetcher = new PriceLoader(BookingFragment.this, this.bookingPrice, this.accessToken);
            driverPriceFetcher = new BookingPricesRequest2(BookingFragment.this, this.bookingId, this.accessToken);
            basePriceFetcher = new BasePriceRequest(BookingFragment.this, this.bookingId, this.accessToken);
            accountPriceFetcher = new BookingPricesRequest(BookingFragment.this, this.bookingId, this.accessToken);
            // The mode picks the channel prefix: none for 1, BASE_ for 2 and BASE_ACCOUNT_ for 3.
            // For example, mode 2 with booking 42 and reservation 7 subscribes
            // BASE_BOOKING_CANCEL_42_CHANNEL, BASE_BOOKING_PRICE_42_CHANNEL,
            // BASE_BOOKING_42_CHANNEL, PRICE_42_CHANNEL and BASE_RESERVATION_7_CHANNEL.
            switch (bookingMode) {
                case 1:
                    channelList.add("BOOKING_CANCEL_" + bookingId + "_CHANNEL");
                    channelList.add("BOOKING_PRICE_" + bookingId + "_CHANNEL");
                    channelList.add("BOOKING_" + bookingId + "_CHANNEL");
                    channelList.add("PRICE_" + bookingId + "_CHANNEL");
                    channelList.add("RESERVATION_" + reservationId + "_CHANNEL");
                    driverReservationFetcher = new ReservationRequest(BookingFragment.this, this.reservationId,
                            this.accessToken);
                    // Each start has its own try, so a JSONException in the reservation request
                    // does not stop the price request that follows. The exception is swallowed
                    // without any message.
                    try {
                        driverReservationFetcher.fetchReservation();
                    } catch (JSONException localJSONException6) {
                    }
                    try {
                        driverPriceFetcher.fetchPrices();
                    } catch (JSONException localJSONException7) {
                    }
                    // Besides the PubNub channels, the mode 1 status topic for this booking is
                    // subscribed through Firebase Messaging.
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("push_android_driver_booking_status_" + bookingId);
                    break;
                // Mode 2 uses the base reservation loader and reloadBasePrices on the base price
                // loader.
                case 2:
                    channelList.add("BASE_BOOKING_CANCEL_" + bookingId + "_CHANNEL");
                    channelList.add("BASE_BOOKING_PRICE_" + bookingId + "_CHANNEL");
                    channelList.add("BASE_BOOKING_" + bookingId + "_CHANNEL");
                    channelList.add("PRICE_" + bookingId + "_CHANNEL");
                    channelList.add("BASE_RESERVATION_" + reservationId + "_CHANNEL");
                    baseReservationFetcher = new BaseReservationRequest(BookingFragment.this, this.reservationId,
                            this.accessToken);
                    try {
                        baseReservationFetcher.fetchBaseReservation();
                    } catch (JSONException localJSONException2) {
                    }
                    try {
                        basePriceFetcher.reloadBasePrices();
                    } catch (JSONException localJSONException3) {
                    }
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("push_android_base_booking_status_" + bookingId);
                    break;
                // Mode 3 uses the account reservation loader, which the customer name tap also
                // uses, and its own price loader.
                case 3:
                    channelList.add("BASE_ACCOUNT_BOOKING_CANCEL_" + bookingId + "_CHANNEL");
                    channelList.add("BASE_ACCOUNT_BOOKING_PRICE_" + bookingId + "_CHANNEL");
                    channelList.add("BASE_ACCOUNT_BOOKING_" + bookingId + "_CHANNEL");
                    channelList.add("PRICE_" + bookingId + "_CHANNEL");
                    channelList.add("BASE_ACCOUNT_RESERVATION_" + reservationId + "_CHANNEL");
                    accountReservationFetcher = new AccountReservationClient(BookingFragment.this, this.reservationId,
                            this.accessToken);
                    try {
                        accountReservationFetcher.fetchAccountReservations();
                    } catch (JSONException localJSONException4) {
                    }
                    try {
                        accountPriceFetcher.fetchPrices();
                    } catch (JSONException localJSONException5) {
                    }
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("push_android_base_account_booking_status_" + bookingId);
                    break;
                // An unknown mode adds no channels, so the subscription below receives an empty
                // list.
                default:
                    break;
            }
            // The subscription is made only after the list is complete, so one call covers all
            // five channels with pubNubCallback.
            PubNubHelper.subscribeToChannels(pubNubClient, channelList, pubNubCallback);
            try {
                // priceFetcher starts for every mode. Its JSONException is swallowed like the
                // others.
                this.priceFetcher.loadPrice();
            } catch (JSONException localJSONException8) {
            }
            // BookingStatusUtils turns the stored status number into a BookingEvent, and each
            // progress event maps to one JobStatus. Events not listed, such as the cancel events,
            // keep the PICKINGUP default.
            switch (BookingStatusUtils.toBookingEvent(getArguments().getInt("BOOKING_STATUS"))) {
                case BookingConfirmed:
                    this.bookingState = JobStatus.PICKINGUP;
                    break;
                case BookingArrived:
                    this.bookingState = JobStatus.ARRIVEDATPICKUP;
                    break;
                case BookingDestinationPickup:
                    this.bookingState = JobStatus.DESTINATIONPICKEDUP;
                    break;
                case BookingPickedUp:
                    this.bookingState = JobStatus.PICKEDUP;
                    break;
                case BookingDroppedOff:
                    this.bookingState = JobStatus.DROPPEDOFF;
                    break;
                case BookingArrivedAtDestination:
                    this.bookingState = JobStatus.ARRIVEDATDESTINATION;
                    break;
                case BookingArrivedAtStopOne:
                    this.bookingState = JobStatus.ARRIVEDATSTOPONE;
                    break;
                case BookingArrivedAtStopTwo:
                    this.bookingState = JobStatus.ARRIVEDATSTOPTWO;
                    break;
                case BookingArrivedAtStopThree:
                    this.bookingState = JobStatus.ARRIVEDATSTOPTHREE;
                    break;
                case BookingArrivedAtStopFour:
                    this.bookingState = JobStatus.ARRIVEDATSTOPFOUR;
                    break;
                case BookingArrivedAtStopFive:
                    this.bookingState = JobStatus.ARRIVEDATSTOPFIVE;
                    break;
                // The default case leaves bookingState as PICKINGUP.
                default:
                    break;
            }
        }
    }

    /**
     * Inflates the layout and keeps references to the views that the rest of the class writes.
     * Until this has run, every view field is null, so refreshRouteDisplay and the loader
     * callbacks need it to have completed first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking, container,
                false);
        // Four buttons share this fragment as their click listener. The customer name view is
        // deliberately left unwired here.
        gpsButton = (ImageButton) view.findViewById(R.id.buttonBookingGPS);
        gpsButton.setOnClickListener(this);
        contactButton = (ImageButton) view.findViewById(R.id.buttonBookingContact);
        contactButton.setOnClickListener(this);
        cancelButton = (ImageButton) view.findViewById(R.id.buttonBookingCancel);
        cancelButton.setOnClickListener(this);
        memoButton = (ImageButton) view.findViewById(R.id.buttonBookingMemo);
        memoButton.setOnClickListener(this);
        addressView = (TextView) view.findViewById(R.id.textViewBookingAddress);
        basePriceView = (TextView) view.findViewById(R.id.textViewBookingBasePrice);
        tollPriceView = (TextView) view.findViewById(R.id.textViewBookingTollPrice);
        // The name view becomes clickable only when onObjectLoaded attaches this fragment as its
        // listener for a receipt-needed account.
        customerNameView = (TextView) view.findViewById(R.id.textViewBookingCustomerName);
        profileImageView = (ImageView) view.findViewById(R.id.imageViewCustomerProfileImage);
        stopPriceView = (TextView) view.findViewById(R.id.textViewBookingStopPrice);
        return view;
    }

    /**
     * After the host is cleared, sendNavigation drops every URI. Pushes that arrive before
     * onDestroy still update the model, but nothing reaches the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        navigationListener = null;
    }

    /**
     * Leaves the channels subscribed in onCreate and releases the PubNub client, so that pushes no
     * longer reach a fragment that is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pubNubClient != null) {
            PubNubHelper.unsubscribeAll(pubNubClient);
            pubNubClient.destroy();
        }
    }

    /**
     * Redraws addressView for the current bookingState from the holder of the current mode and
     * re-sends the matching target. action=6 carries an origin, action=7 a next stop or
     * destination, and action=8 the final destination in some mode 2 and 3 paths. It touches views
     * directly, so it must run on the main thread after onCreateView.
     */
    @SuppressWarnings("deprecation")
    private void refreshRouteDisplay() {
        // The paid marker is refreshed first and separately from addressView. In DROPPEDOFF this
        // is the only change made.
        if (paid) {
            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid, 0);
        } else {
            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Switching on a null enum throws, so bookingState must already be set. onCreate sets it
        // whenever arguments exist.
        switch (bookingState) {
            // PICKINGUP shows the origin and sends action=6 with its coordinates. A mode only
            // draws when addressView and its holder exist.
            case PICKINGUP:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            // Every setCompoundDrawablesWithIntrinsicBounds call replaces all four
                            // drawables. So when several flag tests pass, the last call decides
                            // the right-hand icon and the left one.
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0, 0, 0);
                            // The text shows code and state when code is non-null and non-empty;
                            // otherwise it shows name and state. For example, an empty code with
                            // name N and state S shows "N S".
                            if (baseRoute.getOrigin().getCode() != null && !baseRoute.getOrigin().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getOrigin().getCode() + " "
                                        + baseRoute.getOrigin().getState());
                            } else {
                                addressView.setText(baseRoute.getOrigin().getName() + " "
                                        + baseRoute.getOrigin().getState());
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=6&latitude="
                                            + baseRoute.getOrigin().getLatitude() + "&longitude="
                                            + baseRoute.getOrigin().getLongitude()));
                        }
                        break;
                    // Mode 2 adds right-hand icons from isPaid, which holds round_trip, and
                    // isRefundable, which holds carpool.
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0, 0, 0);
                            if (stopRoute.getOrigin().getCode() != null && !stopRoute.getOrigin().getCode().isEmpty()) {
                                addressView.setText(stopRoute.getOrigin().getCode() + " "
                                        + stopRoute.getOrigin().getState());
                            } else {
                                addressView.setText(stopRoute.getOrigin().getName() + " "
                                        + stopRoute.getOrigin().getState());
                            }
                            // When both flags are true, the isRefundable call runs later and its
                            // right-hand id replaces the isPaid one.
                            if (stopRoute.isPaid()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                        2131230812, 0);
                            }
                            if (stopRoute.isRefundable()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                        2131230837, 0);
                            }
                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                    + stopRoute.getOrigin().getLatitude() + "&longitude="
                                    + stopRoute.getOrigin().getLongitude()));
                        }
                        break;
                    // Mode 3 shows only the isActive icon at pickup; isFlagged is not drawn in
                    // this state.
                    case 3:
                        if (addressView != null && route != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0, 0, 0);
                            if (route.getOrigin().getCode() != null && !route.getOrigin().getCode().isEmpty()) {
                                addressView.setText(route.getOrigin().getCode() + " "
                                        + route.getOrigin().getState());
                            } else {
                                addressView.setText(route.getOrigin().getName() + " "
                                        + route.getOrigin().getState());
                            }
                            if (route.isActive()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                        2131230812, 0);
                            }
                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                    + route.getOrigin().getLatitude() + "&longitude="
                                    + route.getOrigin().getLongitude()));
                        }
                        break;
                }
                break;
            // PICKEDUP and ARRIVEDATPICKUP share one body. Both show the first place after pickup.
            case PICKEDUP:
            case ARRIVEDATPICKUP:
                switch (bookingMode) {
                    case 1:
                        // Mode 1 has no stops, so it shows the destination with isFlagged and
                        // isRefundable icons and sends action=7.
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getDestination().getCode() != null
                                    && !baseRoute.getDestination().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getDestination().getCode() + " "
                                        + baseRoute.getDestination().getState());
                            } else {
                                addressView.setText(baseRoute.getDestination().getName() + " "
                                        + baseRoute.getDestination().getState());
                            }
                            if (baseRoute.isFlagged()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (baseRoute.isRefundable()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            // In mode 1 the destination is sent as action=7, while mode 2 and mode
                            // 3 use action=8 when they show the destination in this state.
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                            + baseRoute.getDestination().getLatitude() + "&longitude="
                                            + baseRoute.getDestination().getLongitude()));
                        }
                        break;
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            // With stops, mode 2 shows legs[0] with the marker_waypoint left icon
                            // and sends action=7.
                            if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 0) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (stopRoute.getLegs()[0].getPlace().getCode() != null
                                        && !stopRoute.getLegs()[0].getPlace().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getLegs()[0].getPlace().getCode() + " "
                                            + stopRoute.getLegs()[0].getPlace().getState());
                                } else {
                                    addressView.setText(stopRoute.getLegs()[0].getPlace().getName() + " "
                                            + stopRoute.getLegs()[0].getPlace().getState());
                                }
                                // A set flag swaps the waypoint marker for the id 2131230864 on
                                // the left, because each call replaces all four drawables.
                                if (stopRoute.isPaid()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230812, 0);
                                }
                                if (stopRoute.isRefundable()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230837, 0);
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                        + "?action=7&latitude=" + stopRoute.getLegs()[0].getPlace().getLatitude()
                                        + "&longitude=" + stopRoute.getLegs()[0].getPlace().getLongitude()));
                            } else {
                                // Without stops, the destination is shown and sent as action=8.
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (stopRoute.getDestination().getCode() != null
                                        && !stopRoute.getDestination().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getDestination().getCode() + " "
                                            + stopRoute.getDestination().getState());
                                } else {
                                    addressView.setText(stopRoute.getDestination().getName() + " "
                                            + stopRoute.getDestination().getState());
                                }
                                if (stopRoute.isPaid()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230812, 0);
                                }
                                if (stopRoute.isPaid()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230812, 0);
                                }
                                if (stopRoute.isRefundable()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230837, 0);
                                }
                                // The destination URI uses action=8 here, unlike the action=7 used
                                // for legs[0] above.
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                            }
                        }
                        break;
                    case 3:
                        if (addressView != null && route != null) {
                            // Mode 3 shows legs[0] without any flag icon. When there are no stops
                            // it shows the destination with the isActive and isFlagged icons.
                            if (route.getLegs() != null && route.getLegs().length > 0) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (route.getLegs()[0].getPlace().getCode() != null
                                        && !route.getLegs()[0].getPlace().getCode().isEmpty()) {
                                    addressView.setText(route.getLegs()[0].getPlace().getCode() + " "
                                            + route.getLegs()[0].getPlace().getState());
                                } else {
                                    addressView.setText(route.getLegs()[0].getPlace().getName() + " "
                                            + route.getLegs()[0].getPlace().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getLegs()[0].getPlace().getLatitude() + "&longitude="
                                                + route.getLegs()[0].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (route.getDestination().getCode() != null
                                        && !route.getDestination().getCode().isEmpty()) {
                                    addressView.setText(route.getDestination().getCode() + " "
                                            + route.getDestination().getState());
                                } else {
                                    addressView.setText(route.getDestination().getName() + " "
                                            + route.getDestination().getState());
                                }
                                if (route.isActive()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230812, 0);
                                }
                                if (route.isActive()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230812, 0);
                                }
                                if (route.isFlagged()) {
                                    addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            2131230837, 0);
                                }
                                // Here too the stopless destination is sent with action=8.
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                        + "?action=8&latitude=" + route.getDestination().getLatitude()
                                        + "&longitude=" + route.getDestination().getLongitude()));
                            }
                        }
                        break;
                }
                break;
            // DROPPEDOFF leaves addressView as it was and sends nothing; only the paid marker
            // above is refreshed.
            case DROPPEDOFF:
                break;
            // ARRIVEDATDESTINATION shows the origin again and sends action=6, in all three modes.
            case ARRIVEDATDESTINATION:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getOrigin().getCode() != null
                                    && !baseRoute.getOrigin().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getOrigin().getCode() + " "
                                        + baseRoute.getOrigin().getState());
                            } else {
                                addressView.setText(baseRoute.getOrigin().getName() + " "
                                        + baseRoute.getOrigin().getState());
                            }
                            if (baseRoute.isFlagged()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (baseRoute.isRefundable()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            // Mode 1 sends the origin coordinates with action=6, the same action
                            // as at pickup.
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=6&latitude="
                                            + baseRoute.getOrigin().getLatitude() + "&longitude="
                                            + baseRoute.getOrigin().getLongitude()));
                        }
                        break;
                    // Mode 2 draws the isPaid icon and then the isRefundable icon, so a carpool
                    // booking ends up showing the carpool icon.
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (stopRoute.getOrigin().getCode() != null
                                    && !stopRoute.getOrigin().getCode().isEmpty()) {
                                addressView.setText(stopRoute.getOrigin().getCode() + " "
                                        + stopRoute.getOrigin().getState());
                            } else {
                                addressView.setText(stopRoute.getOrigin().getName() + " "
                                        + stopRoute.getOrigin().getState());
                            }
                            if (stopRoute.isPaid()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (stopRoute.isPaid()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (stopRoute.isRefundable()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                    + stopRoute.getOrigin().getLatitude() + "&longitude="
                                    + stopRoute.getOrigin().getLongitude()));
                        }
                        break;
                    // Mode 3 draws the isActive icon and then isFlagged; isFlagged wins when both
                    // are set.
                    case 3:
                        if (addressView != null && route != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (route.getOrigin().getCode() != null && !route.getOrigin().getCode().isEmpty()) {
                                addressView.setText(route.getOrigin().getCode() + " "
                                        + route.getOrigin().getState());
                            } else {
                                addressView.setText(route.getOrigin().getName() + " "
                                        + route.getOrigin().getState());
                            }
                            if (route.isActive()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (route.isActive()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (route.isFlagged()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=6&latitude="
                                            + route.getOrigin().getLatitude() + "&longitude="
                                            + route.getOrigin().getLongitude()));
                        }
                        break;
                }
                break;
            // DESTINATIONPICKEDUP repeats the ARRIVEDATDESTINATION rules exactly: origin, the same
            // icons and action=6.
            case DESTINATIONPICKEDUP:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getOrigin().getCode() != null
                                    && !baseRoute.getOrigin().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getOrigin().getCode() + " "
                                        + baseRoute.getOrigin().getState());
                            } else {
                                addressView.setText(baseRoute.getOrigin().getName() + " "
                                        + baseRoute.getOrigin().getState());
                            }
                            if (baseRoute.isFlagged()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (baseRoute.isRefundable()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=6&latitude="
                                            + baseRoute.getOrigin().getLatitude() + "&longitude="
                                            + baseRoute.getOrigin().getLongitude()));
                        }
                        break;
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (stopRoute.getOrigin().getCode() != null
                                    && !stopRoute.getOrigin().getCode().isEmpty()) {
                                addressView.setText(stopRoute.getOrigin().getCode() + " "
                                        + stopRoute.getOrigin().getState());
                            } else {
                                addressView.setText(stopRoute.getOrigin().getName() + " "
                                        + stopRoute.getOrigin().getState());
                            }
                            if (stopRoute.isPaid()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (stopRoute.isPaid()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (stopRoute.isRefundable()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                    + stopRoute.getOrigin().getLatitude() + "&longitude="
                                    + stopRoute.getOrigin().getLongitude()));
                        }
                        break;
                    case 3:
                        if (addressView != null && route != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (route.getOrigin().getCode() != null && !route.getOrigin().getCode().isEmpty()) {
                                addressView.setText(route.getOrigin().getCode() + " "
                                        + route.getOrigin().getState());
                            } else {
                                addressView.setText(route.getOrigin().getName() + " "
                                        + route.getOrigin().getState());
                            }
                            if (route.isActive()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (route.isActive()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230812, 0);
                            }
                            if (route.isFlagged()) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        2131230837, 0);
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=6&latitude="
                                            + route.getOrigin().getLatitude() + "&longitude="
                                            + route.getOrigin().getLongitude()));
                        }
                        break;
                }
                break;
            // ARRIVEDATSTOPONE shows the next place after the first stop. Mode 1 always shows its
            // destination, because a Segment has no legs.
            case ARRIVEDATSTOPONE:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getDestination().getCode() != null
                                    && !baseRoute.getDestination().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getDestination().getCode() + " "
                                        + baseRoute.getDestination().getState());
                            } else {
                                addressView.setText(baseRoute.getDestination().getName() + " "
                                        + baseRoute.getDestination().getState());
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                            + baseRoute.getDestination().getLatitude() + "&longitude="
                                            + baseRoute.getDestination().getLongitude()));
                        }
                        break;
                    // Mode 2 shows legs[1] when there are more than one leg. Otherwise it shows
                    // the destination, and both are sent as action=7.
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 1) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (stopRoute.getLegs()[1].getPlace().getCode() != null
                                        && !stopRoute.getLegs()[1].getPlace().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getLegs()[1].getPlace().getCode() + " "
                                            + stopRoute.getLegs()[1].getPlace().getState());
                                } else {
                                    addressView.setText(stopRoute.getLegs()[1].getPlace().getName() + " "
                                            + stopRoute.getLegs()[1].getPlace().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                        + "?action=7&latitude=" + stopRoute.getLegs()[1].getPlace().getLatitude()
                                        + "&longitude=" + stopRoute.getLegs()[1].getPlace().getLongitude()));
                            } else {
                                // For example, with exactly one leg the first stop is done and the
                                // destination follows, sent as action=7 rather than action=8.
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (stopRoute.getDestination().getCode() != null
                                        && !stopRoute.getDestination().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getDestination().getCode() + " "
                                            + stopRoute.getDestination().getState());
                                } else {
                                    addressView.setText(stopRoute.getDestination().getName() + " "
                                            + stopRoute.getDestination().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                            }
                        }
                        break;
                    // Mode 3 follows the same rule on route: legs[1] or the destination, both with
                    // action=7.
                    case 3:
                        if (addressView != null && route != null) {
                            if (route.getLegs() != null && route.getLegs().length > 1) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (route.getLegs()[1].getPlace().getCode() != null
                                        && !route.getLegs()[1].getPlace().getCode().isEmpty()) {
                                    addressView.setText(route.getLegs()[1].getPlace().getCode() + " "
                                            + route.getLegs()[1].getPlace().getState());
                                } else {
                                    addressView.setText(route.getLegs()[1].getPlace().getName() + " "
                                            + route.getLegs()[1].getPlace().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getLegs()[1].getPlace().getLatitude() + "&longitude="
                                                + route.getLegs()[1].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (route.getDestination().getCode() != null
                                        && !route.getDestination().getCode().isEmpty()) {
                                    addressView.setText(route.getDestination().getCode() + " "
                                            + route.getDestination().getState());
                                } else {
                                    addressView.setText(route.getDestination().getName() + " "
                                            + route.getDestination().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getDestination().getLatitude() + "&longitude="
                                                + route.getDestination().getLongitude()));
                            }
                        }
                        break;
                }
                break;
            // ARRIVEDATSTOPTWO moves one index further: legs[2] when there are more than two legs,
            // otherwise the destination.
            case ARRIVEDATSTOPTWO:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getDestination().getCode() != null
                                    && !baseRoute.getDestination().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getDestination().getCode() + " "
                                        + baseRoute.getDestination().getState());
                            } else {
                                addressView.setText(baseRoute.getDestination().getName() + " "
                                        + baseRoute.getDestination().getState());
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                            + baseRoute.getDestination().getLatitude() + "&longitude="
                                            + baseRoute.getDestination().getLongitude()));
                        }
                        break;
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            // For example, with three legs, legs[2] is the third stop and comes
                            // next; with two legs the destination comes next.
                            if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 2) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (stopRoute.getLegs()[2].getPlace().getCode() != null
                                        && !stopRoute.getLegs()[2].getPlace().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getLegs()[2].getPlace().getCode() + " "
                                            + stopRoute.getLegs()[2].getPlace().getState());
                                } else {
                                    addressView.setText(stopRoute.getLegs()[2].getPlace().getName() + " "
                                            + stopRoute.getLegs()[2].getPlace().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                        + "?action=7&latitude=" + stopRoute.getLegs()[2].getPlace().getLatitude()
                                        + "&longitude=" + stopRoute.getLegs()[2].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (stopRoute.getDestination().getCode() != null
                                        && !stopRoute.getDestination().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getDestination().getCode() + " "
                                            + stopRoute.getDestination().getState());
                                } else {
                                    addressView.setText(stopRoute.getDestination().getName() + " "
                                            + stopRoute.getDestination().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                            }
                        }
                        break;
                    case 3:
                        if (addressView != null && route != null) {
                            if (route.getLegs() != null && route.getLegs().length > 2) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (route.getLegs()[2].getPlace().getCode() != null
                                        && !route.getLegs()[2].getPlace().getCode().isEmpty()) {
                                    addressView.setText(route.getLegs()[2].getPlace().getCode() + " "
                                            + route.getLegs()[2].getPlace().getState());
                                } else {
                                    addressView.setText(route.getLegs()[2].getPlace().getName() + " "
                                            + route.getLegs()[2].getPlace().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getLegs()[2].getPlace().getLatitude() + "&longitude="
                                                + route.getLegs()[2].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (route.getDestination().getCode() != null
                                        && !route.getDestination().getCode().isEmpty()) {
                                    addressView.setText(route.getDestination().getCode() + " "
                                            + route.getDestination().getState());
                                } else {
                                    addressView.setText(route.getDestination().getName() + " "
                                            + route.getDestination().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getDestination().getLatitude() + "&longitude="
                                                + route.getDestination().getLongitude()));
                            }
                        }
                        break;
                }
                break;
            // ARRIVEDATSTOPTHREE shows legs[3] when more than three legs exist, otherwise the
            // destination.
            case ARRIVEDATSTOPTHREE:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getDestination().getCode() != null
                                    && !baseRoute.getDestination().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getDestination().getCode() + " "
                                        + baseRoute.getDestination().getState());
                            } else {
                                addressView.setText(baseRoute.getDestination().getName() + " "
                                        + baseRoute.getDestination().getState());
                            }
                            sendNavigation(Uri
                                    .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                            + baseRoute.getDestination().getLatitude() + "&longitude="
                                            + baseRoute.getDestination().getLongitude()));
                        }
                        break;
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 3) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (stopRoute.getLegs()[3].getPlace().getCode() != null
                                        && !stopRoute.getLegs()[3].getPlace().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getLegs()[3].getPlace().getCode() + " "
                                            + stopRoute.getLegs()[3].getPlace().getState());
                                } else {
                                    addressView.setText(stopRoute.getLegs()[3].getPlace().getName() + " "
                                            + stopRoute.getLegs()[3].getPlace().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                        + "?action=7&latitude=" + stopRoute.getLegs()[3].getPlace().getLatitude()
                                        + "&longitude=" + stopRoute.getLegs()[3].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (stopRoute.getDestination().getCode() != null
                                        && !stopRoute.getDestination().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getDestination().getCode() + " "
                                            + stopRoute.getDestination().getState());
                                } else {
                                    addressView.setText(stopRoute.getDestination().getName() + " "
                                            + stopRoute.getDestination().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                            }
                        }
                        break;
                    case 3:
                        if (addressView != null && route != null) {
                            if (route.getLegs() != null && route.getLegs().length > 3) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (route.getLegs()[3].getPlace().getCode() != null
                                        && !route.getLegs()[3].getPlace().getCode().isEmpty()) {
                                    addressView.setText(route.getLegs()[3].getPlace().getCode() + " "
                                            + route.getLegs()[3].getPlace().getState());
                                } else {
                                    addressView.setText(route.getLegs()[3].getPlace().getName() + " "
                                            + route.getLegs()[3].getPlace().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getLegs()[3].getPlace().getLatitude() + "&longitude="
                                                + route.getLegs()[3].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (route.getDestination().getCode() != null
                                        && !route.getDestination().getCode().isEmpty()) {
                                    addressView.setText(route.getDestination().getCode() + " "
                                            + route.getDestination().getState());
                                } else {
                                    addressView.setText(route.getDestination().getName() + " "
                                            + route.getDestination().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getDestination().getLatitude() + "&longitude="
                                                + route.getDestination().getLongitude()));
                            }
                        }
                        break;
                }
                break;
            // ARRIVEDATSTOPFOUR shows legs[4] when more than four legs exist, otherwise the
            // destination.
            case ARRIVEDATSTOPFOUR:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getDestination().getCode() != null
                                    && !baseRoute.getDestination().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getDestination().getCode() + " "
                                        + baseRoute.getDestination().getState());
                            } else {
                                addressView.setText(baseRoute.getDestination().getName() + " "
                                        + baseRoute.getDestination().getState());
                            }
                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                    + baseRoute.getDestination().getLatitude() + "&longitude="
                                    + baseRoute.getDestination().getLongitude()));
                        }
                        break;
                    case 2:
                        if (addressView != null && stopRoute != null) {
                            if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 4) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (stopRoute.getLegs()[4].getPlace().getCode() != null
                                        && !stopRoute.getLegs()[4].getPlace().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getLegs()[4].getPlace().getCode() + " "
                                            + stopRoute.getLegs()[4].getPlace().getState());
                                } else {
                                    addressView.setText(stopRoute.getLegs()[4].getPlace().getName() + " "
                                            + stopRoute.getLegs()[4].getPlace().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                        + "?action=7&latitude=" + stopRoute.getLegs()[4].getPlace().getLatitude()
                                        + "&longitude=" + stopRoute.getLegs()[4].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (stopRoute.getDestination().getCode() != null
                                        && !stopRoute.getDestination().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getDestination().getCode() + " "
                                            + stopRoute.getDestination().getState());
                                } else {
                                    addressView.setText(stopRoute.getDestination().getName() + " "
                                            + stopRoute.getDestination().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                            }
                        }
                        break;
                    case 3:
                        if (addressView != null && route != null) {
                            if (route.getLegs() != null && route.getLegs().length > 4) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                        0, 0);
                                if (route.getLegs()[4].getPlace().getCode() != null
                                        && !route.getLegs()[4].getPlace().getCode().isEmpty()) {
                                    addressView.setText(route.getLegs()[4].getPlace().getCode() + " "
                                            + route.getLegs()[4].getPlace().getState());
                                } else {
                                    addressView.setText(route.getLegs()[4].getPlace().getName() + " "
                                            + route.getLegs()[4].getPlace().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getLegs()[4].getPlace().getLatitude() + "&longitude="
                                                + route.getLegs()[4].getPlace().getLongitude()));
                            } else {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (route.getDestination().getCode() != null
                                        && !route.getDestination().getCode().isEmpty()) {
                                    addressView.setText(route.getDestination().getCode() + " "
                                            + route.getDestination().getState());
                                } else {
                                    addressView.setText(route.getDestination().getName() + " "
                                            + route.getDestination().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getDestination().getLatitude() + "&longitude="
                                                + route.getDestination().getLongitude()));
                            }
                        }
                        break;
                }
                break;
            // ARRIVEDATSTOPFIVE only ever shows the destination. Mode 1 always does so.
            case ARRIVEDATSTOPFIVE:
                switch (bookingMode) {
                    case 1:
                        if (addressView != null && baseRoute != null) {
                            addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0, 0, 0);
                            if (baseRoute.getDestination().getCode() != null
                                    && !baseRoute.getDestination().getCode().isEmpty()) {
                                addressView.setText(baseRoute.getDestination().getCode() + " "
                                        + baseRoute.getDestination().getState());
                            } else {
                                addressView.setText(baseRoute.getDestination().getName() + " "
                                        + baseRoute.getDestination().getState());
                            }
                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                    + "?action=7&latitude=" + baseRoute.getDestination().getLatitude() + "&longitude="
                                    + baseRoute.getDestination().getLongitude()));
                        }
                        break;
                    case 2:
                        // In mode 2 the stopRoute check sits inside the addressView check. With
                        // six or more legs, nothing is drawn and nothing is sent.
                        if (addressView != null) {
                            if (stopRoute != null && (stopRoute.getLegs() == null || stopRoute.getLegs().length <= 5)) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (stopRoute.getDestination().getCode() != null
                                        && !stopRoute.getDestination().getCode().isEmpty()) {
                                    addressView.setText(stopRoute.getDestination().getCode() + " "
                                            + stopRoute.getDestination().getState());
                                } else {
                                    addressView.setText(stopRoute.getDestination().getName() + " "
                                            + stopRoute.getDestination().getState());
                                }
                                sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                        + stopRoute.getDestination().getLatitude() + "&longitude="
                                        + stopRoute.getDestination().getLongitude()));
                            }
                        }
                        break;
                    case 3:
                        // In mode 3 the destination is drawn when legs is null or has at most five
                        // entries; with six or more, addressView is left as it was.
                        if (addressView != null && route != null) {
                            if (route.getLegs() == null || route.getLegs().length <= 5) {
                                addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                        0, 0);
                                if (route.getDestination().getCode() != null
                                        && !route.getDestination().getCode().isEmpty()) {
                                    addressView.setText(route.getDestination().getCode() + " "
                                            + route.getDestination().getState());
                                } else {
                                    addressView.setText(route.getDestination().getName() + " "
                                            + route.getDestination().getState());
                                }
                                sendNavigation(Uri
                                        .parse("partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                + route.getDestination().getLatitude() + "&longitude="
                                                + route.getDestination().getLongitude()));
                            }
                        }
                        break;
                }
                break;
            // Any other state returns without touching addressView; only the paid marker was
            // refreshed.
            default:
                return;

        }
    }

    /**
     * Every request to the host leaves through this method. It runs on whatever thread calls it,
     * including the PubNub callback thread, and URIs are dropped while no host is attached.
     */
    public void sendNavigation(Uri uri) {
        if (navigationListener != null) {
            navigationListener.onUriReceived(uri);
        }
    }

    /**
     * Only mode 3 shakes the name. A new animation object is loaded each time, so the memo
     * button's shared infinite shake is not affected.
     */
    public void shakeCustomerName() {
        if (this.bookingMode == 3) {
            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            // A repeat count of 10 plays the animation once and then ten more times before it
            // stops by itself.
            shake.setRepeatCount(10);
            customerNameView.startAnimation(shake);
        }
    }

    /**
     * Packs one summary into the argument keys that onCreate reads. The surcharge id goes to
     * BOOKING_RATE, the discount id to BOOKING_DRIVER, the fare id to BOOKING_PRICE, the segment
     * id to BOOKING_RESERVATION and the capacity id to BOOKING_TIME. The summary's own id is
     * stored as BOOKING_ID, next to the status and the mode.
     */
    public static BookingFragment newInstance(TripSummary summary, int status, int mode) {
        BookingFragment fragment = new BookingFragment();
        Bundle args = new Bundle();
        args.putInt("BOOKING_RATE", summary.getSurcharge().getId());
        args.putInt("BOOKING_DRIVER", summary.getDiscount().getId());
        args.putInt("BOOKING_PRICE", summary.getFare().getId());
        args.putInt("BOOKING_RESERVATION", summary.getSegment().getId());
        args.putInt("BOOKING_TIME", summary.getCapacity().getId());
        // BOOKING_STATUS is later turned into the starting bookingState, and BOOKING_MODE chooses
        // the holder, the channels and the loaders.
        args.putInt("BOOKING_ID", summary.getId());
        args.putInt("BOOKING_STATUS", status);
        args.putInt("BOOKING_MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only mode 3 passes the signing on, as onPaidChanged(true). The other modes ignore it.
     */
    public void onSigned() {
        if (this.bookingMode == 3) {
            onPaidChanged(true);
        }

    }

    public void onPaidChanged(boolean status) {
    }

    @Override
    public void onObjectUpdated(JSONObject jsonobj) {
    }

    /**
     * Handles every loader result and tells the kind of record apart by its keys. It tests, in
     * this order: status records, account reservations with base_account, stop reservations with
     * memo, base reservations, price records with amount and created, and toll records. It writes
     * views directly, so it must be called on the main thread after onCreateView.
     */
    @Override
    public void onObjectLoaded(JSONObject jsonObj) {
        // A null result is ignored and changes nothing.
        if (jsonObj != null) {
            // A record with booking and status only reads the booking value and changes nothing.
            // Matching it first keeps such records out of the reservation branches below.
            if (jsonObj.has("booking") && jsonObj.has("status")) {
                try {
                    jsonObj.get("booking");

                } catch (JSONException localJSONException2) {
                }
            } else {
                // Account reservations are tested before stop reservations because they also carry
                // memo. Without base_account, the same record would take the stopRoute branch.
                if (jsonObj.has("id") && jsonObj.has("loc_from") && jsonObj.has("loc_to") && jsonObj.has("seat")
                        && jsonObj.has("memo") && jsonObj.has("base_account")) {
                    // round_trip, carpool, stops, paid, created_by and
                    // base_account.account.account_number are all required. A missing one jumps to
                    // the catch, which sends action=4; any view changes made before the throw stay
                    // in place.
                    try {

                        JSONObject jobjFrom = jsonObj.getJSONObject("loc_from");
                        JSONObject jobjTo = jsonObj.getJSONObject("loc_to");
                        boolean roundTrip = jsonObj.getBoolean("round_trip");
                        boolean carpool = jsonObj.getBoolean("carpool");
                        this.memo = jsonObj.getString("memo");
                        // Stops keep their array order, so legs[0] is the first stop the GPS
                        // button and the address view use after pickup.
                        JSONArray array = jsonObj.getJSONArray("stops");
                        Leg[] legs = new Leg[array.length()];
                        // paid is applied to the base price marker as soon as it is read, before
                        // the stops are parsed.
                        this.paid = jsonObj.getBoolean("paid");
                        if (this.paid) {
                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid, 0);
                        } else {
                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        int stopPrice = 0;
                        // Each stop's price is stored as the leg's sequence and added to
                        // stopPrice. For example, two stops priced 10 and 15 give 25, shown as the
                        // stop price label followed by $25.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject arrayObj = array.getJSONObject(i);
                            Leg leg = new Leg();
                            JSONObject jsonPlace = arrayObj.getJSONObject("stop");
                            leg.setPlace(new Place(jsonPlace.getString("name"),
                                    jsonPlace.getString("address"), jsonPlace.getString("city"),
                                    jsonPlace.getString("state"), jsonPlace.getString("zip"),
                                    jsonPlace.getDouble("latitude"), jsonPlace.getDouble("longitude")));
                            leg.setSequence(arrayObj.getInt("price"));
                            legs[i] = leg;
                            stopPrice = stopPrice + leg.getSequence();
                        }
                        int count = jsonObj.getInt("seat");
                        int id = jsonObj.getInt("id");
                        this.memo = jsonObj.getString("memo");
                        // A new Route replaces any earlier one. A later push therefore updates
                        // this object, and the legs from this record stay until the next load.
                        route = new Route();
                        route.setLegs(legs);
                        route.setActive(roundTrip);
                        route.setFlagged(carpool);
                        Place from = new Place(jobjFrom.getString("name"),
                                jobjFrom.getString("address"), jobjFrom.getString("city"),
                                jobjFrom.getString("state"), jobjFrom.getString("zip"),
                                jobjFrom.getDouble("latitude"), jobjFrom.getDouble("longitude"));
                        Place to = new Place(jobjTo.getString("name"),
                                jobjTo.getString("address"), jobjTo.getString("city"),
                                jobjTo.getString("state"), jobjTo.getString("zip"),
                                jobjTo.getDouble("latitude"), jobjTo.getDouble("longitude"));
                        // The label is added only while the fragment is attached, because
                        // getResources needs an activity; otherwise only the dollar sign and the
                        // sum are shown.
                        if (this.stopPriceView != null && this.isAdded()) {
                            this.stopPriceView.setText(getResources().getString(R.string.price_stop_price_amount) + "$"
                                    + stopPrice);
                        } else {
                            this.stopPriceView.setText("$" + stopPrice);

                        }

                        // A reload started from the customer name view has finished.
                        if (customerNameLoading) {
                            // This runs only when the load was started by a customer name tap. The
                            // view is made clickable again before the signature is checked.
                            try {
                                customerNameView.setClickable(true);
                                customerNameLoading = false;
                                if (jsonObj.has("base_account") && bookingMode == 3) {
                                    // Android's org.json returns the text "null" from getString
                                    // for a JSON null. The record counts as signed only when
                                    // customer_signature exists and is neither that text nor
                                    // empty; then action=10 carries signed=true, and otherwise
                                    // signed=false.
                                    if (jsonObj.has("customer_signature")
                                            && !"null".equals(jsonObj.getString("customer_signature"))
                                            && !"".equals(jsonObj.getString("customer_signature"))) {
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=10&signed" + "=true"
                                        ));
                                    } else {
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment" + "?action=10&signed" + "=false"
                                        ));
                                    }
                                }
                            } catch (Exception e1) {
                                // Any failure while reporting still clears the loading flag and
                                // re-enables taps on the name.
                                customerNameLoading = false;
                                customerNameView.setClickable(true);
                            }

                        }
                        // The address is drawn from the local from and to places, because route's
                        // origin and destination are set only after this switch. Only route's
                        // legs, set above, are read here.
                        if (this.addressView != null) {
                            switch (bookingState) {
                                // At pickup the origin is shown. A carpool icon replaces a
                                // round-trip icon when both flags are set, and the origin is sent
                                // as action=6.
                                case PICKINGUP:
                                    this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0, 0,
                                            0);
                                    if (from.getCode() != null && !from.getCode().isEmpty()) {
                                        this.addressView.setText(from.getCode() + " " + from.getState());
                                    } else {
                                        this.addressView.setText(from.getName() + " " + from.getState());
                                    }
                                    if (roundTrip) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                                2131230812, 0);
                                    }
                                    if (carpool) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                                2131230837, 0);
                                    }
                                    sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                            + from.getLatitude() + "&longitude=" + from.getLongitude()));
                                    break;
                                case ARRIVEDATPICKUP:
                                    // At ARRIVEDATPICKUP, a round trip goes straight to the
                                    // destination with action=8. Otherwise legs[0] comes first if
                                    // present, then the destination.
                                    if (roundTrip) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 2131230812, 0);
                                        if (to.getCode() != null && !to.getCode().isEmpty()) {
                                            this.addressView.setText(to.getCode() + " " + to.getState());
                                        } else {
                                            this.addressView.setText(to.getName() + " " + to.getState());
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    } else {
                                        if (route.getLegs() != null && route.getLegs().length > 0) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint,
                                                    0, 0, 0);
                                            if (route.getLegs()[0].getPlace().getCode() != null
                                                    && !route.getLegs()[0].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(route.getLegs()[0].getPlace().getCode() + " "
                                                        + route.getLegs()[0].getPlace().getState());
                                            } else {
                                                this.addressView.setText(route.getLegs()[0].getPlace().getName() + " "
                                                        + route.getLegs()[0].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                    + "?action=7&latitude="
                                                    + route.getLegs()[0].getPlace().getLatitude() + "&longitude="
                                                    + route.getLegs()[0].getPlace().getLongitude()));
                                        } else {
                                            // Without stops, the destination is shown with any
                                            // carpool icon and sent as action=8.
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                    }
                                    break;
                                // PICKEDUP has no round-trip shortcut. For example, a round trip
                                // with two legs goes to the destination at ARRIVEDATPICKUP but to
                                // legs[0] with action=7 once picked up.
                                case PICKEDUP:
                                    if (route.getLegs() != null && route.getLegs().length > 0) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint,
                                                0, 0, 0);
                                        if (route.getLegs()[0].getPlace().getCode() != null
                                                && !route.getLegs()[0].getPlace().getCode().isEmpty()) {
                                            this.addressView.setText(route.getLegs()[0].getPlace().getCode() + " "
                                                    + route.getLegs()[0].getPlace().getState());
                                        } else {
                                            this.addressView.setText(route.getLegs()[0].getPlace().getName() + " "
                                                    + route.getLegs()[0].getPlace().getState());
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                + "?action=7&latitude="
                                                + route.getLegs()[0].getPlace().getLatitude() + "&longitude="
                                                + route.getLegs()[0].getPlace().getLongitude()));
                                    } else {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                2131230864, 0, 0, 0);
                                        if (to.getCode() != null && !to.getCode().isEmpty()) {
                                            this.addressView.setText(to.getCode() + " " + to.getState());
                                        } else {
                                            this.addressView.setText(to.getName() + " " + to.getState());
                                        }
                                        if (roundTrip) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 2131230812, 0);
                                        }
                                        if (carpool) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 2131230837, 0);
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    }
                                    break;
                                // DESTINATIONPICKEDUP shows the origin with the round-trip icon
                                // only; carpool is not drawn here, unlike ARRIVEDATDESTINATION
                                // below.
                                case DESTINATIONPICKEDUP:
                                    this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            0, 0);
                                    if (from.getCode() != null && !from.getCode().isEmpty()) {
                                        this.addressView.setText(from.getCode() + " " + from.getState());
                                    } else {
                                        this.addressView.setText(from.getName() + " " + from.getState());
                                    }
                                    if (roundTrip) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 2131230812, 0);
                                    }
                                    sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                            + from.getLatitude() + "&longitude=" + from.getLongitude()));
                                    break;
                                // ARRIVEDATDESTINATION shows the origin, draws round trip and then
                                // carpool, and sends action=6.
                                case ARRIVEDATDESTINATION:
                                    this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864, 0,
                                            0, 0);
                                    if (from.getCode() != null && !from.getCode().isEmpty()) {
                                        this.addressView.setText(from.getCode() + " " + from.getState());
                                    } else {
                                        this.addressView.setText(from.getName() + " " + from.getState());
                                    }
                                    if (roundTrip) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 2131230812, 0);
                                    }
                                    if (carpool) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 2131230837, 0);
                                    }
                                    sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                            + from.getLatitude() + "&longitude=" + from.getLongitude()));
                                    break;
                                // After stop one, legs[1] is shown when it exists, with action=7.
                                // Otherwise the destination is shown with action=8.
                                case ARRIVEDATSTOPONE:
                                    if (route.getLegs() != null && route.getLegs().length > 1) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                                0, 0);
                                        if (route.getLegs()[1].getPlace().getCode() != null
                                                && !route.getLegs()[1].getPlace().getCode().isEmpty()) {
                                            this.addressView.setText(route.getLegs()[1].getPlace().getCode() + " "
                                                    + route.getLegs()[1].getPlace().getState());
                                        } else {
                                            this.addressView.setText(route.getLegs()[1].getPlace().getName() + " "
                                                    + route.getLegs()[1].getPlace().getState());
                                        }
                                        sendNavigation(Uri.parse(
                                                "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                        + route.getLegs()[1].getPlace().getLatitude() + "&longitude="
                                                        + route.getLegs()[1].getPlace().getLongitude()));
                                    } else {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 0, 0);
                                        if (to.getCode() != null && !to.getCode().isEmpty()) {
                                            this.addressView.setText(to.getCode() + " " + to.getState());
                                        } else {
                                            this.addressView.setText(to.getName() + " " + to.getState());
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    }
                                    break;
                                // Same rule one index later: legs[2] or the destination.
                                case ARRIVEDATSTOPTWO:
                                    if (route.getLegs() != null && route.getLegs().length > 2) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                                0, 0);
                                        if (route.getLegs()[2].getPlace().getCode() != null
                                                && !route.getLegs()[2].getPlace().getCode().isEmpty()) {
                                            this.addressView.setText(route.getLegs()[2].getPlace().getCode() + " "
                                                    + route.getLegs()[2].getPlace().getState());
                                        } else {
                                            this.addressView.setText(route.getLegs()[2].getPlace().getName() + " "
                                                    + route.getLegs()[2].getPlace().getState());
                                        }
                                        sendNavigation(Uri.parse(
                                                "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                        + route.getLegs()[2].getPlace().getLatitude() + "&longitude="
                                                        + route.getLegs()[2].getPlace().getLongitude()));
                                    } else {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 0, 0);
                                        if (to.getCode() != null && !to.getCode().isEmpty()) {
                                            this.addressView.setText(to.getCode() + " " + to.getState());
                                        } else {
                                            this.addressView.setText(to.getName() + " " + to.getState());
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    }
                                    break;
                                // Same rule for stop three: legs[3] or the destination.
                                case ARRIVEDATSTOPTHREE:

                                    if (route.getLegs() != null && route.getLegs().length > 3) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                                0, 0);
                                        if (route.getLegs()[3].getPlace().getCode() != null
                                                && !route.getLegs()[3].getPlace().getCode().isEmpty()) {
                                            this.addressView.setText(route.getLegs()[3].getPlace().getCode() + " "
                                                    + route.getLegs()[3].getPlace().getState());
                                        } else {
                                            this.addressView.setText(route.getLegs()[3].getPlace().getName() + " "
                                                    + route.getLegs()[3].getPlace().getState());
                                        }
                                        sendNavigation(Uri.parse(
                                                "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                        + route.getLegs()[3].getPlace().getLatitude() + "&longitude="
                                                        + route.getLegs()[3].getPlace().getLongitude()));
                                    } else {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 0, 0);
                                        if (to.getCode() != null && !to.getCode().isEmpty()) {
                                            this.addressView.setText(to.getCode() + " " + to.getState());
                                        } else {
                                            this.addressView.setText(to.getName() + " " + to.getState());
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    }
                                    break;
                                // Same rule for stop four: legs[4] or the destination.
                                case ARRIVEDATSTOPFOUR:
                                    if (route.getLegs() != null && route.getLegs().length > 4) {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.marker_waypoint, 0,
                                                0, 0);
                                        if (route.getLegs()[4].getPlace().getCode() != null
                                                && !route.getLegs()[4].getPlace().getCode().isEmpty()) {
                                            this.addressView.setText(route.getLegs()[4].getPlace().getCode() + " "
                                                    + route.getLegs()[4].getPlace().getState());
                                        } else {
                                            this.addressView.setText(route.getLegs()[4].getPlace().getName() + " "
                                                    + route.getLegs()[4].getPlace().getState());
                                        }
                                        sendNavigation(Uri.parse(
                                                "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                        + route.getLegs()[4].getPlace().getLatitude() + "&longitude="
                                                        + route.getLegs()[4].getPlace().getLongitude()));
                                    } else {
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 0, 0);
                                        if (to.getCode() != null && !to.getCode().isEmpty()) {
                                            this.addressView.setText(to.getCode() + " " + to.getState());
                                        } else {
                                            this.addressView.setText(to.getName() + " " + to.getState());
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    }
                                    break;
                                // At stop five, more than five legs leaves the address as it was.
                                // Otherwise the destination is shown and sent as action=8.
                                case ARRIVEDATSTOPFIVE:
                                    if (route.getLegs() != null && route.getLegs().length > 5) {
                                        break;
                                    }
                                    this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                            0, 0, 0);
                                    if (to.getCode() != null && !to.getCode().isEmpty()) {
                                        this.addressView.setText(to.getCode() + " " + to.getState());
                                    } else {
                                        this.addressView.setText(to.getName() + " " + to.getState());
                                    }
                                    sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                            + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                    break;
                            }

                        }
                        // The holder gets its fields only now, after the address was drawn from
                        // locals, so a failure above leaves route with legs and flags but without
                        // label or places.
                        route.setLabel(memo);
                        route.setOrigin(from);
                        route.setDestination(to);
                        route.setSpare(count);
                        // The record's id is kept on the holder; action=9 below sends the same id.
                        route.setId(id);
                        // A memo is announced only while the driver has not yet opened it. This
                        // path loads its own infinite shake instead of using the shared one.
                        if (!memo.isEmpty()) {
                            if (!memoEdited) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                shake.setRepeatCount(Animation.INFINITE);
                                memoButton.startAnimation(shake);
                            }
                        }
                        // base_account and its nested account are required. The name view shows
                        // Acc. # followed by the account number, so for example 1234 shows "Acc.
                        // #1234".
                        JSONObject accountObj = jsonObj.getJSONObject("base_account");
                        JSONObject jobjAccount = accountObj.getJSONObject("account");
                        int accountNumber = jobjAccount.getInt("account_number");
                        JSONObject createdBy = jsonObj.getJSONObject("created_by");
                        // created_by must have a phone, or the catch sends action=4; the stored
                        // phone feeds the contact button.
                        customerPhone = createdBy.getString("phone");
                        customerNameView.setText("Acc. #" + String.valueOf(accountNumber));
                        // Only receipt_needed true wires the name view to onClick and adds the
                        // receipt icon. False leaves the view unwired and receiptNeeded unchanged.
                        if (accountObj.getBoolean("receipt_needed")) {
                            receiptNeeded = true;
                            customerNameView.setOnClickListener(this);
                            customerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.receipt_needed, 0);
                        }

                        // cash is optional. When it is true, its icon replaces the receipt icon,
                        // because the call resets all four drawables.
                        if (accountObj.has("cash")) {
                            if (accountObj.getBoolean("cash")) {
                                customerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pay_cash, 0);
                            }
                        }
                        // action=9 carries the reservation id and receiptNeeded as the text true
                        // or false.
                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=9&reservation_id=" + id
                                + "&receiptneeded=" + receiptNeeded));
                        if (profileImageView != null) {
                            // The profile image from created_by is downloaded into the image view
                            // on every account load; a missing profile_image key throws into the
                            // catch after all of the above has run.
                            ImageDownloadTask imageDownloader = new ImageDownloadTask(profileImageView);
                            imageDownloader.execute(createdBy.getString("profile_image"));
                        }

                    } catch (JSONException localJSONException7) {
                        // Failures in this branch are reported with action=4 and the exception
                        // text, on the second URI scheme this class uses.
                        sendNavigation(Uri.parse("requestapp.example://RequestFragment.example" + "?action=4&error="
                                + localJSONException7.toString()));
                    }
                } else {
                    // A stop reservation has memo but no base_account and fills stopRoute for mode
                    // 2. round_trip, carpool, paid, stops and created_by are required.
                    if (jsonObj.has("id") && jsonObj.has("loc_from") && jsonObj.has("loc_to") && jsonObj.has("seat")
                            && jsonObj.has("memo")) {
                        try {

                            JSONObject jobjFrom = jsonObj.getJSONObject("loc_from");
                            JSONObject jobjTo = jsonObj.getJSONObject("loc_to");
                            int count = jsonObj.getInt("seat");
                            int id = jsonObj.getInt("id");
                            boolean roundTrip = jsonObj.getBoolean("round_trip");
                            boolean carpool = jsonObj.getBoolean("carpool");
                            this.memo = jsonObj.getString("memo");
                            // paid updates the base price marker right away, before the stops are
                            // parsed.
                            this.paid = jsonObj.getBoolean("paid");
                            if (this.paid) {
                                basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid, 0);
                            } else {
                                basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            // The same stop parsing as for an account record: array order is kept
                            // and each stop's price is added to stopPrice.
                            JSONArray array = jsonObj.getJSONArray("stops");
                            Leg[] legs = new Leg[array.length()];
                            int stopPrice = 0;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject arrayObj = array.getJSONObject(i);
                                Leg leg = new Leg();
                                JSONObject jsonPlace = arrayObj.getJSONObject("stop");
                                leg.setPlace(new Place(jsonPlace.getString("name"),
                                        jsonPlace.getString("address"), jsonPlace.getString("city"),
                                        jsonPlace.getString("state"), jsonPlace.getString("zip"),
                                        jsonPlace.getDouble("latitude"), jsonPlace.getDouble("longitude")));
                                leg.setSequence(arrayObj.getInt("price"));
                                legs[i] = leg;
                                stopPrice = stopPrice + leg.getSequence();
                            }
                            // A new Booking replaces the old one. round_trip goes into setPaid and
                            // carpool into setRefundable, as in the matching push branch.
                            stopRoute = new Booking();
                            stopRoute.setLegs(legs);
                            stopRoute.setPaid(roundTrip);
                            stopRoute.setRefundable(carpool);
                            Place from = new Place(jobjFrom.getString("name"),
                                    jobjFrom.getString("address"), jobjFrom.getString("city"),
                                    jobjFrom.getString("state"), jobjFrom.getString("zip"),
                                    jobjFrom.getDouble("latitude"), jobjFrom.getDouble("longitude"));
                            Place to = new Place(jobjTo.getString("name"),
                                    jobjTo.getString("address"), jobjTo.getString("city"),
                                    jobjTo.getString("state"), jobjTo.getString("zip"),
                                    jobjTo.getDouble("latitude"), jobjTo.getDouble("longitude"));
                            // When the fragment is not attached, the stop price view is left
                            // unchanged instead of falling back to a bare amount.
                            if (this.stopPriceView != null && this.isAdded()) {
                                this.stopPriceView.setText(getResources().getString(R.string.price_stop_price_amount)
                                        + "$" + stopPrice);
                            }
                            // Unlike the account branch, this one sends the destination reached
                            // from a stop state as action=7. It also covers stop five with
                            // legs[5].
                            if (this.addressView != null) {
                                switch (bookingState) {
                                    case PICKINGUP:
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                                0, 0);
                                        if (from.getCode() != null && !from.getCode().isEmpty()) {
                                            this.addressView.setText(from.getCode() + " " + from.getState());
                                        } else {
                                            this.addressView.setText(from.getName() + " " + from.getState());
                                        }
                                        if (roundTrip) {
                                            this.addressView
                                                    .setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                                            2131230812, 0);
                                        }
                                        if (carpool) {
                                            this.addressView
                                                    .setCompoundDrawablesWithIntrinsicBounds(2131231167, 0,
                                                            2131230837, 0);
                                        }
                                        sendNavigation(Uri.parse(
                                                "partnerapp.example://BookingFragment" + "?action=6&latitude="
                                                        + from.getLatitude() + "&longitude=" + from.getLongitude()));
                                        break;
                                    case ARRIVEDATPICKUP:
                                        // A round trip goes straight to the destination with
                                        // action=8. Otherwise legs[0] comes next with the waypoint
                                        // marker, or the destination when there are no stops.
                                        if (roundTrip) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 2131230812, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        } else if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 0) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    R.drawable.marker_waypoint, 0, 0, 0);
                                            if (stopRoute.getLegs()[0].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[0].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[0].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[0].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[0].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[0].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse(
                                                    "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                            + stopRoute.getLegs()[0].getPlace().getLatitude()
                                                            + "&longitude="
                                                            + stopRoute.getLegs()[0].getPlace().getLongitude()));
                                        } else {
                                            // Stopless destination at arrival: the round-trip and
                                            // carpool icons may be drawn, and the carpool call
                                            // puts id 2131231167 on the left.
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131231167, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                    case PICKEDUP:
                                        // After pickup, legs[0] is shown with the 2131230864 left
                                        // icon rather than the waypoint marker; without stops the
                                        // destination is shown with action=8.
                                        if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 0) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (stopRoute.getLegs()[0].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[0].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[0].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[0].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[0].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[0].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + stopRoute.getLegs()[0].getPlace().getLatitude() + "&longitude="
                                                    + stopRoute.getLegs()[0].getPlace().getLongitude()));
                                        } else {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131231167, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=8&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                    // DESTINATIONPICKEDUP shows the origin, draws round trip and
                                    // then carpool, and sends action=6.
                                    case DESTINATIONPICKEDUP:
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                0, 0, 0);
                                        if (from.getCode() != null && !from.getCode().isEmpty()) {
                                            this.addressView.setText(from.getCode() + " " + from.getState());
                                        } else {
                                            this.addressView.setText(from.getName() + " " + from.getState());
                                        }
                                        if (roundTrip) {
                                            this.addressView
                                                    .setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                            0, 2131230812, 0);
                                        }
                                        if (carpool) {
                                            this.addressView
                                                    .setCompoundDrawablesWithIntrinsicBounds(2131231167,
                                                            0, 2131230837, 0);
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                + "?action=6&latitude=" + from.getLatitude() + "&longitude="
                                                + from.getLongitude()));
                                        break;
                                    // ARRIVEDATDESTINATION repeats the DESTINATIONPICKEDUP rules
                                    // in this branch.
                                    case ARRIVEDATDESTINATION:
                                        this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                2131230864, 0, 0, 0);
                                        if (from.getCode() != null && !from.getCode().isEmpty()) {
                                            this.addressView.setText(from.getCode() + " " + from.getState());
                                        } else {
                                            this.addressView.setText(from.getName() + " " + from.getState());
                                        }
                                        if (roundTrip) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 2131230812, 0);
                                        }
                                        if (carpool) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131231167, 0, 2131230837, 0);
                                        }
                                        sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=6&latitude="
                                                + from.getLatitude() + "&longitude=" + from.getLongitude()));
                                        break;
                                    case ARRIVEDATSTOPONE:

                                        // After stop one, legs[1] is shown if there are more than
                                        // one leg; otherwise the destination. Both are sent as
                                        // action=7.
                                        if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 1) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (stopRoute.getLegs()[1].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[1].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[1].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[1].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[1].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[1].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse(
                                                    "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                            + stopRoute.getLegs()[1].getPlace().getLatitude()
                                                            + "&longitude="
                                                            + stopRoute.getLegs()[1].getPlace().getLongitude()));
                                        } else {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            // This destination URI uses action=7, where the
                                            // account branch sends action=8 for the same state.
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                    case ARRIVEDATSTOPTWO:
                                        if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 2) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (stopRoute.getLegs()[2].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[2].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[2].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[2].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[2].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[2].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse(
                                                    "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                            + stopRoute.getLegs()[2].getPlace().getLatitude()
                                                            + "&longitude="
                                                            + stopRoute.getLegs()[2].getPlace().getLongitude()));
                                        } else {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                    case ARRIVEDATSTOPTHREE:
                                        if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 3) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (stopRoute.getLegs()[3].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[3].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[3].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[3].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[3].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[3].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse(
                                                    "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                            + stopRoute.getLegs()[3].getPlace().getLatitude()
                                                            + "&longitude="
                                                            + stopRoute.getLegs()[3].getPlace().getLongitude()));
                                        } else {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                    case ARRIVEDATSTOPFOUR:
                                        if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 4) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (stopRoute.getLegs()[4].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[4].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[4].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[4].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[4].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[4].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse(
                                                    "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                            + stopRoute.getLegs()[4].getPlace().getLatitude()
                                                            + "&longitude="
                                                            + stopRoute.getLegs()[4].getPlace().getLongitude()));
                                        } else {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                    case ARRIVEDATSTOPFIVE:
                                        // Stop five shows legs[5] when more than five legs exist,
                                        // otherwise the destination. Both are sent as action=7.
                                        if (stopRoute.getLegs() != null && stopRoute.getLegs().length > 5) {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (stopRoute.getLegs()[5].getPlace().getCode() != null
                                                    && !stopRoute.getLegs()[5].getPlace().getCode().isEmpty()) {
                                                this.addressView.setText(stopRoute.getLegs()[5].getPlace().getCode()
                                                        + " " + stopRoute.getLegs()[5].getPlace().getState());
                                            } else {
                                                this.addressView.setText(stopRoute.getLegs()[5].getPlace().getName()
                                                        + " " + stopRoute.getLegs()[5].getPlace().getState());
                                            }
                                            sendNavigation(Uri.parse(
                                                    "partnerapp.example://BookingFragment" + "?action=7&latitude="
                                                            + stopRoute.getLegs()[5].getPlace().getLatitude()
                                                            + "&longitude="
                                                            + stopRoute.getLegs()[5].getPlace().getLongitude()));
                                        } else {
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                        }
                                        break;
                                }

                            }
                            // The holder's fields are set after the address drawing, as in the
                            // account branch.
                            stopRoute.setNote(memo);
                            stopRoute.setOrigin(from);
                            stopRoute.setDestination(to);
                            stopRoute.setSeats(count);
                            stopRoute.setId(id);
                            // A non-empty memo starts the shared infinite shake, but only while
                            // the driver has not opened the memo.
                            if (!memo.isEmpty()) {
                                if (!memoEdited) {
                                    memoButton.startAnimation(shakeAnimation);

                                }
                            }
                            JSONObject createdBy = jsonObj.getJSONObject("created_by");
                            customerPhone = createdBy.getString("phone");
                            // The name view shows created_by's first_name with no prefix.
                            customerNameView.setText(createdBy.getString("first_name"));
                            if (profileImageView != null) {
                                ImageDownloadTask imageDownloader = new ImageDownloadTask(profileImageView);
                                imageDownloader.execute(createdBy.getString("profile_image"));
                            }
                            // action=3 with the reservation id goes to the second URI scheme, the
                            // same scheme the error path uses.
                            sendNavigation(Uri
                                    .parse("requestapp.example://RequestFragment.example" + "?action=3&reservation_id=" + id));

                        } catch (JSONException localJSONException8) {
                            sendNavigation(Uri.parse("requestapp.example://RequestFragment.example" + "?action=4&error="
                                    + localJSONException8.toString()));
                        }
                    } else {
                        // A base reservation has no memo and fills baseRoute for mode 1.
                        // round_trip, carpool, paid and created_by are still required.
                        if (jsonObj.has("id") && jsonObj.has("loc_from") && jsonObj.has("loc_to")
                                && jsonObj.has("seat")) {
                            try {

                                JSONObject jobjFrom = jsonObj.getJSONObject("loc_from");
                                JSONObject jobjTo = jsonObj.getJSONObject("loc_to");
                                int count = jsonObj.getInt("seat");
                                int id = jsonObj.getInt("id");
                                boolean roundTrip = jsonObj.getBoolean("round_trip");
                                boolean carpool = jsonObj.getBoolean("carpool");
                                // paid updates the base price marker before the places are parsed.
                                this.paid = jsonObj.getBoolean("paid");
                                if (this.paid) {
                                    basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.base_price_paid,
                                            0);
                                } else {
                                    basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                                // A new Segment replaces the old one. setFlagged takes round_trip
                                // and setRefundable takes carpool.
                                baseRoute = new Segment();
                                baseRoute.setFlagged(roundTrip);
                                baseRoute.setRefundable(carpool);
                                Place from = new Place(jobjFrom.getString("name"),
                                        jobjFrom.getString("address"), jobjFrom.getString("city"),
                                        jobjFrom.getString("state"), jobjFrom.getString("zip"),
                                        jobjFrom.getDouble("latitude"), jobjFrom.getDouble("longitude"));
                                Place to = new Place(jobjTo.getString("name"),
                                        jobjTo.getString("address"), jobjTo.getString("city"),
                                        jobjTo.getString("state"), jobjTo.getString("zip"),
                                        jobjTo.getDouble("latitude"), jobjTo.getDouble("longitude"));

                                // Only five states are drawn here. The stop states and DROPPEDOFF
                                // leave addressView as it was and send nothing.
                                if (this.addressView != null) {
                                    switch (bookingState) {
                                        case PICKINGUP:
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131231167,
                                                    0, 0, 0);
                                            if (from.getCode() != null && !from.getCode().isEmpty()) {
                                                this.addressView.setText(from.getCode() + " " + from.getState());
                                            } else {
                                                this.addressView.setText(from.getName() + " " + from.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131231167, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131231167, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                    + "?action=6&latitude=" + from.getLatitude() + "&longitude="
                                                    + from.getLongitude()));
                                            break;
                                        // At arrival at pickup the destination is shown with both
                                        // flag icons and sent as action=7.
                                        case ARRIVEDATPICKUP:
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(2131230864,
                                                    0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                    + "?action=7&latitude=" + to.getLatitude() + "&longitude="
                                                    + to.getLongitude()));
                                            break;
                                        // PICKEDUP shows the destination without flag icons and
                                        // sends action=7.
                                        case PICKEDUP:
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (to.getCode() != null && !to.getCode().isEmpty()) {
                                                this.addressView.setText(to.getCode() + " " + to.getState());
                                            } else {
                                                this.addressView.setText(to.getName() + " " + to.getState());
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment?action=7&latitude="
                                                    + to.getLatitude() + "&longitude=" + to.getLongitude()));
                                            break;
                                        // ARRIVEDATDESTINATION and DESTINATIONPICKEDUP both show
                                        // the origin with both icons and send action=6.
                                        case ARRIVEDATDESTINATION:
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (from.getCode() != null && !from.getCode().isEmpty()) {
                                                this.addressView.setText(from.getCode() + " " + from.getState());
                                            } else {
                                                this.addressView.setText(from.getName() + " " + from.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                    + "?action=6&latitude=" + from.getLatitude() + "&longitude="
                                                    + from.getLongitude()));
                                            break;
                                        case DESTINATIONPICKEDUP:
                                            this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                    2131230864, 0, 0, 0);
                                            if (from.getCode() != null && !from.getCode().isEmpty()) {
                                                this.addressView.setText(from.getCode() + " " + from.getState());
                                            } else {
                                                this.addressView.setText(from.getName() + " " + from.getState());
                                            }
                                            if (roundTrip) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230812, 0);
                                            }
                                            if (carpool) {
                                                this.addressView.setCompoundDrawablesWithIntrinsicBounds(
                                                        2131230864, 0, 2131230837, 0);
                                            }
                                            sendNavigation(Uri.parse("partnerapp.example://BookingFragment"
                                                    + "?action=6&latitude=" + from.getLatitude() + "&longitude="
                                                    + from.getLongitude()));
                                            break;
                                    }
                                }
                                // Fields are set after drawing, as in the other reservation
                                // branches.
                                baseRoute.setOrigin(from);
                                baseRoute.setDestination(to);
                                baseRoute.setCount(count);
                                baseRoute.setId(id);
                                baseRoute.setFlagged(roundTrip);

                                JSONObject createdBy = jsonObj.getJSONObject("created_by");
                                customerPhone = createdBy.getString("phone");
                                // While the fragment is attached, the app string is put in front
                                // of the first name; otherwise the first name is shown alone.
                                if (isAdded()) {
                                    customerNameView
                                            .setText(getResources().getText(R.string.app) + createdBy.getString("first_name"));
                                } else {
                                    customerNameView.setText(createdBy.getString("first_name"));

                                }
                                if (profileImageView != null) {
                                    if (jsonObj.has("profile_image")) {
                                        ImageDownloadTask imageDownloader = new ImageDownloadTask(profileImageView);
                                        imageDownloader.execute(createdBy.getString("profile_image"));
                                    }

                                }

                                // Success is reported as action=3 with the reservation id;
                                // failures are reported through the catch below as action=4.
                                sendNavigation(Uri
                                        .parse("requestapp.example://RequestFragment.example" + "?action=3&reservation_id=" + id));
                            } catch (JSONException localJSONException9) {
                                sendNavigation(Uri.parse("requestapp.example://RequestFragment.example" + "?action=4&error="
                                        + localJSONException9.toString()));
                            }
                        } else {
                            // A price record with id, amount and created sets the base price text
                            // and keeps the paid marker. For example, amount 18 shows as the label
                            // followed by $18.0, and 18.5 as $18.5.
                            if (jsonObj.has("id") && jsonObj.has("amount") && jsonObj.has("created")) {
                                try {
                                    if (isAdded()) {
                                        basePriceView.setText(getResources().getString(R.string.base_price) + "$"
                                                + String.valueOf(jsonObj.getDouble("amount")));
                                        if (this.paid) {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                    R.drawable.base_price_paid, 0);
                                        } else {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        }
                                    } else {
                                        // When the fragment is detached, the amount is shown
                                        // without the label, because getResources needs an
                                        // activity.
                                        basePriceView.setText("$" + String.valueOf(jsonObj.getDouble("amount")));
                                        if (this.paid) {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                                    R.drawable.base_price_paid, 0);
                                        } else {
                                            basePriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        }
                                    }
                                } catch (JSONException localJSONException10) {
                                }
                            } else {
                                // Toll records need booking, price and type. Only type 1 updates
                                // the toll text; other types are ignored, as is any JSONException.
                                if (jsonObj.has("booking") && jsonObj.has("price") && jsonObj.has("type")) {
                                    try {
                                        if (jsonObj.getInt("type") == 1) {
                                            // Both getActivity and isAdded must hold before the
                                            // label resource is read. For example, price 2.75
                                            // shows as the toll label followed by $2.75.
                                            if (getActivity() != null && this.isAdded()) {
                                                double tollPrice = jsonObj.getDouble("price");
                                                tollPriceView.setText(getResources().getString(R.string.toll_price)
                                                        + "$" + tollPrice);
                                            } else {
                                                double tollPrice = jsonObj.getDouble("price");
                                                tollPriceView.setText("$" + tollPrice);
                                            }
                                        }
                                    } catch (JSONException localJSONException11) {
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Changes the stage, and the redraw re-sends the new target to the host at once. It writes
     * views directly, so it must be called on the main thread after onCreateView.
     */
    public void setBookingState(JobStatus bookingState) {
        this.bookingState = bookingState;
        refreshRouteDisplay();
    }

    /**
     * The price text is shown exactly as passed. For example, "3.50" shows as the toll label
     * followed by $3.50.
     */
    public void setTollPrice(String price) {
        // The label is added only while tollPriceView exists and the fragment is attached;
        // otherwise only the dollar sign and the price are shown.
        if (tollPriceView != null && this.isAdded()) {
            tollPriceView.setText(getResources().getString(R.string.toll_price) + "$" + price);

        } else {
            tollPriceView.setText("$" + price);

        }
    }

    /**
     * Finishing a trip that needs a receipt does what a click on the customer name does: the name
     * view has this fragment as its click listener only when receipt_needed came back true, and
     * the reload it starts reports the signature state as action=10. Otherwise nothing happens.
     */
    public void finishBooking() {
        customerNameView.performClick();
    }

}
