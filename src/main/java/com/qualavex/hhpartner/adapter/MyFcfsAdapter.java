/*
 * Builds an Android list of reservations from three server feeds, each fetched by its own loader
 * that answers into onObjectLoaded with one JSON page. Each page becomes PageCounter rows tagged
 * with APP_RESERVATION, BASE_RESERVATION or BASE_ACCOUNT_RESERVATION, and that feed's next-page
 * URL is remembered. The loading flag, the three pending flags and pendingRequests together track
 * one round of requests. When the round ends, the rows are sorted by date and the VoidListener
 * hears onDone. loadNextPage and reload start new rounds but only call onDone while loading is
 * true, and getView renders a row that opens the detail screen on click.
 */
package com.qualavex.hhpartner.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.FCFSReservationDetailActivity;
import com.qualavex.hhpartner.api.BaseReservationStatusRequest;
import com.qualavex.hhpartner.api.BookingReservationRequest;
import com.qualavex.hhpartner.api.ReservationStatusRequest;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.VoidListener;
import com.qualavex.hhpartner.h.PageCounter;
import com.qualavex.hhpartner.utility.BookingStatusUtils;

import app.booking.Booking;
import app.booking.Place;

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
 * Merges three reservation feeds, one per loader, into a single date-sorted list. A round ends
 * when pendingRequests reaches 3.
 */
public class MyFcfsAdapter extends ArrayAdapter<PageCounter> implements
		JsonObjectListener {

	/**
	 * Stored through PageCounter.setCount and sent as the RESERVATION_TYPE extra.
	 */
	static final int APP_RESERVATION = 0;
	/**
	 * Type for rows whose reserve object has a memo but no base_account field.
	 */
	static final int BASE_RESERVATION = 1;
	/**
	 * Type for rows whose reserve object carries base_account. Only this type sends the account id
	 * and account number extras to the detail screen.
	 */
	static final int BASE_ACCOUNT_RESERVATION = 2;

	/**
	 * Backing list read by getCount and getItem in place of ArrayAdapter's own storage, so every
	 * change to it must be followed by notifyDataSetChanged before the view reflects it.
	 */
	private ArrayList<PageCounter> items = new ArrayList<PageCounter>();
	private ReservationStatusRequest appBookingLoader;
	/**
	 * Each holds the next field of the last response from its feed. The empty string or the text
	 * "null" means that feed has no further page.
	 */
	private String memoNextUrl = "", baseAccountNextUrl = "", createdNextUrl = "";
	private VoidListener callback;
	private Context context;
	/**
	 * loading stays true from the start of a round until it ends. Each pending flag stays true
	 * until a response from its feed has produced at least one row, and onObjectLoaded clears
	 * items only while all four are true.
	 */
	private boolean loading = false, basePending = false,
			baseAccountPending = false, appPending = false;
	/**
	 * Counts responses and skipped feeds in the current round. Reaching 3 sorts the list and ends
	 * the round.
	 */
	private Integer pendingRequests = 0;
	private BaseReservationStatusRequest baseBookingLoader;
	private BookingReservationRequest baseAccountBookingLoader;

	/**
	 * All three first pages are requested at once. Every pending flag starts true, so the first
	 * response to arrive clears items.
	 */
	public MyFcfsAdapter(VoidListener callback, Context context,
			String driverToken) {
		// ArrayAdapter is given the row layout and the id of the TextView it fills with each
		// item's toString in super.getView.
		super(context, R.layout.single_reservation_item_view,
				R.id.textViewReservationID);
		this.context = context;
		this.callback = callback;
		// The flags are set before any fetch, because onObjectLoaded reads them to decide whether
		// to clear items.
		loading = true;
		basePending = true;
		baseAccountPending = true;
		appPending = true;
		appBookingLoader = new ReservationStatusRequest(this, driverToken);
		try {
			// Each fetch has its own try, so a JSONException from one does not stop the other two
			// from being sent.
			appBookingLoader.fetchDriverList();

		} catch (JSONException e) {
			// ignored

		}

		baseBookingLoader = new BaseReservationStatusRequest(this, driverToken);
		try {
			baseBookingLoader.fetchBaseDriverList();

		} catch (JSONException e) {
			// ignored

		}

		baseAccountBookingLoader = new BookingReservationRequest(this,
				driverToken);
		try {
			baseAccountBookingLoader.fetchDriverList();

		} catch (JSONException e) {
			// ignored

		}
	}

	/**
	 * Runs only if some feed has a next URL that is neither empty nor the literal "null", which is
	 * what org.json getString returns for a JSON null. Feeds with no next page add 1 to
	 * pendingRequests immediately so the round can still reach 3.
	 */
	public void loadNextPage() {
		
		// The whole block is refused while loading is true, so a second call during a round cannot
		// send duplicate requests or add to the count twice.
		if ((!memoNextUrl.equals("") && !memoNextUrl.equals("null") && baseBookingLoader != null && !loading)||
				(!baseAccountNextUrl.equals("") && !baseAccountNextUrl.equals("null") && baseAccountBookingLoader != null && !loading)
				||(!createdNextUrl.equals("") && !createdNextUrl.equals("null") && appBookingLoader != null && !loading)) {

			// Marks the round busy before any request goes out, so reload and a repeated
			// loadNextPage back off until the third answer.
			loading = true;
			
			// pendingRequests is not reset here. It was set to 0 when the previous round ended,
			// and the skipped feeds below add to it.
			if(!memoNextUrl.equals("") && !memoNextUrl.equals("null") && baseBookingLoader != null){
				basePending = true;

				try {
					// Keeps only the part after "v1/" as a relative path, e.g.
					// ".../api/v1/reservations/?page=2" becomes "reservations/?page=2".
					int start = memoNextUrl.indexOf("v1/");
					// Without "v1/" in the URL no request is sent for this feed.
					if (start > -1) {
						String path = memoNextUrl.substring(start + 3);
						baseBookingLoader.fetchFromPath(path);
					}

				} catch (JSONException e) {
					// ignored
				}
			}
			else{
				// Example: if only the base-account feed has a next page, this branch and the app
				// branch each add 1, and the base-account response brings the count to 3.
				pendingRequests +=1;
				basePending = false;
			}
			
			
			
			if(!baseAccountNextUrl.equals("") && !baseAccountNextUrl.equals("null") && baseAccountBookingLoader != null){
				baseAccountPending = true;
				try {
					int start = baseAccountNextUrl.indexOf("v1/");
					if (start > -1) {
						String path = baseAccountNextUrl.substring(start + 3);
						// The base-account loader pages through fetchUrl; the other two use
						// fetchFromPath.
						baseAccountBookingLoader.fetchUrl(path);
					}

				} catch (JSONException e) {
					// ignored
				}
			}
			else{
				pendingRequests +=1;
				baseAccountPending = false;
			}
			

			if(!createdNextUrl.equals("") && !createdNextUrl.equals("null") && appBookingLoader != null){
				appPending = true;
				
				try {

					int start = createdNextUrl.indexOf("v1/");
					if (start > -1) {
						String path = createdNextUrl.substring(start + 3);
						appBookingLoader.fetchFromPath(path);
					}

				} catch (JSONException e) {
					// ignored
				}
			}
			else{
				pendingRequests +=1;
				appPending = false;
			}
			

		} else {
			// Nothing left to page through, or a round still loading: the caller is told through
			// onDone. A round still loading keeps its count and flags, so it can finish.
			if (!loading) {
				pendingRequests = 0;
				basePending = false;
				baseAccountPending = false;
			}

			callback.onDone();
		}

	}

	@Override
	public int getCount() {
		// Row count follows items directly, so rows appended by onObjectLoaded appear after the
		// next notifyDataSetChanged.
		return items.size();
	}

	@Override
	public PageCounter getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super inflates the row and writes the item's toString into textViewReservationID. That
		// text is overwritten further down.
		View view = super.getView(position, convertView, parent);
		final PageCounter pb = getItem(position);

		TextView textViewReservationDate = (TextView) view
				.findViewById(R.id.textViewReservationDate);
		TextView textViewReservationStatus = (TextView) view
				.findViewById(R.id.textViewReservationStatus);
		TextView textViewReservationFrom = (TextView) view
				.findViewById(R.id.textViewReservationFrom);
		TextView textViewReservationID = (TextView) view
				.findViewById(R.id.textViewReservationID);

		// Shown in 24-hour form in the device's default time zone.
		String dateString = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss")
				.format(pb.getBooking().getDate());

		textViewReservationDate.setText(dateString);

		// The row's getNumber value is turned into display text by BookingStatusUtils.
		textViewReservationStatus.setText(BookingStatusUtils.bookingStatusText(
				getContext(), pb.getNumber()));

		// Falls back to the origin's code when its name is null or empty.
		if (pb.getBooking().getOrigin().getName() != null
				&& pb.getBooking().getOrigin().getName() != ""
				&& !pb.getBooking().getOrigin().getName().isEmpty()) {
			textViewReservationFrom.setText(String.valueOf(pb.getBooking().getOrigin()
					.getName()));
		} else {
			textViewReservationFrom.setText(String.valueOf(pb.getBooking().getOrigin()
					.getCode()));
		}

		// Replaces the toString text ArrayAdapter wrote; a booking with id 42 shows as "#42".
		textViewReservationID.setText("#" + String.valueOf(pb.getBooking().getId()));

		// PageCounter fields are reused here: count holds the reservation type, index the base
		// account id, total the account number.
		final int reservationId = pb.getBooking().getId();
		final int reservationType = pb.getCount();
		final int accountId = pb.getIndex();
		final int accountNumber = pb.getTotal();

		// A new listener is set on each bind, so a recycled row always opens the reservation now
		// shown at its position.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the context passed to the constructor, not the parent view's.
				Intent intent = new Intent(context,
						FCFSReservationDetailActivity.class);
				intent.putExtra("RESERVATION_ID",
						reservationId);
				intent.putExtra("RESERVATION_TYPE",
						reservationType);
				// Account extras are only sent for base-account reservations.
				if (reservationType == BASE_ACCOUNT_RESERVATION) {
					intent.putExtra("RESERVATION_ACCOUNT_ID",
							accountId);
					intent.putExtra(
							"RESERVATION_ACCOUNT_NUMBER",
							accountNumber);
				}

				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Clears items and restarts all three feeds from their first page. While a round is still
	 * loading, it only ends the refresh through onDone.
	 */
	public void reload() {
		if (baseBookingLoader != null && appBookingLoader != null && !loading && baseAccountBookingLoader != null) {
			try {
				loading = true;
				basePending = true;
				baseAccountPending = true;
				appPending = true;
				
				if (items != null) {
					// The list is emptied and shown empty before the fetches, so old rows do not
					// remain while the first page loads.
					items.clear();
					notifyDataSetChanged();
				}
				// The three fetches share one try: if one throws, the fetches after it are not
				// sent.
				appBookingLoader.fetchDriverList();
				baseBookingLoader.fetchBaseDriverList();
				baseAccountBookingLoader.fetchDriverList();

			} catch (JSONException e) {
				// ignored

			}
		} else {
			if (!loading) {
				appPending = false;
				basePending = false;
				baseAccountPending = false;
			}
			callback.onDone();
		}
	}

	@Override
	public void onObjectLoaded(JSONObject json) {
		

		try {

			if (json.has("results")) {
				
				JSONArray reservationsArray = json.getJSONArray("results");

				// Clears only on the first response after a full restart, while all three flags
				// are still set. Later responses in the same round append.
				if (loading && basePending && baseAccountPending && appPending)
					items.clear();

				// One formatter serves every row of this response; its zone is set to UTC before
				// each parse.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");

				for (int i = 0; i < reservationsArray.length(); i++) {

					JSONObject resp = reservationsArray.getJSONObject(i);
					// The row's status comes from the outer result, while the booking itself sits
					// under reserve.
					JSONObject data = resp.getJSONObject("reserve");

					int driverStatus = resp.getInt("status");

					Booking booking = new Booking();

					booking.setId(data.getInt("id"));

					booking.setSeats(data.getInt("seat"));

					JSONObject fromPlace = data.getJSONObject("loc_from");
					JSONObject toPlace = data.getJSONObject("loc_to");

					// A missing location field throws JSONException, which ends this page early;
					// rows already added stay, and the catch still counts the response.
					booking.setOrigin(new Place(fromPlace.getString("name"),
							fromPlace.getString("address"), fromPlace
									.getString("city"), fromPlace
									.getString("state"), fromPlace
									.getString("zip"), fromPlace
									.getDouble("latitude"), fromPlace
									.getDouble("longitude")));

					booking.setDestination(new Place(toPlace.getString("name"),
							toPlace.getString("address"), toPlace
									.getString("city"), toPlace
									.getString("state"), toPlace
									.getString("zip"), toPlace
									.getDouble("latitude"), toPlace
									.getDouble("longitude")));

					// The result's status goes in with the booking; type and account data are set
					// on it in the branches below.
					PageCounter pb = new PageCounter(booking, driverStatus);
					String dateStr;
					Date date = null;

					// The feed is told apart by its fields: base_account, then memo, otherwise
					// created_at. Each branch stores its own feed's next URL and clears its own
					// pending flag.
					if (data.has("base_account")) {
						// Cleared on the first base-account row, so a later response in the same
						// round does not clear items again.
						baseAccountPending = false;
						pb.setCount(BASE_ACCOUNT_RESERVATION);
						JSONObject baseAccount = data
								.getJSONObject("base_account");
						JSONObject account = baseAccount.getJSONObject("account");
						pb.setIndex(baseAccount.getInt("id"));
						pb.setTotal(account.getInt("account_number"));
						
						if(json.has("next")){
							// next is read from the response, not the row, so every row of the
							// page writes the same value; a page with no results leaves the stored
							// URL unchanged.
							baseAccountNextUrl = json.getString("next");
						}
						else{
							baseAccountNextUrl = "";
						}
						
						dateStr = data.getString("date");

						try {
							// Server times are read as UTC. Text after the seconds is ignored, and
							// a date that cannot be parsed becomes the current time.
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							date = formatter.parse(dateStr);
							System.out.println("date : "
									+ formatter.format(date));
						} catch (ParseException e) {
							date = new Date();
							System.out.println("Exception " + e);
						}

						booking.setDate(date);

					} else if (data.has("memo")) {
						pb.setCount(BASE_RESERVATION);
						booking.setNote(data.getString("memo"));
						basePending = false;
						dateStr = data.getString("date");

						try {
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							date = formatter.parse(dateStr);
							System.out.println("date : "
									+ formatter.format(date));
						} catch (ParseException e) {
							date = new Date();
							System.out.println("Exception " + e);
						}

						booking.setDate(date);
						if(json.has("next")){
							memoNextUrl = json.getString("next");
						}
						else{
							memoNextUrl = "";
						}
					}

					else {
						booking.setNote("");
						// App reservations take their time from the result's created_at rather
						// than reserve's date.
						dateStr = resp.getString("created_at");

						try {
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							date = formatter.parse(dateStr);
							System.out.println("date : "
									+ formatter.format(date));
						} catch (ParseException e) {
							date = new Date();
							System.out.println("Exception " + e);
						}

						booking.setDate(date);
						pb.setCount(APP_RESERVATION);
						if(json.has("next")){
							createdNextUrl = json.getString("next");
						}
						else{
							createdNextUrl = "";
						}
						
						appPending = false;

					}

					// Rows are appended in page order; date order comes only from the sort at the
					// end of the round.
					items.add(pb);
				}
				
				// One count per response that has "results". A response without it adds nothing.
				pendingRequests += 1;
			}
		} catch (JSONException e) {
			// A malformed response still counts, so the round can finish.
			pendingRequests += 1;
			Log.d("Booking", "onSuccess: ");
		}

		// The rows just cleared or added are shown at once; the end of the round sorts them.
		this.notifyDataSetChanged();
		// At 3 the round ends and the count returns to 0 for the next round.
		if (pendingRequests == 3) {
			
			// Clearing loading lets loadNextPage and reload start a new round.
			loading = false;
			pendingRequests = 0;
			
			// Oldest reservation first.
			Collections.sort(items, new Comparator<PageCounter>() {

				@Override
				public int compare(PageCounter lhs, PageCounter rhs) {
					// Returns -1, 1, or 0 for equal dates. Collections.sort is stable, so rows
					// with the same date keep their arrival order.
					if (lhs.getBooking().getDate().before(rhs.getBooking().getDate())) {
						return -1;
					} else {
						return lhs.getBooking().getDate().after(rhs.getBooking().getDate()) ? 1 : 0;
					}
				}
			});

			// The listener hears onDone before the second notify shows the sorted order.
			callback.onDone();
			this.notifyDataSetChanged();
		}

	}

	/**
	 * Only resets the flags. pendingRequests is left as it is.
	 */
	@Override
	public void onObjectUpdated(JSONObject json) {
		
		// No rows are added or removed here, unlike onObjectLoaded.
		basePending = false;
		baseAccountPending = false;
		appPending = false;
		loading = false;

	}

}
