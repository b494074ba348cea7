/*
 * Shows a dialog with two number pickers for a booking price in whole dollars and five-cent steps,
 * and hands the chosen or confirmed price to the host activity as a URI. The booking id and a mode
 * come in through the arguments, and the access token comes from stored preferences. When the host
 * is a DriverResFormActivity, OK builds the URI straight from the pickers. For other hosts OK
 * sends a Quote through one of two request classes chosen by the mode, and the reply arriving in
 * onObjectLoaded closes the dialog and delivers the URI. The host is kept as the listener from
 * attach until detach.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.DriverResFormActivity;
import com.qualavex.hhpartner.api.BasePriceRequest;
import com.qualavex.hhpartner.api.BookingPricesRequest2;
import com.qualavex.hhpartner.enums.TollType;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;
import app.booking.Quote;
import app.prefs.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UriListener} interface
 * to handle interaction events.
 * Use the {@link BookingPriceDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookingPriceDialogFragment extends DialogFragment implements JsonObjectListener, View.OnClickListener {
    private int bookingId;
    /**
     * A value of 1 sends the quote with BookingPricesRequest2 and 2 sends it with
     * BasePriceRequest; with any other value, OK does nothing for hosts other than
     * DriverResFormActivity.
     */
    private int bookingMode;
    private UriListener listener;
    private String accessToken;
    private NumberPicker dollarPicker;
    private NumberPicker centPicker;
    private Button okButton, cancelButton;
    private Quote priceRequest;
    private BasePriceRequest basePriceRequest;
    private BookingPricesRequest2 bookingPricesRequest;

    public BookingPriceDialogFragment() {
    }

    public static BookingPriceDialogFragment newInstance(int bookingId, int bookingMode) {
        BookingPriceDialogFragment fragment = new BookingPriceDialogFragment();
        Bundle args = new Bundle();
        // These keys are read back in onCreate, and the arguments are kept when Android re-creates
        // the fragment.
        args.putInt("BOOKING_ID", bookingId);
        args.putInt("BOOKING_MODE", bookingMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void deliverUri(Uri uri) {
        // listener is null before attach and after onDetach, so a reply arriving then is dropped.
        if(listener != null) {
            listener.onUriReceived(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.buttonOk:
                try {
                    if (listener instanceof DriverResFormActivity) {
                        // Picker index i stands for i*5 cents, so index/20 gives the dollar
                        // fraction: 12 dollars with index 7 (shown as "35") gives 12 + 7/20 =
                        // 12.35. For this host the cent picker is limited to index 0, so the
                        // amount is whole dollars, and no server request is made.
                        Uri ress = Uri.parse("https://app.example/BookingPriceDialogFragment?action="
                                + 1 + "&id=" + this.bookingId + "&amount=" + (dollarPicker.getValue() + (double) centPicker.getValue() / 20));
                        listener.onUriReceived(ress);
                        dismiss();
                    } else {
                        double amount = dollarPicker.getValue() + (double) centPicker.getValue() / 20;
                        // The Quote always carries the Toll toll type, and the request's reply
                        // comes back to this fragment through onObjectLoaded.
                        priceRequest = new Quote(bookingId, amount, TollType.Toll.getValue());
                        switch (bookingMode) {
                            case 1:
                                bookingPricesRequest = new BookingPricesRequest2(this, priceRequest, accessToken);
                                bookingPricesRequest.updatePrices();
                                break;
                            case 2:
                                basePriceRequest = new BasePriceRequest(this, priceRequest, accessToken);
                                basePriceRequest.updatePrices();
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
                break;
            case R.id.buttonCancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookingId = getArguments().getInt("BOOKING_ID");
            bookingMode = getArguments().getInt("BOOKING_MODE");
            // These values are read only when arguments exist; without arguments, bookingId and
            // bookingMode stay 0 and no token is loaded.
            accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_booking_price, container, false);

        // set up number pickers
        dollarPicker = (NumberPicker) rootView.findViewById(R.id.dollar_picker);
        dollarPicker.setMinValue(0);
        dollarPicker.setMaxValue(20);
        centPicker = (NumberPicker)rootView.findViewById(R.id.cent_picker);
        // There are twenty labels, one per five-cent step: i runs 0, 5, ..., 95 and lands at index
        // i/5, with a leading zero below 10, so the labels are 00, 05, 10 ... 95 and match the
        // maximum index 19.
        String[] subParts = new String[20];
        for (int i = 0; i < 100; i = i + 5) {
            if (i < 10) {
                subParts[i/5] = "0" + i;
            } else {
                subParts[i/5] = i + "";
            }
        }
        centPicker.setDisplayedValues(subParts);
        centPicker.setMinValue(0);
        // DriverResFormActivity hosts can only pick whole dollars.
        if (listener instanceof DriverResFormActivity) {
            centPicker.setMaxValue(0);
        } else {
            centPicker.setMaxValue(19);
        }
        centPicker.setValue(0);

        // Blocking descendant focus keeps the pickers' text fields from taking keyboard input, so
        // the values change only by scrolling.
        dollarPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        centPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        okButton = (Button) rootView.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(this);
        cancelButton = (Button) rootView.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(this);

        // requestFeature must run before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that deliverUri does nothing once the fragment has left its host.
        listener = null;
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        try {
            if (object != null) {
                // A reply missing any of the three keys leaves the dialog open. The URI carries
                // the booking and price from the reply, not from the pickers, and the local
                // bookingId hides the field.
                if (object.has("price") && object.has("booking") && object.has("type")) {
                    int bookingId = object.getInt("booking");
                    double amount = object.getDouble("price");
                    dismiss();
                    deliverUri(Uri.parse("app.example://BookingPriceDialogFragment?action=" + 1 + "&id=" + bookingId + "&amount=" + amount));
                }
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void onObjectUpdated(JSONObject object) {

    }

}
