/*
 * Shows one driver's rating and car and lets the user refresh the car details from the server. The
 * driver is passed in through the arguments bundle by newInstance and read back in onCreate, which
 * also reads the stored access token and starts a first BaseDriverLoader request. onCreateView
 * binds the views and fills in the rating; the car text is filled in later by onObjectLoaded when
 * a reply carries the driver record. Pressing refresh disables the button until a reply arrives
 * through onObjectLoaded or onObjectUpdated, which re-enable it. The host activity must implement
 * UriListener, which onAttach checks.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.model.Driver;
import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.BaseDriverLoader;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverFragment extends Fragment implements JsonObjectListener, View.OnClickListener {

    private BaseDriverLoader request;
    private TextView ratingView;
    private TextView carView;
    private Driver driver;
    private UriListener listener;
    private String token;
    private Button refreshButton;

    /**
     * Stores the driver under the same "DRIVER" key that onCreate reads, so the driver is still
     * there when the system re-creates the fragment from its arguments.
     */
    public static DriverFragment newInstance(Driver driver) {
        DriverFragment fragment = new DriverFragment();
        Bundle args = new Bundle();
        args.putParcelable("DRIVER", driver);
        fragment.setArguments(args);
        return fragment;
    }

    public DriverFragment() {
        // Required empty public constructor
    }

    public void navigate(Uri uri) {
        if (listener != null) {
            listener.onUriReceived(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only between attach and detach, so navigate does nothing while the
        // fragment is detached.
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.buttonRefresh:
                // The button stays disabled until a reply callback or a synchronous JSONException
                // turns it back on, which keeps the user from stacking requests.
                refreshButton.setPressed(true);
                refreshButton.setClickable(false);
                refreshButton.setEnabled(false);
                if (driver != null) {
                    // Each click builds a fresh loader and replaces the one started in onCreate.
                    request = new BaseDriverLoader(this, token, driver.getId());
                    try {
                        request.loadBaseDrivers();
                    } catch (JSONException e) {
                        refreshButton.setPressed(false);
                        refreshButton.setClickable(true);
                        refreshButton.setEnabled(true);
                    }
                }
                // This navigation request is sent on every refresh click, whether or not a request
                // was started.
                navigate(Uri.parse("fleetapp.example://DriverFragment?action=1"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceStore.setContext(getContext());
        SharedPreferences prefs = PreferenceStore.getPreferences();
        token = prefs.getString("JWT_ACCESS_TOKEN", "");
        if (getArguments() != null) {
            driver = getArguments().getParcelable("DRIVER");
            request = new BaseDriverLoader(this, token, driver.getId());
            try {
                request.loadBaseDrivers();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_driver, container, false);
        ratingView = (TextView) view.findViewById(R.id.textViewRating);
        // The rating comes only from the parcelled driver, so replies from the loader never change
        // it.
        ratingView.setText(driver.getRating().toString());
        carView = (TextView) view.findViewById(R.id.textViewDriverCar);
        refreshButton = (Button) view.findViewById(R.id.buttonRefresh);
        refreshButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onObjectUpdated(JSONObject object) {
        // Any reply, or a null one, counts as a finished attempt, so the button is re-enabled and
        // the user can try again.
        if (object != null) {
            if (refreshButton != null) {
                refreshButton.setPressed(false);
                refreshButton.setClickable(true);
                refreshButton.setEnabled(true);
            }
        } else {
            if (refreshButton != null) {
                refreshButton.setPressed(false);
                refreshButton.setClickable(true);
                refreshButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        // A reply counts as a full record only when it has all of "id", "base" and "driver".
        // Otherwise only a "detail" or "status" key re-enables the button, and a reply with
        // neither leaves it disabled.
        if (!object.has("id") || !object.has("base") || !object.has("driver")) {
            if (object.has("detail")) {
                if (refreshButton != null) {
                    refreshButton.setPressed(false);
                    refreshButton.setClickable(true);
                    refreshButton.setEnabled(true);
                }
            } else if (object.has("status")) {
                if (refreshButton != null) {
                    refreshButton.setPressed(false);
                    refreshButton.setClickable(true);
                    refreshButton.setEnabled(true);
                }
            }
        } else {
            try {
                JSONObject driverJSON = object.getJSONObject("driver");
                refreshButton.setPressed(false);
                refreshButton.setClickable(true);
                refreshButton.setEnabled(true);
                // The car line is written only when the driver record has a "status". Reading
                // "status_last_updated" throws if it is absent, and the empty catch then skips the
                // car update.
                if (driverJSON.has("status")) {
                    int status = driverJSON.getInt("status");
                    String statusLastUpdated = driverJSON.getString("status_last_updated");
                    if (driverJSON.has("DriverCarDriver")) {
                        JSONArray carArray = driverJSON.getJSONArray("DriverCarDriver");
                        if (carArray != null && carArray.length() > 0) {
                            JSONObject car = (JSONObject) carArray.get(0);
                            // Only the first car in the array is shown, for example make "M",
                            // model "X" and plate "P1" give "M X - P1".
                            String carDesc = car.getString("make") + " " + car.getString("model") + " - " + car.getString("license_plate");
                            carView.setText(carDesc);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
}
