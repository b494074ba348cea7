/*
 * Sends user account forms through MultiMethodApiClient, and each method pairs with one
 * constructor. The constructor builds the whole RequestParams body up front, so each method only
 * chooses the path and the verb: POST for verifytoken/, login/ and users/, and PUT for
 * users/{id}/. Replies reach the listener through ListenerResponseHandler.
 */
package com.qualavex.hhpartner.api;

import org.json.JSONException;

import app.booking.Discount;
import com.loopj.android.http.RequestParams;

import com.qualavex.hhpartner.g.JsonObjectListener;

/**
 * Logs in, verifies a stored token, signs up and updates a user. Each constructor fills only the
 * fields its own method needs, and the other fields stay null. login and signUp have no token, so
 * their header carries "JWT null".
 */
public class UserClient {

    private String authToken;
    /**
     * Built once per instance, so calling a method again resends the same body.
     */
    private RequestParams requestParams;
    /**
     * Read only by updateUser, for the id in its path.
     */
    private Discount user;
    private JsonObjectListener listener;

    /**
     * Sends the token as "token". verifyToken needs this constructor.
     */
    public UserClient(JsonObjectListener listener, String authToken) {
        this.listener = listener;
        this.authToken = authToken;

        this.requestParams = new RequestParams();
        this.requestParams.put("token", authToken);
    }

    /**
     * Sends "phone" and "password". login needs this constructor.
     */
    public UserClient(JsonObjectListener listener, String phone, String password) {
        this.listener = listener;

        this.requestParams = new RequestParams();
        this.requestParams.put("phone", phone);
        this.requestParams.put("password", password);
    }

    /**
     * Sends the user's names, email, phone and password. signUp needs this constructor.
     */
    public UserClient(JsonObjectListener listener, Discount user) {
        this.listener = listener;
        this.user = user;

        this.requestParams = new RequestParams();
        this.requestParams.put("first_name", user.getFirstName());
        this.requestParams.put("last_name", user.getLastName());
        this.requestParams.put("email", user.getEmail());
        this.requestParams.put("phone", user.getPhone());
        this.requestParams.put("password", user.getPassword());
    }

    /**
     * Same body as the sign-up constructor. updateUser also needs the token and the user's id.
     */
    public UserClient(JsonObjectListener listener, Discount user, String authToken) {
        // The password is sent on every update as well, with whatever value the user object holds.
        this.listener = listener;
        this.authToken = authToken;
        this.user = user;

        this.requestParams = new RequestParams();
        this.requestParams.put("first_name", user.getFirstName());
        this.requestParams.put("last_name", user.getLastName());
        this.requestParams.put("email", user.getEmail());
        this.requestParams.put("phone", user.getPhone());
        this.requestParams.put("password", user.getPassword());
    }

    public void verifyToken() throws JSONException {

        // The token is passed to the client and is also sent in the body as "token".
        MultiMethodApiClient.post("verifytoken/", authToken, requestParams, new ListenerResponseHandler(listener));
    }

    public void login() throws JSONException {

        MultiMethodApiClient.post("login/", authToken, requestParams, new ListenerResponseHandler(listener));
    }

    public void signUp() throws JSONException {

        // Posting to the collection path creates the account, and updateUser targets the same path
        // with the id added.
        MultiMethodApiClient.post("users/", authToken, requestParams, new ListenerResponseHandler(listener));
    }

    /**
     * Needs the user-and-token constructor, because the token-only and login constructors leave
     * user null and user.getId() then throws NullPointerException.
     */
    public void updateUser() throws JSONException {

        // Uses the id set on the user, so user id 7 gives "users/7/".
        MultiMethodApiClient.put("users/" + user.getId() + "/", authToken, requestParams, new ListenerResponseHandler(listener));
    }
}
