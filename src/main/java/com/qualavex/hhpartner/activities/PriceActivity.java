/*
 * Shows a booking's price breakdown. onCreate reads the booking id and a mode from the intent and,
 * for modes 1, 2 and 3, sends one trio of requests for booking details, prices and discounts, with
 * this activity as the listener. onObjectLoaded tells the responses apart by the keys they
 * contain, not by which request sent them. Each response adds to or subtracts from one running
 * totalPrice, so the total shown is complete only after all three have arrived. The OK button
 * returns result code 1.
 */
package com.qualavex.hhpartner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.booking.Capacity;
import app.booking.Discount;
import app.booking.Fare;
import app.booking.Leg;
import app.booking.Observer;
import app.booking.Place;
import app.booking.Segment;
import app.booking.Surcharge;
import app.booking.TripSummary;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.AccountBookingsLoader;
import com.qualavex.hhpartner.api.BasePriceRequest;
import com.qualavex.hhpartner.api.BookingClient;
import com.qualavex.hhpartner.api.BookingDiscountRequest;
import com.qualavex.hhpartner.api.BaseBookingDiscountRequest;
import com.qualavex.hhpartner.api.BookingDiscountsRequest;
import com.qualavex.hhpartner.api.BookingPricesRequest;
import com.qualavex.hhpartner.api.BookingPricesRequest2;
import com.qualavex.hhpartner.api.BookingsRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the price breakdown of a booking.
 */
public class PriceActivity extends AppCompatActivity implements View.OnClickListener, JsonObjectListener {

  private Button confirmButton;
  private TextView basePriceView, bookingPriceView, discountView, stopPriceView, totalPriceView;
  /**
   * Created only when extras are present and handed the booking id, and not read again in this
   * class.
   */
  private Observer bookingRequestHolder;
  /**
   * With no extras or no "MODE" key this stays 0, which matches no case, so no request is sent and
   * the price views keep their layout text.
   */
  private int mode;
  private int bookingId;
  /**
   * Read from preferences and empty when no token is stored. It is passed unchanged to every
   * request.
   */
  private String token;

  private BookingPricesRequest accountPriceRequest;
  private AccountBookingsLoader accountBookingRequest;
  private BookingDiscountRequest accountDiscountRequest;

  private BasePriceRequest basePriceRequest;
  private BaseBookingDiscountRequest bookingDiscountRequest;
  private BookingsRequest baseBookingRequest;

  private BookingPricesRequest2 bookingPriceRequest;
  private BookingDiscountsRequest discountRequest;
  private BookingClient bookingInfoRequest;

  /**
   * Total of the stop prices from the booking response, shown on the stop line. It is reset each
   * time such a response is handled.
   */
  private double stopPriceSum;
  /**
   * Running total that gains the price response's "price", each stop price and the base fare, and
   * loses a coupon or a credit. It is never reset, so a response handled twice is counted twice.
   */
  private double totalPrice;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_price);

    // Given this activity's context before the token is read from preferences on the next line.
    PreferenceStore.setContext(this);

    token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

    Bundle extras = getIntent().getExtras();

    // Without extras, bookingId and mode keep their default of 0.
    if (extras != null) {
      bookingId = extras.getInt("BOOKING_ID");
      mode = extras.getInt("MODE");
      bookingRequestHolder = new Observer();
      bookingRequestHolder.onUpdate(bookingId);
    }

    confirmButton = (Button) findViewById(R.id.buttonOk);

    confirmButton.setOnClickListener(this);

    basePriceView = (TextView) findViewById(R.id.textViewBasePrice);

    bookingPriceView = (TextView) findViewById(R.id.textViewBookingPrice);

    discountView = (TextView) findViewById(R.id.textViewBookingDiscount);

    stopPriceView = (TextView) findViewById(R.id.textViewStopPrice);

    totalPriceView = (TextView) findViewById(R.id.textViewTotalPrice);

    // Each response only adds to or subtracts from totalPrice, so the final total is the same
    // whatever order the three responses are handled in.
    switch (mode) {
      case 1:
        bookingPriceRequest = new BookingPricesRequest2(this, bookingId, token);
        discountRequest = new BookingDiscountsRequest(this, bookingId, token);
        bookingInfoRequest = new BookingClient(this, token, bookingId);
        // A JSONException from one fetch is swallowed, so the next two requests are still sent.
        try {
          bookingInfoRequest.fetchBooking();
        } catch (JSONException e) {

        }
        try {
          bookingPriceRequest.fetchPrices();
        } catch (JSONException e) {

        }
        try {
          discountRequest.fetchDiscounts();
        } catch (JSONException e) {

        }
        break;
      case 2:
        basePriceRequest = new BasePriceRequest(this, bookingId, token);
        bookingDiscountRequest = new BaseBookingDiscountRequest(this, bookingId, token);
        baseBookingRequest = new BookingsRequest(this, token, bookingId);
        try {
          baseBookingRequest.fetchBookings();
        } catch (JSONException e) {

        }
        try {
          basePriceRequest.reloadBasePrices();
        } catch (JSONException e) {

        }
        try {
          bookingDiscountRequest.loadBookingDiscounts();
        } catch (JSONException e) {

        }
        break;
      case 3:
        accountPriceRequest = new BookingPricesRequest(this, bookingId, token);
        accountDiscountRequest = new BookingDiscountRequest(this, bookingId, token);
        accountBookingRequest = new AccountBookingsLoader(this, token, bookingId);
        try {
          accountBookingRequest.loadAccountBookings();
        } catch (JSONException e) {

        }
        try {
          accountPriceRequest.fetchPrices();
        } catch (JSONException e) {

        }
        try {
          accountDiscountRequest.fetchDiscounts();
        } catch (JSONException e) {

        }
        break;
    }
  }

  @Override
  public void onObjectLoaded(JSONObject json) {
    try {
      // Price response, recognised when "price", "booking" and "type" are all present. Example:
      // with totalPrice 0, a price of 12.5 sets the total to 12.5 and both lines show "$12.5".
      if (json.has("price") && json.has("booking") && json.has("type")) {
        totalPrice += json.getDouble("price");
        totalPriceView.setText(getResources().getString(R.string.price_total_price) + "$" + String.valueOf(totalPrice));
        bookingPriceView.setText(getResources().getString(R.string.price_toll_price_amount) + "$" + String.valueOf(json.getDouble("price")));
      } else if (json.has("booking") && json.has("credit") && json.has("coupon")) {
        if (json.getDouble("coupon") > 0) {
          totalPrice -=json.getDouble("coupon");
          totalPriceView.setText(getResources().getString(R.string.price_total_price) + "$" + String.valueOf(totalPrice));
          discountView.setText(getResources().getString(R.string.price_coupon_discount) + "$" + String.valueOf(json.getDouble("coupon")));
        } else if (json.getDouble("credit") > 0) {
          totalPrice -=json.getDouble("credit");
          totalPriceView.setText(getResources().getString(R.string.price_total_price) + "$" + String.valueOf(totalPrice));
          discountView.setText(getResources().getString(R.string.price_credit_discount) + "$" + String.valueOf(json.getDouble("credit")));
        } else {
          discountView.setVisibility(View.INVISIBLE);
        }
      } else if (json.has("id") && json.has("reserve") && json.has("driver") && json.has("time") && json.has("price") && json.has("rate")) {
        Segment bookingSegment;
        Place fromPlace;
        Place toPlace;
        TripSummary summary;
        Leg leg;
        Leg[] stops;
        // This local variable shadows the field. It holds the response's own id and is used only
        // for summary.setId.
        int bookingId = json.getInt("id");
        JSONObject bookingObject = json.getJSONObject("reserve");
        // If "stops" is missing, the JSONException ends this branch before any total or view
        // changes.
        JSONArray stopArray = bookingObject.getJSONArray("stops");
        JSONObject driverObject;
        JSONObject pickupObject;
        JSONObject destinationObject;
        JSONObject timeObject;
        JSONObject priceObject;
        Discount discount; // driver
        Capacity capacity; // time
        Surcharge surcharge;  // rate
        Fare fare; // price

        stops = new Leg[stopArray.length()];
        // The reset keeps a repeated booking response from doubling the stop line, but totalPrice
        // is not reset.
        stopPriceSum = 0;

        for (int i = 0; i < stopArray.length(); i++) {
          JSONObject stopItem = stopArray.getJSONObject(i);
          JSONObject placeObject;
          leg = new Leg();
          placeObject = stopItem.getJSONObject("stop");
          leg.setPlace(new Place(placeObject.getString("name"), placeObject.getString("address"),
            placeObject.getString("city"), placeObject.getString("state"),
            placeObject.getString("zip"), placeObject.getDouble("latitude"),
            placeObject.getDouble("longitude")));
          // The stop's integer "price" is stored through setSequence and read back with
          // getSequence for both sums. Example: stops priced 5 and 7 give stopPriceSum 12 and
          // raise totalPrice by 12. If a stop fails to parse partway through, the earlier stops
          // stay added and the rest of the branch is skipped.
          leg.setSequence(stopItem.getInt("price"));
          stops[i] = leg;
          stopPriceSum += leg.getSequence();
          totalPrice += leg.getSequence();
          // Made visible and rewritten on each pass, so the line ends with the full sum. With no
          // stops it keeps its layout visibility.
          stopPriceView.setVisibility(View.VISIBLE);
          stopPriceView.setText(getResources().getString(R.string.price_stop_price) + "$" + String.valueOf(stopPriceSum));
        }

        pickupObject = bookingObject.getJSONObject("loc_from");
        destinationObject = bookingObject.getJSONObject("loc_to");
        driverObject = json.getJSONObject("driver");
        timeObject = json.getJSONObject("time");
        priceObject = json.getJSONObject("price");
        int rate = json.getInt("rate");

        bookingSegment = new Segment();
        fromPlace = new Place(pickupObject.getString("name"), pickupObject.getString("address"),
          pickupObject.getString("city"), pickupObject.getString("state"),
          pickupObject.getString("zip"), pickupObject.getDouble("latitude"),
          pickupObject.getDouble("longitude"));
        toPlace = new Place(destinationObject.getString("name"), destinationObject.getString("address"),
          destinationObject.getString("city"), destinationObject.getString("state"),
          destinationObject.getString("zip"), destinationObject.getDouble("latitude"),
          destinationObject.getDouble("longitude"));
        bookingSegment = new Segment(bookingObject.getInt("id"), bookingObject.getInt("seat"),
          fromPlace, toPlace);
        // Driver fields go into a Discount and time fields into a Capacity, as the trailing notes
        // mark. Only the fare amount affects the displayed prices.
        discount = new Discount(driverObject.getInt("id"),
          driverObject.getString("profile_image"),
          driverObject.getDouble("rating"),
          driverObject.getString("first_name"),
          driverObject.getString("phone"),
          driverObject.getString("tlc_license"));
        capacity = new Capacity(timeObject.getInt("seconds"), timeObject.getString("text"));
        capacity.setCount(timeObject.getInt("id"));
        fare = new Fare(priceObject.getDouble("amount"));
        surcharge = new Surcharge(rate);
        summary = new TripSummary(bookingSegment, discount, capacity, fare, surcharge);
        summary.setId(bookingId);

        // The base fare is added only after every nested object has parsed. append puts the amount
        // after the label text already in the view, so a second booking response appends a second
        // amount.
        totalPrice += summary.getFare().getAmount();
        totalPriceView.setText(getResources().getString(R.string.price_total_price) + "$" + String.valueOf(totalPrice));
        basePriceView.append("$" + String.valueOf(summary.getFare().getAmount()));
      }
    } catch (JSONException e) {

    }
  }

  @Override
  public void onObjectUpdated(JSONObject json) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buttonOk:
        setResult(1);
        finish();
    }
  }
}
