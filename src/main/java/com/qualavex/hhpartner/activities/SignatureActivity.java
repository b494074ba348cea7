/*
 * Hosts a SignatureFragment for one reservation, built from the intent's reservation id and
 * "SIGNED" flag plus the stored token. It closes when a URI with host "SignatureDialogFragment"
 * arrives through UriListener. Action 1 returns RESULT_OK with extras marking the result as
 * signed, and action 2 returns RESULT_CANCELED.
 */
package com.qualavex.hhpartner.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.SignatureFragment;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.g.UriListener;

import org.json.JSONObject;

public class SignatureActivity extends AppCompatActivity implements UriListener, JsonObjectListener {

  private FragmentManager fragmentManager;
  private FragmentTransaction transaction;
  private SignatureFragment signatureFragment;
  /**
   * Stays null when the intent has no extras, and becomes 0 when extras exist but lack
   * "RESERVATION_ID".
   */
  private Integer reservationId;
  private String token;
  private boolean signed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_signature);

    PreferenceStore.setContext(this);

    token = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");

    Bundle extras = getIntent().getExtras();

    if (extras != null) {
      reservationId = extras.getInt("RESERVATION_ID");
      signed = extras.getBoolean("SIGNED");
    }

    signatureFragment = SignatureFragment.newInstance(reservationId, token, signed);

    fragmentManager = getSupportFragmentManager();

    transaction = fragmentManager.beginTransaction();

    transaction.add(R.id.SignatureDetailFragment, signatureFragment).commit();
  }

  @Override
  public void onObjectLoaded(JSONObject json) {

  }

  @Override
  public void onObjectUpdated(JSONObject json) {

  }

  @Override
  public void onUriReceived(Uri uri) {

    String queryParameter, host = uri.getHost();

    queryParameter = uri.getQueryParameter("action");

    // Only the host "SignatureDialogFragment" is handled. Other hosts, and actions other than 1
    // and 2, leave the activity open with no result set.
    switch (host) {
      case "SignatureDialogFragment":
        switch (queryParameter) {
          case "1":
            Intent intent = new Intent();

            // The "Result" and "Signed" extras let the caller tell which flow produced this result
            // and that signing finished.
            intent.putExtra("Result", "SignatureDialogFragment");

            intent.putExtra("Signed", true);

            setResult(Activity.RESULT_OK, intent);

            finish();

            break;
          case "2":
            setResult(Activity.RESULT_CANCELED);

            finish();
            break;
        }
    }
  }
}
