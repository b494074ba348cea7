/*
 * Settings screen that hosts a navigation list fragment and mirrors the stored "FCFS" flag in a
 * switch and a label. It opens the password screen with the driver from its own intent, and it
 * logs out. With a stored token and a known driver, logout sends an offline status update and
 * leaves only when onObjectLoaded reports back. Otherwise the token is cleared locally at once.
 * Each completed logout path ends in goToMain.
 */
package com.qualavex.hhpartner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverStatusClient;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.fragments.NavigationListFragment;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import app.prefs.PreferenceStore;

import app.model.Driver;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, JsonObjectListener, UriListener {

  private Switch fcfsSwitch;
  private TextView fcfsLabel;
  private Button logoutButton;
  private Button changePasswordButton;
  private Driver driver;
  private DriverStatusClient logoutRequest;
  private FragmentManager fragmentManager;
  private FragmentTransaction transaction;
  private NavigationListFragment settingsFragment;

  /**
   * Starts MainActivity as the root of a new task. FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK
   * removes every activity of the old task, so Back cannot return to this screen. finish() then
   * ends this activity as well.
   */
  private void goToMain() {
    Intent intent = new Intent(SettingsActivity.this, MainActivity.class);

    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    startActivity(intent);

    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);

    PreferenceStore.setContext(this);

    logoutButton = (Button) findViewById(R.id.buttonSettingsLogout);

    logoutButton.setOnClickListener(this);

    changePasswordButton = (Button) findViewById(R.id.buttonSettingsChangePassword);

    changePasswordButton.setOnClickListener(this);

    fcfsSwitch = (Switch) findViewById(R.id.switchFCFS);

    fcfsSwitch.setOnClickListener(this);

    fcfsLabel = (TextView) findViewById(R.id.textViewFCFS);

    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      // If the extras lack "DRIVER", driver stays null. Logout then clears the token locally, and
      // the password screen receives null.
      driver = extras.getParcelable("DRIVER");
    }

    settingsFragment = NavigationListFragment.newInstance();

    if (settingsFragment != null) {
      fragmentManager = getSupportFragmentManager();

      transaction = fragmentManager.beginTransaction();

      transaction.add(R.id.settingFragmentContainer, settingsFragment);

      transaction.commit();
    }

    // FCFS defaults to true when nothing is stored, so on a first visit the switch is on and the
    // label is visible.
    if (PreferenceStore.getPreferences().getBoolean("FCFS", true)) {
      fcfsSwitch.setChecked(true);
      fcfsLabel.setVisibility(View.VISIBLE);
    } else {
      fcfsSwitch.setChecked(false);
      fcfsLabel.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Any loaded response to the offline request counts as success: the stored token is emptied
   * whatever the JSON contains, and the app returns to the main screen. onObjectUpdated does
   * nothing, so on that callback the user stays here still logged in.
   */
  @Override
  public void onObjectLoaded(JSONObject json) {
    PreferenceStore.getPreferences().edit().putString("JWT_ACCESS_TOKEN", "").commit();

    goToMain();
  }

  @Override
  public void onObjectUpdated(JSONObject json) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.buttonSettingsChangePassword:
        Intent passwordIntent = new Intent(this, SettingsPasswordActivity.class);

        passwordIntent.putExtra("DRIVER", driver);

        startActivity(passwordIntent);

        break;
      case R.id.switchFCFS:
        Log.d("Settings", String.valueOf(fcfsSwitch.getShowText()));
        // The switch is handled through its click listener. By the time the listener runs,
        // isChecked already reflects the new state, so the stored flag follows what the user sees.
        if (fcfsSwitch.isChecked()) {
          PreferenceStore.getPreferences().edit().putBoolean("FCFS", true).commit();
          fcfsLabel.setVisibility(View.VISIBLE);
        } else {
          PreferenceStore.getPreferences().edit().putBoolean("FCFS", false).commit();
          fcfsLabel.setVisibility(View.INVISIBLE);
        }
        break;
      case R.id.buttonSettingsLogout:
        String token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        // With an empty token there is nothing to report to the server, so the app goes straight
        // to the main screen.
        if (token.isEmpty()) {
          goToMain();
        } else if (driver != null) {
          // Sends the driver id as a string with the DriverOffline event value. A JSONException is
          // swallowed and leaves the screen unchanged.
          logoutRequest = new DriverStatusClient(this, token, String.valueOf(driver.getId()), BookingEvent.DriverOffline.getValue());
          try {
            logoutRequest.updateDriverStatus();
          } catch (JSONException e) {

          }
        } else {
          PreferenceStore.getPreferences().edit().putString("JWT_ACCESS_TOKEN", "").commit();

          goToMain();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onUriReceived(Uri uri) {

  }
}
