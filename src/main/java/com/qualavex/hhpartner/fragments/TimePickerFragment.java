/*
 * Shows a time picker preset to the current hour and minute, and reports the chosen time to the
 * host as a URI with hour and minute query parameters.
 */
package com.qualavex.hhpartner.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import com.qualavex.hhpartner.g.UriListener;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private UriListener listener;

    public TimePickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener, or attaching fails with a RuntimeException.
        if (context instanceof UriListener)
            listener = (UriListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is always 0 to 23; the 24-hour flag below only changes how the picker
        // displays it.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // hourOfDay is 0 to 23, so 2:30 PM is sent as hour=14&minute=30. Without a listener the
        // choice is only logged.
        if (listener != null) {
            Uri uri = Uri.parse("https://partner.example/TimePickerFragment?action=0&hour=" + hourOfDay + "&minute=" + minute);
            listener.onUriReceived(uri);

        } else
            Log.i("Time frag", "no listener");
    }

}
