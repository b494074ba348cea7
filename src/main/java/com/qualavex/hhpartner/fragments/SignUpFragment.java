/*
 * Drives a registration form built on PhoneInputFragment. It either signs up a new user or updates
 * an existing one. When created through newInstance, it reads the stored user details in onCreate
 * to prefill the form and keeps the access token and id. The register button validates every field
 * and then calls UserClient: updateUser when a token is held, otherwise signUp. UserClient replies
 * through the JsonObjectListener callbacks. onObjectUpdated shows per-field messages from the
 * response, and onObjectLoaded reports the verification state to the host as a URI carrying
 * action=1 or action=2. The button is disabled while a request is pending and re-enabled by both
 * callbacks.
 */
package com.qualavex.hhpartner.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.booking.Discount;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.UserClient;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends PhoneInputFragment implements View.OnClickListener, JsonObjectListener {

    /**
     * Required in onAttach (a host without it throws) and cleared in onDetach.
     */
    private UriListener listener;

    private EditText firstNameField;

    private EditText lastNameField;

    /**
     * Built from the arguments in onCreate to prefill the form, then replaced in onClick by one
     * built from the entered values.
     */
    private Discount signUpRequest;

    private Button registerButton;

    private EditText emailField;

    private EditText passwordField;

    private EditText passwordConfirmField;

    /**
     * A non-empty token selects the update path over sign-up. It is set from the arguments or from
     * a sign-up reply in onObjectLoaded.
     */
    private String accessToken;

    /**
     * Sent as the request index on update, and overwritten by the id in a sign-up reply.
     */
    private int userId;

    public SignUpFragment() {

        new PhoneNumberFormattingTextWatcher();
    }


    /**
     * onCreate reads these back under the same keys. type is stored as USER_TYPE and verified as
     * USER_VERIFIED.
     */
    public static SignUpFragment newInstance (String firstname, String lastname, String email, String phone, int id, int type, boolean verified, String token) {

        SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        args.putString("USER_FIRSTNAME", firstname);
        args.putString("USER_LASTNAME", lastname);
        args.putString("USER_EMAIL", email);
        args.putString("USER_PHONE", phone);
        args.putInt("USER_ID", id);
        args.putInt("USER_TYPE", type);
        args.putBoolean("USER_VERIFIED", verified);
        args.putString("JWT_ACCESS_TOKEN", token);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Without arguments, onCreate leaves the token and request null, so the register button takes
     * the sign-up path.
     */
    public static SignUpFragment createEmpty () {

        SignUpFragment fragment = new SignUpFragment();
        return fragment;
    }

    /**
     * The null check covers replies that arrive after onDetach has cleared the listener.
     */
    public void notifyListener (Uri uri) {

        if (listener != null) {

            listener.onUriReceived(uri);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, since loadCountries is given getActivity().
        loadCountries(getActivity());
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof UriListener) {

            listener = (UriListener) context;
        }

        else {

            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.registerButton:

                // hasInvalidField marks every failing field, not just the first, so the user sees
                // all errors at once.
                if (!hasInvalidField()) {

                    String phoneNumber = validateNumber(phoneEdit.getText().toString());

                    hideKeyboard(phoneEdit);

                    phoneEdit.setError(null);

                    // A null result from validateNumber is treated as a bad number, and the phone
                    // error is shown in the else branch.
                    if (phoneNumber != null) {

                        String firstname = firstNameField.getText().toString();
                        String lastname = lastNameField.getText().toString();
                        String email = emailField.getText().toString();
                        phoneNumber = validateNumber(phoneEdit.getText().toString());
                        String password = passwordField.getText().toString();

                        // The button stays disabled until onObjectUpdated or onObjectLoaded
                        // re-enables it, which blocks a second submit while one is pending.
                        registerButton.setPressed(true);
                        registerButton.setEnabled(false);
                        registerButton.setClickable(false);

                        signUpRequest = new Discount(firstname, lastname, email, phoneNumber, password);

                        // With a token, the existing user is updated under userId; otherwise a new
                        // account is requested.
                        if (accessToken != null && !accessToken.isEmpty()) {

                            signUpRequest.setIndex(userId);

                            UserClient userClient = new UserClient(this, signUpRequest, accessToken);

                            try {

                                userClient.updateUser();
                            }

                            catch (JSONException jsonException) {

                            }
                        }

                        else {

                            UserClient userClient = new UserClient(this, signUpRequest);

                            try {

                                userClient.signUp();
                            }

                            catch (Exception exception) {

                            }
                        }
                    }

                    else {

                        phoneEdit.requestFocus();
                        phoneEdit.setError(getString(R.string.label_error_incorrect_phone));
                    }
                }

                break;

            default:

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            String firstname = getArguments().getString("USER_FIRSTNAME");
            String lastname = getArguments().getString("USER_LASTNAME");
            String phone = getArguments().getString("USER_PHONE");
            String email = getArguments().getString("USER_EMAIL");
            userId = getArguments().getInt("USER_ID");
            int type = getArguments().getInt("USER_TYPE");
            boolean verified = getArguments().getBoolean("USER_VERIFIED");
            accessToken = getArguments().getString("JWT_ACCESS_TOKEN");

            // The request's generic fields carry the stored values: title holds the token, index
            // the id, detail the phone and summary the email.
            signUpRequest = new Discount();
            signUpRequest.setTitle(accessToken);
            signUpRequest.setIndex(userId);
            signUpRequest.setType(type);
            signUpRequest.setActive(verified);
            signUpRequest.setDetail(phone);
            signUpRequest.setSummary(email);
            signUpRequest.setFirstName(firstname);
            signUpRequest.setLastName(lastname);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);;

        firstNameField = (EditText) view.findViewById(R.id.editTextFirstName);
        lastNameField = (EditText) view.findViewById(R.id.editTextLastName);
        emailField = (EditText) view.findViewById(R.id.editTextEmail);
        passwordField = (EditText) view.findViewById(R.id.editTextPassword);
        passwordConfirmField = (EditText) view.findViewById(R.id.editTextPasswordConfirm);

        // Prefills only the name and email fields, and only when arguments produced a request.
        if (signUpRequest != null) {

            firstNameField.setText(signUpRequest.getFirstName());
            lastNameField.setText(signUpRequest.getLastName());
            emailField.setText(signUpRequest.getEmail());
        }

        registerButton = (Button) view.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);

        initViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onObjectUpdated(JSONObject jsonObject) {

        // The response maps field names to messages. Email and phone are read as arrays whose
        // first entry is shown, while password and the name fields are read as plain strings. For
        // example, {"email":["This field must be unique."]} becomes the friendlier email message.
        String line;

        if (jsonObject.has("email")) {

            try {

                JSONArray jsonArray = jsonObject.getJSONArray("email");

                line = jsonArray.get(0).toString();

                if (line.equals("This field must be unique.")) {

                    emailField.setError("This email address has already been used.");
                }

                else {

                    emailField.setError(jsonArray.get(0).toString());
                }
            }

            catch (JSONException jsonException) {

            }
        }

        if (jsonObject.has("password")) {

            try {

                passwordField.setError(jsonObject.getString("password"));
            }

            catch (JSONException jsonException) {

            }
        }

        if (jsonObject.has("phone")) {

            try {

                JSONArray jsonArray = jsonObject.getJSONArray("phone");

                line = jsonArray.get(0).toString();

                // Two different server wordings for a duplicate phone both map to the same
                // phone_used_error text.
                if (line.equals("This field must be unique.") || line.equals("CarUser with this phone already exists.")) {

                    phoneEdit.setError(getResources().getString(R.string.phone_used_error));
                }

                else {

                    phoneEdit.setError(jsonArray.get(0).toString());
                }
            }

            catch (JSONException jsonException) {

            }
        }

        if (jsonObject.has("first_name")) {

            try {

                firstNameField.setError(jsonObject.getString("first_name"));
            }

            catch (JSONException jsonException) {

            }
        }

        if (jsonObject.has("last_name")) {

            try {

                lastNameField.setError(jsonObject.getString("last_name"));
            }

            catch (JSONException jsonException) {

            }
        }

        // Re-enabled here so the user can correct the flagged fields and submit again.
        registerButton.setPressed(false);
        registerButton.setEnabled(true);
        registerButton.setClickable(true);
    }

    @Override
    public void onObjectLoaded(JSONObject jsonObject) {

        try {

            // Acts only when "verified" is present. False with id, phone and token sends action=2
            // with those values, and true sends action=1. With missing keys nothing is sent, but
            // the button is still re-enabled below.
            if (jsonObject.has("verified")) {

                boolean signUpStatus = jsonObject.getBoolean("verified");

                if (!signUpStatus) {

                    if (jsonObject.has("phone") && jsonObject.has("id") && jsonObject.has("token")) {

                        // Not verified yet: pass id, phone and token on to the listener

                        userId = jsonObject.getInt("id");
                        String phone = jsonObject.getString("phone");
                        accessToken = jsonObject.getString("token");

                        // With id 42, phone p and token t, this builds a URI whose query reads
                        // action=2&id=42&phone=p&token=t.
                        String newUri = "partnerapp.example://SignUpFragment.example?action=2&id=" + userId + "&phone=" + phone + "&token=" + accessToken;

                        notifyListener(Uri.parse(newUri));
                    }
                }

                else {

                    // Already verified
                    notifyListener(Uri.parse("partnerapp.example://SignUpFragment.example?action=1"));
                }

            }
        }

        catch (JSONException jsonException) {

        }

        registerButton.setPressed(false);
        registerButton.setEnabled(true);
        registerButton.setClickable(true);
    }

    // Returns true when any field fails validation
    public boolean hasInvalidField() {

        // Every check runs even after one fails, so each bad field gets its own error.
        boolean hasErrors = false;

        if (firstNameField.getText().toString().isEmpty()) {

            firstNameField.setError(getResources().getString(R.string.empty_field_error));
            hasErrors = true;
        }

        if (lastNameField.getText().toString().isEmpty()) {

            lastNameField.setError(getResources().getString(R.string.empty_field_error));
            hasErrors = true;
        }

        if (phoneEdit.getText().toString().isEmpty()) {

            phoneEdit.setError(getResources().getString(R.string.empty_field_error));
            hasErrors = true;
        }

        if (passwordField.getText().toString().isEmpty()) {

            passwordField.setError(getResources().getString(R.string.empty_field_error));
            hasErrors = true;
        }

        // An empty password fails both checks, and the length message set here replaces the
        // empty-field one. With six or more characters, the confirmation must match exactly.
        if (passwordField.getText().length() < 6) {

            passwordField.setError(getResources().getString(R.string.password_length_error));
            hasErrors = true;
        }

        else if (!passwordConfirmField.getText().toString().equals(passwordField.getText().toString())) {

            passwordConfirmField.setError(getResources().getString(R.string.password_confirm_error));
            hasErrors = true;
        }

        return hasErrors;
    }
}
