/*
 * Picks the first screen at launch from the saved access token. With no token it opens
 * MainActivity at once. With a token, UserClient verifies it and the reply arrives in one of two
 * callbacks. onObjectLoaded parses a driver, caches the new token and profile in preferences and
 * opens a driver screen. onObjectUpdated clears the token on a non_field_errors reply and opens
 * MainActivity. The mode read from the launch extras in onCreate is passed on to the driver
 * screen.
 */
package com.qualavex.hhpartner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import storage.DatabaseHelper;
import app.prefs.PreferenceStore;
import app.model.Driver;

import com.crashlytics.android.Crashlytics;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.UserClient;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.enums.UserRole;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements JsonObjectListener {
    private int mode;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        PreferenceStore.setContext(this);
        token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        dbHelper.getWritableDatabase();
        // An empty string is both the default when nothing is stored and what clearToken writes,
        // so both cases mean there is no session.
        if ( !"".equals(token) ) {
            UserClient client = new UserClient(this, token);
            try {
                // The activity stays open until the reply reaches one of the listener callbacks; a
                // JSONException while building the request is only logged.
                client.verifyToken();
            } catch (JSONException e) {
                Log.d("SplashActivity", e.toString());
            }
        }
        else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        // Check for any intent extras
        Bundle b = getIntent().getExtras();
        // A string "mode" extra is parsed as an integer, so "2" gives 2. An int extra then sets it
        // at the check below, because getString returns null for a non-string value and the loop
        // skips it.
        if (b != null) {
            for (String key : b.keySet())
            {
                Log.d("SplashActivity", "Extra '" + key + "': '" + b.getString(key) + "'");
                if ( key.equals("mode") && b.getString(key) != null )
                    mode = Integer.parseInt(b.getString(key));
            }
            if ( b.get("mode") instanceof Integer )
                mode = b.getInt("mode");
        }
    }

    private void openDriverScreen(Driver driver, int mode) {
        Bundle data = new Bundle();
        data.putParcelable("DRIVER", driver);
        data.putInt("mode", mode);
        Intent intent;
        // Drivers whose status is DriverBusy, DriverAssigned or DriverFree go to the map screen,
        // and any other status goes to the online screen. Either way the splash finishes, so Back
        // does not return to it.
        if ( driver.getStatus() == BookingEvent.DriverBusy.getValue() ||
                driver.getStatus() == BookingEvent.DriverAssigned.getValue() ||
                driver.getStatus() == BookingEvent.DriverFree.getValue() ) {
            intent = new Intent(this, DriverMapsActivity.class);
        }
        else {
            intent = new Intent(this, DriverOnlineActivity.class);
        }

        intent.putExtras(data);
        startActivity(intent);
        finish();
    }

    private void saveToken() {
        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", token).commit();
    }

    private void clearToken() {
        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", "").commit();
    }

    /**
     * Returns a Driver only when the reply holds both user and token and the user's type equals
     * UserRole.Driver. Any JSONException, or another role, gives null.
     */
    private Driver parseDriver(JSONObject object) {
        try {
            Driver driver = null;
            if (object.has("user") && object.has("token")) {
                // The new token is saved before the user object is read, so it stays stored even
                // if parsing the user then fails.
                token = object.getString("token");
                saveToken();

                JSONObject userObject = object.getJSONObject("user");
                // type and id are read as strings and then parsed, so they must hold decimal
                // digits.
                int role = Integer.parseInt(userObject.getString("type"));
                int userId = Integer.parseInt(userObject.getString("id"));
                String phoneNumber = userObject.getString("phone");
                int state = userObject.getInt("status");
                double rating = userObject.getDouble("rating");
                String firstName = userObject.getString("first_name");
                String lastName = userObject.getString("last_name");
                String profileImage = userObject.getString("profile_image");
                String email = userObject.getString("email");
                int onlineTotalMinutes = userObject.getInt("online_total_minutes");
                // alias is optional; when it is absent the driver keeps an empty alias.
                String alias = "";
                try {
                    alias = userObject.getString("alias");
                }
                catch (JSONException je) {
                }
                if ( role == UserRole.Driver.getValue() ) {
                    driver = new Driver(userId, role, state, firstName, lastName, email, phoneNumber, profileImage, rating, onlineTotalMinutes);
                    Log.d("SplashActivity", "Response Data Driver Extracted");
                    driver.setAlias(alias);
                    return driver;
                }
            }
        }
        catch (JSONException ex) {
        }
        return null;
    }

    @Override
    public void onObjectLoaded(JSONObject object) {
        if ( object == null)
            return;
        Driver driver = parseDriver(object);
        if ( driver != null ) {
            // Each value is committed on its own and synchronously, so the profile is written
            // before the next screen starts.
            PreferenceStore.getEditor().putInt("USER_ID", driver.getId()).commit();
            PreferenceStore.getEditor().putInt("USER_TYPE", driver.getType()).commit();
            PreferenceStore.getEditor().putString("USER_ALIAS", driver.getAlias()).commit();
            PreferenceStore.getEditor().putString("USER_EMAIL", driver.getEmail()).commit();
            PreferenceStore.getEditor().putString("USER_FIRSTNAME", driver.getFirstName()).commit();
            PreferenceStore.getEditor().putString("USER_LASTNAME", driver.getLastName()).commit();
            PreferenceStore.getEditor().putString("USER_PHONE", driver.getPhone()).commit();
            PreferenceStore.getEditor().putString("USER_PROFILEIMAGE", driver.getProfileImage()).commit();
            PreferenceStore.getEditor().putFloat("USER_RATING", driver.getRating().floatValue()).commit();
        }

        if ( driver != null && driver.getType() == UserRole.Driver.getValue() ) {
            openDriverScreen(driver, mode);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onObjectUpdated(JSONObject object) {
        // A non_field_errors reply shows a contact message and wipes the token, so the next launch
        // goes straight to MainActivity without verifying. Any other update also lands on
        // MainActivity.
        if ( object != null && object.has("non_field_errors")) {
            try {
                JSONArray array = object.getJSONArray("non_field_errors");
                for (int i = 0; i < array.length(); i++) {
                }
                Toast.makeText(this, getString(R.string.contact_base), Toast.LENGTH_SHORT).show();
            }
            catch(JSONException e) {

            }
            clearToken();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
