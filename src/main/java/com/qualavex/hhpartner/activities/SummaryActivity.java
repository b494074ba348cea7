/*
 * Lets a driver pick a date range and shows the total count reported for it. onCreate takes the
 * Driver from the DRIVER extra, sets both fields to today and reads the saved token. On submit,
 * three requests for the same range are sent, each with this activity as its listener.
 * onArrayUpdated adds the X-Total header of every reply to totalRides and shows the sum, while the
 * spinner and a disabled submit button mark the wait. fromDate and toDate are shared between the
 * pickers and the submit handler.
 */
package com.qualavex.hhpartner.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.PreferenceStore;
import app.model.Driver;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BookingOwnerDriverRequest;
import com.qualavex.hhpartner.api.DriverStatusListClient;
import com.qualavex.hhpartner.api.OwnerDriverListLoader;
import com.qualavex.hhpartner.g.JsonArrayListener;
import com.victor.loading.rotate.RotateLoading;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;

public class SummaryActivity extends AppCompatActivity
        implements JsonArrayListener, View.OnClickListener {
    private DriverStatusListClient accountTotalsRequest;
    private OwnerDriverListLoader baseTotalsRequest;
    private BookingOwnerDriverRequest bookingTotalsRequest;
    private EditText fromDateField;
    private EditText toDateField;
    private Button submitButton;
    private TextView totalRidesView;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private Driver driver;
    private SimpleDateFormat dateFormat;
    private DateTime fromDate;
    private DateTime toDate;
    private String token;
    /**
     * This is reset to 0 on each submit, so a new range starts its sum from nothing.
     */
    private int totalRides = 0;
    private RotateLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        Bundle data = getIntent().getExtras();
        if ( data != null ) {
            driver = data.getParcelable("DRIVER");
        }
        // The US locale keeps the shown text in month/day/year form with Western digits whatever
        // the device language is.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        initViews();
        setupListeners();
        PreferenceStore.setContext(this);
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
    }

    private void initViews() {
        final Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(new Date());
        fromDateField = (EditText) findViewById(R.id.editTextFromDate);
        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // pickers that onClick opens.
        fromDateField.setInputType(InputType.TYPE_NULL);
        fromDateField.requestFocus();
        fromDateField.setText(dateFormat.format(myCalendar.getTime()));

        // The starting range runs from today's midnight in New York up to the next midnight there.
        // The fields show today's date from the device calendar, which can differ near midnight
        // when the device uses another zone.
        DateTime dt = new DateTime(DateTimeZone.forID("America/New_York")).withTimeAtStartOfDay();
        fromDate = toStartOfDay(dt);
        toDate = toEndOfDay(dt);

        toDateField = (EditText) findViewById(R.id.editTextToDate);
        toDateField.setInputType(InputType.TYPE_NULL);
        toDateField.setText(dateFormat.format(myCalendar.getTime()));
        totalRidesView = (TextView) findViewById(R.id.textViewTotalRides);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        loading = (RotateLoading) findViewById(R.id.rotateloading);
    }

    private void setupListeners() {
        fromDateField.setOnClickListener(this);
        toDateField.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        final Calendar myCalendar = Calendar.getInstance();
        // The picker opens on the device's current date. The chosen day is built from a
        // default-zone Calendar, so a picked range starts at midnight in the device's zone, not in
        // New York.
        fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Date date = newDate.getTime();
                DateTime dt = new DateTime(date);
                fromDate = toStartOfDay(dt);
                fromDateField.setText(dateFormat.format(newDate.getTime()));
            }

        },myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                Date date = newDate.getTime();
                DateTime dt = new DateTime(date);
                toDate = toEndOfDay(dt);
                toDateField.setText(dateFormat.format(newDate.getTime()));
            }

        },myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the first instant of dt's calendar day in dt's zone, rebuilt by formatting it as ISO
     * text and parsing it back.
     */
    private DateTime toStartOfDay(DateTime dt) {
        DateTime startTime = dt.withTimeAtStartOfDay();
        DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateTime result = f.parseDateTime(startTime.toString());
        Date date =  result.toDate();
        DateTime d = new DateTime(date);
        return d;
    }

    private DateTime toEndOfDay(DateTime dt) {
        // The end bound is the first instant of the next day, so a picked day runs from its
        // midnight up to the following midnight.
        DateTime endTime = new DateTime(dt).withTimeAtStartOfDay().plusDays(1);
        DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateTime result = f.parseDateTime(endTime.toString());
        Date date =  result.toDate();
        DateTime d = new DateTime(date);
        return d;
    }

    @Override
    public void onClick(View v) {
        if ( v == fromDateField ) {
            fromDatePicker.show();
        }
        else if ( v == toDateField ) {
            toDatePicker.show();
        }
        else if ( v == submitButton) {
            if ( toDateField.getText() != null && fromDateField.getText() != null ) {
                totalRides = 0;
                // Bounds go out in UTC with a literal plus sign between date and time. A New York
                // midnight at offset -05:00 is sent with the time part 05:00:00.
                DateTimeFormatter f = DateTimeFormat.forPattern("yyyy-MM-dd+HH:mm:ss").withZoneUTC();
                // All three requests share the driver's id, the same bounds and the token. Each
                // later request is still sent if the one before it threw a JSONException.
                bookingTotalsRequest =
                        new BookingOwnerDriverRequest(this,
                                driver.getId(),
                                fromDate.toString(f),
                                toDate.toString(f),
                                token);
                try {
                    // The spinner and the disabled button stay until a reply callback stops them.
                    loading.start();
                    submitButton.setEnabled(false);
                    submitButton.setClickable(false);
                    bookingTotalsRequest.loadOwnerDriverList();
                } catch (JSONException ex) {

                }

                baseTotalsRequest =
                        new OwnerDriverListLoader(this,
                                driver.getId(),
                                fromDate.toString(f),
                                toDate.toString(f),
                                token);
                try {
                    loading.start();
                    submitButton.setEnabled(false);
                    submitButton.setClickable(false);
                    baseTotalsRequest.loadOwnerDriverList();
                } catch (JSONException ex) {

                }

                accountTotalsRequest =
                        new DriverStatusListClient(this,
                                driver.getId(),
                                fromDate.toString(f),
                                toDate.toString(f),
                                token);
                try {
                    loading.start();
                    submitButton.setEnabled(false);
                    submitButton.setClickable(false);
                    accountTotalsRequest.fetchDriverStatusList();
                }
                catch(JSONException ex) {

                }
            }
        }
    }

    @Override
    public void onArrayLoaded(JSONArray array, cz.msebera.android.httpclient.Header[] headers) {
        // A loaded reply only ends the wait and adds nothing to the total. The isStart check keeps
        // a later reply from stopping a spinner that is already stopped.
        if ( array != null && headers != null && loading.isStart()) {
            loading.stop();
            submitButton.setEnabled(true);
            submitButton.setClickable(true);
        }
    }

    @Override
    public void onArrayUpdated(JSONArray array, cz.msebera.android.httpclient.Header[] headers) {
        if ( array != null && headers != null ) {
            for (int i = 0; i < headers.length; i++) {
                cz.msebera.android.httpclient.Header header = headers[i];
                // Header names are matched exactly, case included. Each reply's X-Total is added
                // to the running sum, so replies of 4, 2 and 0 show 6. A non-numeric value makes
                // parseInt throw.
                if (header.getName().equals("X-Total")) {
                    if ( totalRidesView != null ) {
                        totalRides += Integer.parseInt(header.getValue());
                        totalRidesView.setText(String.valueOf(totalRides));
                    }
                }
            }
            // The first reply with data ends the wait and re-enables submit, even while the other
            // requests are still open.
            if ( loading.isStart()) {
                loading.stop();
                submitButton.setEnabled(true);
                submitButton.setClickable(true);
            }
        }
    }
}
