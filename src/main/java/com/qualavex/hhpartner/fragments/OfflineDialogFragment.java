/*
 * Asks the driver to confirm going offline. The driver comes from the "DRIVER" argument.
 * onCreateView builds a DriverStatusClient from the stored JWT access token, the driver's id and
 * the DriverOffline event, and the Yes button sends it. If the reply's status equals
 * DriverOffline, DriverOnlineActivity opens with the driver, action=1 is sent to the host and the
 * host activity finishes. A disabled-account reply, or no reply, sends action=2. No dismisses the
 * dialog without a request.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.DriverOnlineActivity;
import com.qualavex.hhpartner.api.DriverStatusClient;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import app.model.Driver;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDialogFragment extends DialogFragment implements JsonObjectListener {
    /**
     * Built once per view creation and reused on every Yes tap, so the token is read when the view
     * is created, not when Yes is tapped.
     */
    private DriverStatusClient offlineRequest;
    /**
     * Set in onAttach and cleared in onDetach; dispatchUri drops URIs while it is null.
     */
    private UriListener listener;

    private Button yesButton;
    private Button noButton;

    private Driver driver;

    public OfflineDialogFragment() {
    }

    public void dispatchUri(Uri uri) {
        if (listener != null)
            listener.onUriReceived(uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView calls driver.getId(), so the fragment must be created through
            // newInstance with a non-null driver.
            driver = (Driver) getArguments().getParcelable("DRIVER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_dialog, container, false);
        noButton = (Button) view.findViewById(R.id.buttonOfflineNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        yesButton = (Button) view.findViewById(R.id.buttonOfflineYes);

        PreferenceStore.setContext(getContext());
        // Empty when no token is saved; the request is still built with it.
        String token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        offlineRequest = new DriverStatusClient(this, token
                , String.valueOf(driver.getId()), BookingEvent.DriverOffline.getValue());
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the request throws a JSONException, nothing is sent and no URI reaches
                    // the host.
                    offlineRequest.updateDriverStatus();
                } catch (JSONException ignored) {
                }
            }
        });

        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static OfflineDialogFragment newInstance(Driver mDriver) {
        OfflineDialogFragment fragment = new OfflineDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("DRIVER", mDriver);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onObjectUpdated(JSONObject result) {
        //--Handle result here
        if (result != null) {
            //--Detect error
            try {
                // Only a "detail" of exactly "User account is disabled." sends action=2. Any other
                // error sends nothing, and the dialog stays open.
                if (result.has("detail")) {
                    String error = result.getString("detail");
                    if (error.equals("User account is disabled.")) {
                        Uri partnerDisableUri = Uri
                                .parse("partnerapp.example://OfflineDialogFragment?action=2");
                        dispatchUri(partnerDisableUri);
                    }
                }
            } catch (JSONException ignored) {
            }
        } else {
            // No response gets the same action=2 as a disabled account.
            Uri resultUri = Uri
                    .parse("partnerapp.example://OfflineDialogFragment?action=2");
            dispatchUri(resultUri);
        }
    }

    @Override
    public void onObjectLoaded(JSONObject result) {
        try {
            if (result.has("status")) {
                int status = result.getInt("status");
                // Any other status, or a reply without "status", does nothing.
                if (status == BookingEvent.DriverOffline.getValue()) {
                    //Success
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), DriverOnlineActivity.class);
                        intent.putExtra("DRIVER", driver);
                        startActivity(intent);
                        Uri resultUri = Uri
                                .parse("partnerapp.example://OfflineDialogFragment?action=1");
                        // The host is told before its activity is finished.
                        dispatchUri(resultUri);
                        getActivity().finish();
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }
}
