/*
 * Base class for the app's screens that adds two helpers for its subclasses: an update prompt that
 * opens the app's store listing, and a long toast with a title and a message.
 */
package com.qualavex.hhpartner.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * Common superclass of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Tells that a newer version is in the store. The button opens the app's store page, on the
     * web when no store app can open it.
     */
    public void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Update available")
                .setMessage("A new version of the app is available. Please update.")
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // getPackageName fills in the listing id, so both links point at the
                            // installed app's own package.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app handles the store scheme; the same
                            // listing is then opened as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    }
                })
                .show();
    }

    /**
     * Shows the title and the message on two lines of one long toast.
     */
    public void showToast(String title, String message) {
        // A null title or message is joined as the text "null" rather than failing.
        Toast.makeText(this, title + "\n" + message, Toast.LENGTH_LONG).show();
    }
}
