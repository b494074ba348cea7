/*
 * Entry screen that asks for fine-location permission if it is not yet granted, initialises the
 * database helper and places a MainFragment in the main container. It also takes URIs through
 * UriListener and acts on their "action" query parameter: it opens login or shows a contact toast.
 * Permission results are only inspected for request code 2 and READ_PHONE_STATE.
 */
package com.qualavex.hhpartner.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import storage.DatabaseHelper;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.MainFragment;
import com.qualavex.hhpartner.g.BaseListener;
import com.qualavex.hhpartner.g.UriListener;

public class MainActivity extends BaseActivity implements UriListener, BaseListener {

  private FragmentManager fragmentManager;
  private FragmentTransaction transaction;
  private MainFragment homeFragment;

  @Override
  public void onUriReceived(Uri uri) {
    // Action "1" opens login and "2" shows a toast. Any other value, or none, does nothing.
    switch (String.valueOf(uri.getQueryParameter("action"))) {
      case "1":
        startActivity(new Intent(this, LoginActivity.class));
        break;
      case "2":
        Toast.makeText(this, getString(R.string.contact_base), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The request is asynchronous, and onCreate goes on building the screen whether or not the
    // user grants it.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    // The returned instance is discarded, so this call runs only to set up the helper with the
    // base context.
    DatabaseHelper.getInstance(getBaseContext());

    setContentView(R.layout.activity_main);

    fragmentManager = getSupportFragmentManager();

    homeFragment = new MainFragment();

    transaction = fragmentManager.beginTransaction();

    // replace drops the fragment restored after recreation, so one welcome screen shows.
    transaction.replace(R.id.mainFragment, homeFragment).commit();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Acts only on request code 2 when exactly one permission, READ_PHONE_STATE, is reported and
    // its first result is granted.
    if (requestCode == 2 && permissions.length == 1 &&
      permissions[0] == Manifest.permission.READ_PHONE_STATE &&
      grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
        PackageManager.PERMISSION_GRANTED) {

      }
    }
  }
}
