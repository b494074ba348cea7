/*
 * Signs a partner in with phone number and password and reports each outcome to the host activity
 * as a URI through UriListener. A click on the login button checks both fields and the phone
 * format, disables the button and starts a UserClient request with this fragment as its
 * JsonObjectListener. A reply carrying a token goes to onObjectLoaded, which parses the user and,
 * for the driver role, opens DriverOnlineActivity. Error replies, or no reply, go to
 * onObjectUpdated. Both callbacks re-enable the button, so it stays off only while a request is
 * pending. The host must implement UriListener, or attaching throws.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.activities.DriverOnlineActivity;
import com.qualavex.hhpartner.api.UserClient;
import com.qualavex.hhpartner.enums.UserRole;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import app.model.Driver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends PhoneInputFragment implements View.OnClickListener,
        JsonObjectListener {

    /**
     * Replaced on every click that passes validation; each attempt gets its own client.
     */
    private UserClient loginRequest;
    /**
     * Set in onAttach and cleared in onDetach, so deliverUri drops any URI that arrives while the
     * fragment is detached.
     */
    private UriListener listener;
    private Button loginButton;
    private EditText passwordField;

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onObjectLoaded(JSONObject result) {
        // A reply without a token sends no URI and only falls through to re-enabling the button.
        if (result.has("token")) {
            try {
                String token = result.getString("token");
                // Null when the "user" object is missing, a key is missing, or its type is not 1.
                Driver driver = parseDriver(result);

                if (driver != null) {
                    // Only a parsed user whose type equals the driver role value gets the token
                    // URI and the online screen. Any other type, or a null parse, gets action=4
                    // with no token.
                    if (driver.getType() == UserRole.Driver.getValue()) {
                        // Delivered before startDriverActivity, which finishes the host activity,
                        // so the host receives the token first.
                        deliverUri(Uri.parse("partnerapp.example://LoginFragment.chuber?action=2&token=" + token));
                        startDriverActivity(driver);
                    } else {
                        deliverUri(Uri.parse("partnerapp.example://LoginFragment.chuber?action=4"));
                    }
                } else {
                    deliverUri(Uri.parse("partnerapp.example://LoginFragment.chuber?action=4"));
                }
            } catch (JSONException ignored) {
            }
        }
        // Runs after every reply, including one whose fields failed to parse, so the user can try
        // again.
        loginButton.setClickable(true);
        loginButton.setEnabled(true);
    }

    /**
     * Does nothing while detached, because the listener is null then.
     */
    public void deliverUri(Uri uri) {
        if (listener != null)
            listener.onUriReceived(uri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the activity, which is available at this point in the lifecycle.
        loadCountries(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement UriListener; any other host fails here when attached.
        if (context instanceof UriListener) {
            listener = (UriListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {
            // If either field is blank, errors are shown and no request is made; only the pressed
            // state below is applied.
            if (!hasEmptyField()) {
                // A null result means the number was rejected, which leads to the error branch
                // below.
                String number = validateNumber(phoneEdit.getText().toString());
                hideKeyboard(phoneEdit);
                phoneEdit.setError(null);
                if (number != null) {
                    loginButton.setPressed(true);
                    //Disable the button while the login request is running
                    loginButton.setClickable(false);
                    loginButton.setEnabled(false);

                    //Login
                    String password = passwordField.getText().toString();
                    // This fragment receives the result: a success goes to onObjectLoaded, and an
                    // error or no response goes to onObjectUpdated.
                    loginRequest = new UserClient(this, number, password);
                    try {
                        loginRequest.login();
                    } catch (Exception e) {
                        // No request was sent: told to the host as no response, and the button
                        // is usable again.
                        onObjectUpdated(null);
                        return;
                    }
                    // Sent only after login() returns without throwing, so the host learns that a
                    // request is now running.
                    Uri uri = Uri
                            .parse("vendorapp.example://LoginFragment.chuber?action=1");
                    deliverUri(uri);
                } else if (number == null) {
                    // The return skips the pressed state, so the button is not shown as pressed
                    // when the number is rejected.
                    phoneEdit.requestFocus();
                    phoneEdit.setError(getString(R.string.label_error_incorrect_phone));
                    return;
                }
            }
            // Reached when a field is blank or after a request has started.
            loginButton.setPressed(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Sets up the inherited phone input views before the login button and password field are
        // bound.
        initViews(view);

        loginButton = (Button) view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);

        passwordField = (EditText) view.findViewById(R.id.editTextPassword);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Keeps later replies from reaching a host that is no longer attached.
        listener = null;
    }

    /**
     * Reads the nested "user" object. "type" and "id" come as strings and are parsed to int, while
     * "status" and "online_total_minutes" are read as numbers. Any JSONException returns null.
     */
    private Driver parseDriver(JSONObject result) {
        try {
            if (result.has("user") && result.has("token")) {
                JSONObject driverObject = result.getJSONObject("user");
                int type = Integer.parseInt(driverObject.getString("type"));
                int id = Integer.parseInt(driverObject.getString("id"));
                String phone = driverObject.getString("phone");
                int status = driverObject.getInt("status");
                double rating = driverObject.getDouble("rating");
                String firstName = driverObject.getString("first_name");
                String lastName = driverObject.getString("last_name");
                String profile_image = driverObject.getString("profile_image");
                String email = driverObject.getString("email");
                int onlineTime = driverObject.getInt("online_total_minutes");

                // Only type 1 reads "alias" and builds a Driver. For example, a type of "2" skips
                // this block and returns null.
                if (type == 1) {
                    String alias = driverObject.getString("alias");
                    return new Driver(id, type, status, firstName, lastName, email, phone,
                            profile_image, rating, onlineTime, alias);
                }
            }
        } catch (JSONException ignored) {
        }

        return null;
    }

    @Override
    public void onObjectUpdated(JSONObject result) {
        // Handles error replies. A null result means no response came back.
        if (result != null) {
            //Check error
            if (result.has("non_field_errors")) {
                try {
                    JSONArray errorArray = result.getJSONArray("non_field_errors");
                    // Only the first message is checked. "Unable to login…" maps to action=3 and
                    // "User account is disabled." maps to action=6; any other message sends no
                    // URI.
                    if (errorArray.get(0).equals("Unable to login with provided credentials.")) {
                        Uri errorUri = Uri
                                .parse("vendorapp.example://LoginFragment.chuber?action=3");
                        deliverUri(errorUri);
                    } else if (errorArray.get(0).equals("User account is disabled.")) {
                        Uri errorUri = Uri
                                .parse("vendorapp.example://LoginFragment.chuber?action=6");
                        deliverUri(errorUri);
                    }
                } catch (JSONException ignored) {
                }

            }
        } else { // No response
            // Also reached from onClick when login() throws before a request is sent.
            Uri errorUri = Uri
                    .parse("vendorapp.example://LoginFragment.chuber?action=5");
            deliverUri(errorUri);
        }

        //Re-enable the button so the user can resubmit
        loginButton.setClickable(true);
        loginButton.setEnabled(true);
    }

    private void startDriverActivity(Driver driver) {
        // A reply that comes after the user left this screen opens nothing.
        if (getActivity() == null)
            return;
        //Go to online screen
        Intent intent = new Intent(getActivity(), DriverOnlineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("DRIVER", driver);
        // These flags clear the existing task, so the online screen starts a fresh one; the host
        // is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);

        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Sets or clears an error on each field. Both fields are always checked, so both errors can
     * show at once. Returns true if the phone or the password is blank.
     */
    private boolean hasEmptyField() {
        boolean hasIssue = false;
        if (phoneEdit.getText().toString().isEmpty()) {
            phoneEdit.setError("This field can not be blank");
            hasIssue = true;
        } else {
            phoneEdit.setError(null);
        }

        if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError("This field can not be blank");
            hasIssue = true;
        } else if (passwordField.getText().toString().length() < 6) {
            passwordField.setError("This field can not be blank");
        } else {
            passwordField.setError(null);
        }

        return hasIssue;
    }
}
