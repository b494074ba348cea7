/*
 * Lets the driver set a new password. The button checks the two fields, then sends the update with
 * the stored token and the driver from the intent. A response carrying "token" replaces the stored
 * token. onObjectLoaded then closes the screen with a success toast, while onObjectUpdated shows a
 * failure toast whatever it contains.
 */
package com.qualavex.hhpartner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.prefs.PreferenceStore;

import app.model.Driver;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.DriverPasswordUpdater;
import com.qualavex.hhpartner.g.JsonObjectListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPasswordActivity extends AppCompatActivity implements JsonObjectListener {

  private EditText passwordInput, confirmPasswordInput;
  private Button updateButton;
  private DriverPasswordUpdater updateRequest;
  private Driver driver;
  private String token;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings_password);

    PreferenceStore.setContext(this);

    token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

    updateButton = (Button) findViewById(R.id.buttonSettingUpdate);

    passwordInput = (EditText) findViewById(R.id.editTextSettingPassword);

    confirmPasswordInput = (EditText) findViewById(R.id.editTextSettingConfirmPassword);

    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      driver = extras.getParcelable("DRIVER");
    }

    final SettingsPasswordActivity self = this;

    updateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Rules are checked in order: empty, shorter than 6 characters, then a mismatch, and only
        // the first failing rule is shown. Example: "abc" fails on length, and "abcdef" against
        // "abcdeg" marks both fields.
        if (passwordInput.getText().toString().isEmpty()) {
          passwordInput.setError(getResources().getString(R.string.empty_field_error));
        } else if (passwordInput.getText().length() < 6) {
          passwordInput.setError(getResources().getString(R.string.password_length_error));
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
          passwordInput.setError(getResources().getString(R.string.password_different_error));
          confirmPasswordInput.setError(getResources().getString(R.string.password_different_error));
        } else {
          // Requires the "DRIVER" extra, because driver.getId() is read here. self is used because
          // "this" inside the listener is the anonymous class, not the activity.
          updateRequest = new DriverPasswordUpdater(self, driver.getId(), passwordInput.getText().toString(), token);
          try {
            updateRequest.updatePassword();
          } catch (JSONException e) {

          }
        }
      }
    });
  }

  @Override
  public void onObjectLoaded(JSONObject json) {
    try {
      if (json.has("token")) {
        String updatedToken = json.getString("token");
        // The new token is saved before the screen closes, so screens opened afterwards send it.
        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", updatedToken).commit();

        // finish() does not destroy the activity at once, so the toast can still use this context
        // after it.
        finish();

        Toast.makeText(this, getString(R.string.password_changed_successfully), Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {

    }
  }

  @Override
  public void onObjectUpdated(JSONObject json) {
    try {
      if (json.has("token")) {
        // A returned token is stored even on this path, and the failure toast still follows.
        String updatedToken = json.getString("token");
        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", updatedToken).commit();
      }
    } catch (JSONException e) {

    }

    Toast.makeText(this, getString(R.string.password_changed_failed), Toast.LENGTH_SHORT).show();
  }
}
