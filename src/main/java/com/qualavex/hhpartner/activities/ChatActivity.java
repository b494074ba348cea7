package com.qualavex.hhpartner.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.booking.Discount;
import app.model.BaseItem;
import app.prefs.PreferenceStore;

import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.fragments.ChatWindowFragment;
import com.qualavex.hhpartner.g.UriListener;

/**
 * Shows the chat window for a reservation channel, configured with the
 * stored user details.
 */
public class ChatActivity extends BaseActivity implements UriListener {
    /**
     * chat configuration built from the stored user details
     */
    BaseItem chatConfig;

    /**
     * chat window which responsible for chat UI and operation
     */
    ChatWindowFragment chatFragment;

    /**
     * top text showing the reservation the chat belongs to
     */
    TextView chatTopText;

    /**
     * Go back to the carpool screen if user hit the back button
     */
    @Override
    public void onBackPressed() {
        // REORDER_TO_FRONT brings an existing carpool screen forward instead of stacking a new
        // one, and this chat is closed.
        Intent back = new Intent(ChatActivity.this, DriverCarpoolActivity.class);
        back.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(back);
        finish();
    }

    /**
     * Builds the chat configuration (first name, last name, email, user id) from the
     * stored preferences and shows the chat window for the channel passed in the intent.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String channel = getIntent().getStringExtra("channel");

        SharedPreferences preferences = PreferenceStore.getPreferences();
        // Discount is reused as the chat config holder: the first and last name, the email and the
        // user id. Missing preferences give "error" or 0.
        chatConfig = new Discount();
        chatConfig.setFirstName(preferences.getString("USER_FIRSTNAME", "error"));
        chatConfig.setLastName(preferences.getString("USER_LASTNAME", "error"));
        chatConfig.setSummary(preferences.getString("USER_EMAIL", "error"));
        chatConfig.setIndex(preferences.getInt("USER_ID",0));
        chatTopText = (TextView) findViewById(R.id.chatTopText);

        // A missing channel extra shows as "#null".
        chatTopText.setText("Chat for Reservation #" + channel);

        chatFragment = ChatWindowFragment.newInstance(chatConfig, channel);

        // Replace keeps a single chat fragment in chatFrame, tagged "chat window".
        getSupportFragmentManager().beginTransaction().replace(R.id.chatFrame, chatFragment, "chat window")
                .commit();

    }

    /* Inflates the menu, and adds items to the action bar if it is present. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.carpool_menu, menu);
        return true;
    }

    /**
     * The new intent should be set to the instance first.
     * @param intent - new intent which carries the chat channel id
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent below would still return the old intent and its old
        // channel.
        setIntent(intent);

        String channel = getIntent().getStringExtra("channel");

        SharedPreferences preferences = PreferenceStore.getPreferences();
        chatConfig = new Discount();
        chatConfig.setFirstName(preferences.getString("USER_FIRSTNAME", "error"));
        chatConfig.setLastName(preferences.getString("USER_LASTNAME", "error"));
        chatConfig.setSummary(preferences.getString("USER_EMAIL", "error"));
        chatConfig.setIndex(preferences.getInt("USER_ID",0));
        chatTopText.setText("Chat for Reservation #" + channel);
        chatFragment = ChatWindowFragment.newInstance(chatConfig, channel);
        getSupportFragmentManager().beginTransaction().replace(R.id.chatFrame, chatFragment, "chat window")
                .commit();
    }

    /**
     * Returns to the carpool screen when the back menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.carpool_menu_back) {
            // Unlike onBackPressed, no REORDER_TO_FRONT flag is set here.
            startActivity(new Intent(ChatActivity.this, DriverCarpoolActivity.class));
            this.finish();
        }

        // The superclass still gets the item after the back item is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * When the screen is touched, it hides the keyboard for better UI
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The keyboard is hidden only while some view has focus. Returning true consumes every
        // touch that reaches the activity.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void onUriReceived(Uri uri) {
    }
}
