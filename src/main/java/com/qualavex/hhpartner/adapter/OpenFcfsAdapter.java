/*
 * Fills an Android list with reservations gathered from three loaders, each started through its
 * own fetch method and answering into onObjectLoaded with a JSON page. Every page becomes
 * PageCounter rows tagged with MyFcfsAdapter's type constants, and its feed's next URL is kept for
 * paging. firstLoad, the three HasMore flags and responseCount track one round of requests; when
 * three answers are in, the rows are sorted by date and the listener is told through onDone. While
 * firstLoad is true, loadNextPage and refresh only call onDone. getView draws a row and opens
 * FCFSReservationDetailActivity with the reservation's data on click.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.booking.Booking;
import app.booking.Place;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.FCFSReservationDetailActivity;
import com.qualavex.hhpartner.api.BaseReservationStatusRequest;
import com.qualavex.hhpartner.api.BookingReservationRequest;
import com.qualavex.hhpartner.api.ReservationStatusRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.h.PageCounter;
import com.qualavex.hhpartner.utility.BookingStatusUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merges three paged reservation feeds into one list sorted by date. Each round of loading ends
 * only when responseCount reaches 3, one answer per feed.
 */
public class OpenFcfsAdapter extends ArrayAdapter<PageCounter> implements JsonObjectListener {
    /**
     * Loader for the memo feed; it is paged with memoNextUrl through fetchFromPath.
     */
    private BaseReservationStatusRequest reservationLoader;
    /**
     * Loader for the base-account feed; it is paged with baseNextUrl through fetchUrl.
     */
    private BookingReservationRequest baseLoader;
    /**
     * Loader for the app feed, whose items use created_at; it is paged with createdNextUrl through
     * fetchFromPath.
     */
    private ReservationStatusRequest createdLoader;
    private VoidListener listener;
    /**
     * Backing list read by getCount and getItem in place of ArrayAdapter's own storage, so each
     * change needs notifyDataSetChanged before rows update.
     */
    private ArrayList<PageCounter> reservations = new ArrayList<PageCounter>();
    /**
     * Each holds the next field of the last response from its feed. The empty string or the text
     * "null" ends paging for that feed.
     */
    private String memoNextUrl = "";
    private String baseNextUrl = "";
    private String createdNextUrl = "";
    /**
     * Set true only by the constructor and refresh, and set false when a round reaches three
     * answers or onObjectUpdated runs. While it is true, loadNextPage and refresh only call
     * onDone.
     */
    private boolean firstLoad = false;
    /**
     * Each HasMore flag stays true until a response from its feed has yielded a row. The clear
     * check in onObjectLoaded needs all three true together with firstLoad.
     */
    private boolean memoHasMore = false;
    private boolean baseHasMore = false;
    private boolean createdHasMore = false;
    /**
     * Counts the feeds that have answered, or been skipped for lack of a next page, in the current
     * round. Sorting and the onDone callback happen only at exactly 3.
     */
    private Integer responseCount = 0;

    public OpenFcfsAdapter(VoidListener listener, Context context, String accessToken) {
        // ArrayAdapter writes each item's toString into textViewReservationID, and getView then
        // overwrites that text.
        super(context, R.layout.single_reservation_item_view, R.id.textViewReservationID);
        // The context is kept for starting the detail activity from row clicks.
        this.context = context;
        this.listener = listener;
        // All four flags start true so that the first response of the round clears the list (see
        // onObjectLoaded) and later ones append to it.
        this.firstLoad = true;
        this.memoHasMore = true;
        this.baseHasMore = true;
        this.createdHasMore = true;

        // Each fetch has its own try, so a JSONException from one does not keep the others from
        // being sent.
        reservationLoader = new BaseReservationStatusRequest(this, accessToken);

        try {
            this.reservationLoader.fetchBaseFcfsList();
        } catch (JSONException je) {
        }


        baseLoader = new BookingReservationRequest(this, accessToken);

        try {
            this.baseLoader.fetchFcfsList();
        } catch (JSONException je) {
        }

        createdLoader = new ReservationStatusRequest(this, accessToken);

        try {
            this.createdLoader.fetchFcfsStatuses();
        } catch (JSONException e) {

        }
    }

    /**
     * responseCount is not reset on entry. It is 0 after the previous round finished, and feeds
     * skipped below add to it.
     */
    public void loadNextPage() {
        // Paging runs only after the first round has finished (firstLoad false) and at least one
        // feed holds a next URL. A JSON null read with getString arrives as the text "null", so it
        // is treated like an empty URL. Otherwise the listener is told at once that there is
        // nothing more.
        if ((!memoNextUrl.equals("") && !memoNextUrl.equals("null")) && reservationLoader != null && !firstLoad || (!baseNextUrl.equals("") && !baseNextUrl.equals("null")) && baseLoader != null && !firstLoad || (!createdNextUrl.equals("") && !createdNextUrl.equals("null")) && createdLoader != null && !firstLoad) {
            // Each feed is checked again on its own, so a feed with a next page is fetched even
            // when the others have none.
            if ((!memoNextUrl.equals("") && !memoNextUrl.equals("null")) && reservationLoader != null) {
                // firstLoad is false during paging, so the clear check in onObjectLoaded cannot
                // pass and the next page is appended.
                memoHasMore = true;
                try {
                    // Only the part after "v1/" is passed on, e.g. ".../v1/reservations/?page=2"
                    // becomes "reservations/?page=2". Without "v1/" no request is sent.
                    int apiStart = memoNextUrl.indexOf("v1/");
                    if (apiStart > -1) {
                        String nextUrl = memoNextUrl.substring(apiStart + 3);
                        this.reservationLoader.fetchFromPath(nextUrl);
                    }
                } catch (JSONException je) {
                }
            } else {
                // A feed with no next page counts as answered right away, so the round can still
                // reach three.
                responseCount++;
                memoHasMore = false;
            }

            if ((!baseNextUrl.equals("") && !baseNextUrl.equals("null")) && baseLoader != null) {
                baseHasMore = true;
                try {
                    int apiStart = baseNextUrl.indexOf("v1/");
                    if (apiStart > -1) {
                        String nextUrl = baseNextUrl.substring(apiStart + 3);
                        this.baseLoader.fetchUrl(nextUrl);
                    }
                } catch (JSONException je) {
                }
            } else {
                // Example: with only memoNextUrl set, this branch and the created branch add 2,
                // and the memo page's response brings responseCount to 3.
                responseCount++;
                baseHasMore = false;
            }

            if ((!createdNextUrl.equals("") && !createdNextUrl.equals("null")) && createdLoader != null) {
                createdHasMore = true;
                try {
                    int apiStart = createdNextUrl.indexOf("v1/");
                    if (apiStart > -1) {
                        String nextUrl = createdNextUrl.substring(apiStart + 3);
                        this.createdLoader.fetchFromPath(nextUrl);
                    }
                } catch (JSONException je) {
                }
            } else {
                responseCount++;
                createdHasMore = false;
            }
        } else {
            // Resets the round state only when no first load is running, so that one still
            // running keeps its count and can finish. The listener is told either way.
            if (!firstLoad) {
                responseCount = 0;
                memoHasMore = false;
                baseHasMore = false;
            }
            this.listener.onDone();
        }
    }


    /**
     * Assigned in the constructor and used only by the row click handler.
     */
    private Context context;

    @Override
    public int getCount() {
        // Row count follows the backing list directly, so rows appended by onObjectLoaded appear
        // after the next notifyDataSetChanged.
        return this.reservations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and calls getItem, so it reads from
        // reservations.
        View v = super.getView(position, convertView, parent);
        final PageCounter reser = getItem(position);

        TextView pickupTime = (TextView) v.findViewById(R.id.textViewReservationDate);
        TextView status = (TextView) v.findViewById(R.id.textViewReservationStatus);

        TextView pickupAddress = (TextView) v.findViewById(R.id.textViewReservationFrom);

        TextView id = (TextView) v.findViewById(R.id.textViewReservationID);

        // No time zone is set, so the UTC-parsed date is shown in the device's default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss");
        String formattedDate = formatter.format(reser.getBooking().getDate());

        pickupTime.setText(formattedDate);
        status.setText(BookingStatusUtils.bookingStatusText(getContext(), reser.getNumber()));

        // The origin name is shown unless it is null or empty; otherwise the origin code is shown.
        if ((reser.getBooking().getOrigin().getName() != null && reser.getBooking().getOrigin().getName() != "") && !reser.getBooking().getOrigin().getName().isEmpty()) {
            pickupAddress.setText(String.valueOf(reser.getBooking().getOrigin().getName()));
        } else {
            pickupAddress.setText(String.valueOf(reser.getBooking().getOrigin().getCode()));
        }

        // Overwrites ArrayAdapter's toString text; a booking with id 57 shows as "#57".
        id.setText("#" + String.valueOf(reser.getBooking().getId()));

        final int reservationId = reser.getBooking().getId();
        // getCount holds the feed type set in onObjectLoaded: 2 for base-account items, 1 for memo
        // items, 0 for the rest. It is passed on as RESERVATION_TYPE.
        final int reservationType = reser.getCount();
        final int acctNumber = reser.getTotal();
        // getIndex holds the base_account id and getTotal the account number. Both are set only in
        // the base-account branch of onObjectLoaded.
        final int acctId = reser.getIndex();

        // A fresh listener is set on each bind, so a recycled view opens the reservation now at
        // its position.
        v.setOnClickListener(new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {
                                     Intent detail = new Intent(context, FCFSReservationDetailActivity.class);
                                     detail.putExtra("RESERVATION_ID", reservationId);
                                     detail.putExtra("RESERVATION_TYPE", reservationType);

                                     // Only base-account items (type 2) carry account id and
                                     // account number to the detail screen.
                                     if (reservationType == MyFcfsAdapter.BASE_ACCOUNT_RESERVATION) {
                                         detail.putExtra("RESERVATION_ACCOUNT_ID", acctId);
                                         detail.putExtra("RESERVATION_ACCOUNT_NUMBER", acctNumber);
                                     }
                                     context.startActivity(detail);
                                 }
                             }
        );
        return v;
    }

    public void refresh() {
        // A refresh starts only when no round is running. Otherwise the running round keeps its
        // flags and the listener is told it is done without fetching.
        if (this.reservationLoader != null && !this.firstLoad && baseLoader != null) {
            try {
                // The flags go up before the list is cleared and the fetches are sent, so the
                // first response of the new round clears again and later ones append.
                this.firstLoad = true;
                this.memoHasMore = true;
                this.baseHasMore = true;
                this.createdHasMore = true;
                if (reservations != null) {
                    this.reservations.clear();
                    notifyDataSetChanged();
                }
                // The three fetches share one try: if one throws, the fetches after it are not
                // sent.
                this.reservationLoader.fetchBaseFcfsList();
                this.baseLoader.fetchFcfsList();
                this.createdLoader.fetchFcfsStatuses();
            } catch (JSONException je) {
            }
        } else {
            if (!firstLoad) {
                memoHasMore = false;
                baseHasMore = false;
                createdHasMore = false;
            }
            this.listener.onDone();
        }
    }

    @Override
    public PageCounter getItem(int position) {
        return this.reservations.get(position);
    }

    /**
     * This method will be called when a JSON object is loaded from the server.
     * It is assumed that this JSON object is actually a list of reservations.
     */
    @Override
    public void onObjectLoaded(JSONObject reservationList) {
        try {
            if (reservationList.has("results")) {
                // A page without results skips this block and does not count toward the round.
                JSONArray resvs = reservationList.getJSONArray("results");

                // The list is cleared only by the first response of a full reload, while every
                // HasMore flag is still true. Each feed's branch below sets its own flag false, so
                // later responses in the round append.
                if (firstLoad && memoHasMore && baseHasMore && createdHasMore) {
                    this.reservations.clear();
                }

                // Server dates are parsed as UTC with no fractional seconds. A date that cannot be
                // parsed falls back to the current time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                for (int i = 0; i < resvs.length(); i++) {
                    // Each result wraps the reservation under reserve and carries its own status
                    // beside it.
                    JSONObject listItem = resvs.getJSONObject(i);
                    JSONObject reser = listItem.getJSONObject("reserve");

                    int status = listItem.getInt("status");

                    Booking trip = new Booking();
                    trip.setId(reser.getInt("id"));
                    trip.setSeats(reser.getInt("seat"));

                    JSONObject origin = reser.getJSONObject("loc_from");
                    JSONObject destination = reser.getJSONObject("loc_to");

                    // A missing field in either location throws JSONException. The catch below
                    // counts the response, and rows already added from this page stay.
                    Place start = new Place(origin.getString("name"), origin.getString("address"), origin.getString("city"), origin.getString("state"), origin.getString("zip"), origin.getDouble("latitude"), origin.getDouble("longitude"));

                    Place stop = new Place(destination.getString("name"), destination.getString("address"), destination.getString("city"), destination.getString("state"), destination.getString("zip"), destination.getDouble("latitude"), destination.getDouble("longitude"));

                    trip.setOrigin(start);
                    trip.setDestination(stop);

                    // Status goes in with the booking; the type and the account id and number are
                    // set on it below.
                    PageCounter reservation = new PageCounter(trip, status);


                    // Which feed an item came from is read from its fields: base_account, then
                    // memo, then neither, which uses created_at. The response's "next" URL is
                    // stored for that feed per item, so a page with no results leaves the stored
                    // URL unchanged.
                    if (reser.has("base_account")) {
                        // Clearing this on the first base-account row stops later responses in the
                        // round from clearing the list.
                        baseHasMore = false;
                        // Base-account items also read memo, so one without it throws and ends the
                        // page.
                        trip.setNote(reser.getString("memo"));
                        String date = reser.getString("date");
                        Date createdDT;

                        try {
                            // The zone is set before each parse. The result is an instant that
                            // getView later shows in local time.
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            createdDT = simpleDateFormat.parse(date);
                            System.out.println("date : " + simpleDateFormat.format(createdDT));
                        } catch (ParseException e) {
                            createdDT = new Date();
                            System.out.println("Exception " + e);
                        }
                        trip.setDate(createdDT);
                        reservation.setCount(MyFcfsAdapter.BASE_ACCOUNT_RESERVATION);
                        JSONObject base_account = reser.getJSONObject("base_account");
                        JSONObject acct = base_account.getJSONObject("account");
                        reservation.setIndex(base_account.getInt("id"));
                        reservation.setTotal(acct.getInt("account_number"));

                        if (reservationList.has("next")) {
                            baseNextUrl = reservationList.getString("next");
                        } else {
                            baseNextUrl = "";
                        }
                    } else{
                        // A memo without base_account marks a base reservation.
                        if(reser.has("memo")) {
                            reservation.setCount(MyFcfsAdapter.BASE_RESERVATION);
                            trip.setNote(reser.getString("memo"));
                            String date = reser.getString("date");
                            Date createdDT;

                            try {
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                createdDT = simpleDateFormat.parse(date);
                                System.out.println("date : " + simpleDateFormat.format(createdDT));
                            } catch (ParseException e) {
                                createdDT = new Date();
                                System.out.println("Exception " + e);
                            }
                            trip.setDate(createdDT);

                            if (reservationList.has("next")) {
                                memoNextUrl = reservationList.getString("next");
                            } else {
                                memoNextUrl = "";
                            }
                            memoHasMore = false;
                        }else{
                            trip.setNote("");
                            // App items take their time from the result's created_at rather than
                            // from reserve's date.
                            String date = listItem.getString("created_at");
                            Date createdDT;

                            try {
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                createdDT = simpleDateFormat.parse(date);
                                System.out.println("date : " + simpleDateFormat.format(createdDT));
                            } catch (ParseException e) {
                                createdDT = new Date();
                                System.out.println("Exception " + e);
                            }
                            trip.setDate(createdDT);
                            reservation.setCount(MyFcfsAdapter.APP_RESERVATION);

                            if (reservationList.has("next")) {
                                createdNextUrl = reservationList.getString("next");
                            } else {
                                createdNextUrl = "";
                            }
                            createdHasMore = false;
                        }
                    }

                    // Rows are appended in page order; date order comes only from the sort at the
                    // end of the round.
                    reservations.add(reservation);
                }

                // Only a response that has "results", or one that throws a JSON error, counts
                // toward the three.
                responseCount++;
            }
        } catch (JSONException je) {
            responseCount++;
            Log.d("Booking", "onSuccess: ");
        }

        // The rows just cleared or added are shown at once; the end of the round sorts them.
        notifyDataSetChanged();
        // At exactly three the round ends, and the count returns to 0 for the next round.
        if (responseCount == 3) {
            // Clearing firstLoad lets loadNextPage and refresh run again.
            this.firstLoad = false;
            this.responseCount = 0;

            // Oldest booking first. Equal dates compare as 0.
            Collections.sort(this.reservations, new Comparator<PageCounter>() {
                @Override
                public int compare(PageCounter a, PageCounter b) {
                    // Example: with a at 09:00 and b at 08:00 this returns 1, so b sorts first.
                    // Collections.sort is stable, so rows with equal dates keep their arrival
                    // order.
                    if (a.getBooking().getDate().before(b.getBooking().getDate())) {
                        return -1;
                    } else {
                        return a.getBooking().getDate().after(b.getBooking().getDate()) ? 1 : 0;
                    }
                }
            });

            // The listener hears onDone before the view is notified of the new data.
            this.listener.onDone();
            // The second notify shows the sorted order.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onObjectUpdated(JSONObject updatedObject) {
        // Resets all loading flags.
        this.memoHasMore = false;
        // responseCount is left as it is here.
        this.baseHasMore = false;
        this.createdHasMore = false;
        // Clearing firstLoad lets loadNextPage and refresh start again; no rows change here.
        this.firstLoad = false;
    }
}
