/*
 * Shows a signed-in driver's profile while offline, and lets them go online, open carpool or move
 * through a side drawer. onCreate takes the driver from the DRIVER extra, or rebuilds it from
 * saved preferences. It then sends the offline status value and starts the version and base-driver
 * loads, passing this activity as the listener each time. Replies come back to onObjectLoaded and
 * onObjectUpdated, which tell responses apart by the JSON keys they contain. Two "New" drawer
 * badges are tracked as bits in an integer that is kept both in newBadgeFlags and in
 * PreferenceStore under bitKey; updateBadgeFlags writes them, and setupDrawer and the click
 * handler read them.
 */
package com.qualavex.hhpartner.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.qualavex.hhpartner.R;
import com.qualavex.hhpartner.api.ApplicationVersionLoader;
import com.qualavex.hhpartner.api.BaseDriverLoader;
import com.qualavex.hhpartner.api.DriverPhoneRequest;
import com.qualavex.hhpartner.api.DriverStatusClient;
import com.qualavex.hhpartner.g.BaseListener;
import com.qualavex.hhpartner.g.JsonObjectListener;
import com.qualavex.hhpartner.location.PubNubHelper;
import com.qualavex.hhpartner.enums.BookingEvent;
import com.qualavex.hhpartner.utility.BadgeDrawable;
import com.qualavex.hhpartner.utility.BitUtils;
import com.qualavex.hhpartner.utility.DeviceInfo;
import com.qualavex.hhpartner.utility.ImageDownloadTask;
import com.qualavex.hhpartner.utility.VersionChecker;
import com.victor.loading.rotate.RotateLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PreferenceStore;
import app.model.Driver;

/**
 * Implementing the listener interfaces lets the activity pass itself as the callback to the API
 * clients, to the view click handlers and to LocationManager.
 */
public class DriverOnlineActivity extends BaseActivity implements BaseListener, View.OnClickListener, JsonObjectListener, LocationListener {
    // UI references.
    private Button onlineButton;
    /**
     * Starts out invisible, set in onCreate. onClick makes it unclickable when tapped, and
     * onResume makes it clickable again.
     */
    private Button carpoolButton;

    /**
     * Read from preferences under JWT_ACCESS_TOKEN, or empty when absent, and handed to every
     * request client built here.
     */
    private String accessToken;

    /**
     * Built in onCreate with the DriverOffline event value. Only updateDriverStatus is called on
     * it.
     */
    private DriverStatusClient statusRequest;
    /**
     * Built only when a version response arrives in onObjectLoaded, because it needs the installed
     * version name.
     */
    private DriverPhoneRequest phoneInfoRequest;
    private ApplicationVersionLoader versionLoader;
    private BaseDriverLoader baseDriverLoader;

    /**
     * Comes from the DRIVER extra, or else from preferences, and is passed on as the DRIVER extra
     * to most activities started from here.
     */
    private Driver driver;

    private TextView nameView;
    private TextView aliasView;
    private TextView carInfoView;
    private TextView ratingView;
    private TextView totalMinutesView;
    private ImageView profileImage;
    private RotateLoading loadingView;
    private com.mikepenz.materialdrawer.Drawer drawer;
    /**
     * Registers this activity for location updates in onCreate; onDestroy unregisters it.
     */
    private LocationManager locationManager;

    /**
     * Bit 0x1 is set once the summary-list drawer item has been opened, and bit 0x2 once the
     * schedule item has. A value of 0 means neither has been opened, so both items carry a "New"
     * badge.
     */
    private Integer newBadgeFlags = 0;

    @Override
    public void onClick(View v) {
        // The three cases are told apart by view id; views with any other id that route here are
        // ignored.
        switch (v.getId()) {
            case R.id.driverCarpoolButton: {
                // Both buttons become unclickable so that a second tap can't start a second
                // activity while the first is opening; onResume restores them.
                onlineButton.setPressed(false);
                onlineButton.setClickable(false);
                carpoolButton.setPressed(true);
                carpoolButton.setClickable(false);

                Intent carpoolIntent = new Intent(DriverOnlineActivity.this, DriverCarpoolActivity.class);
                startActivity(carpoolIntent);
                break;
            }
            case R.id.driverOnlineButton: {
                // The driver goes along as an extra, and finish() removes this screen so Back does
                // not return to it.
                Intent mapsIntent = new Intent(DriverOnlineActivity.this, DriverMapsActivity.class);
                mapsIntent.putExtra("DRIVER", driver);
                startActivity(mapsIntent);

                finish();
                break;
            }
            case R.id.textViewTotalMinutes: {
                // The dialog only explains the total-minutes figure; its neutral button just
                // dismisses it.
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this).setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setMessage(R.string.dialog_message_total_minutes).setTitle(R.string.dialog_title_total_minutes);

                // The thread does no work of its own; it hands create and show back to the UI
                // thread through runOnUiThread.
                Thread t = new Thread() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog dialog = alertDialogBuilder.create();
                                dialog.show();
                            }
                        });
                    }
                };
                t.start();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_online);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With empty criteria and enabledOnly set to true, getBestProvider returns null when no
        // provider is enabled. The null check below relies on this.
        String provider = locationManager.getBestProvider(criteria, true);

        // Updates come from the best enabled provider, with no minimum time or distance between
        // them; with location switched off there is none, and none are requested. Request code 11
        // identifies the result of this permission request. onDestroy removes the updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (provider != null) locationManager.requestLocationUpdates(provider, 0, 0, this);
        } else {
            // request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
        }

        // PreferenceStore must be given a context before any getPreferences, getInt or putInt call
        // below.
        PreferenceStore.setContext(this);
        accessToken = PreferenceStore.getPreferences().getString("JWT_ACCESS_TOKEN", "");
        // On first run the flags are stored as 0, so later contains() checks find the key and
        // updateBadgeFlags takes its OR branch. newBadgeFlags keeps its initial 0 in that case.
        if (PreferenceStore.getPreferences().contains(PreferenceStore.bitKey)) {
            newBadgeFlags = PreferenceStore.getInt(PreferenceStore.bitKey);
        } else {
            PreferenceStore.putInt(PreferenceStore.bitKey, 0x00000000);
        }

        // Must run after newBadgeFlags is loaded, because it decides the badges from it. It also
        // installs the toolbar as the support action bar, which the getSupportActionBar() calls
        // below depend on.
        setupDrawer();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The carpool button is wired up but hidden; INVISIBLE still takes up its layout space.
        carpoolButton = (Button) findViewById(R.id.driverCarpoolButton);
        carpoolButton.setOnClickListener(this);
        carpoolButton.setVisibility(View.INVISIBLE);

        onlineButton = (Button) findViewById(R.id.driverOnlineButton);
        onlineButton.setOnClickListener(this);

        PreferenceStore.setContext(this);

        nameView = (TextView) findViewById(R.id.textViewName);
        aliasView = (TextView) findViewById(R.id.textViewAlias);
        carInfoView = (TextView) findViewById(R.id.textViewCarInformation);
        ratingView = (TextView) findViewById(R.id.textViewRating);
        profileImage = (ImageView) findViewById(R.id.imageViewProfile);
        loadingView = (RotateLoading) findViewById(R.id.rotateloading);
        totalMinutesView = (TextView) findViewById(R.id.textViewTotalMinutes);

        // Stops the spinner only if it is already running; otherwise the call does nothing.
        hideLoading();

        // A driver passed in as an extra is saved to preferences, so a later launch without extras
        // can rebuild it in the fallback below.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            driver = data.getParcelable("DRIVER");

            SharedPreferences.Editor editor = PreferenceStore.getEditor();
            editor.putString("USER_FIRSTNAME", driver.getFirstName());
            editor.putString("USER_LASTNAME", driver.getLastName());
            editor.putString("USER_EMAIL", driver.getEmail());

            // The alias is written only when present, so a null alias keeps whatever alias was
            // saved before.
            if (driver.getAlias() != null) {
                editor.putString("USER_ALIAS", driver.getAlias());
            }

            editor.putInt("USER_ID", driver.getId());
            // commit() writes synchronously, so the values can be read back immediately by the
            // fallback or by other screens.
            editor.commit();

            // The channel name is built from the driver id, so id 42 gives "DRIVER_42".
            PubNubHelper.createPubNub("DRIVER_" + driver.getId());
        }

        // Runs when there was no extras bundle. Missing ids become -1 and missing strings become
        // empty; the remaining numeric constructor arguments are fixed values.
        if (driver == null) {
            driver = new Driver(
                    PreferenceStore.getPreferences().getInt("USER_ID", -1),
                    PreferenceStore.getPreferences().getInt("USER_TYPE", -1),
                    -1,
                    PreferenceStore.getPreferences().getString("USER_FIRSTNAME", ""),
                    PreferenceStore.getPreferences().getString("USER_LASTNAME", ""),
                    PreferenceStore.getPreferences().getString("USER_EMAIL", ""),
                    PreferenceStore.getPreferences().getString("USER_PHONE", ""),
                    PreferenceStore.getPreferences().getString("USER_PROFILEIMAGE", ""),
                    0.5,
                    0,
                    PreferenceStore.getPreferences().getString("USER_ALIAS", ""));
        }

        nameView.setText(driver.getFirstName() + " " + driver.getLastName());
        aliasView.setText("#" + driver.getAlias());
        ratingView.setText(String.valueOf(driver.getRating()));

        // The label is the resource text followed directly by the number, with no separator added
        // here.
        totalMinutesView.setText(getResources().getString(R.string.total_minutes) + driver.getTotalMinutes());
        // Set drawable icon.
        totalMinutesView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
        totalMinutesView.setOnClickListener(this);

        // The DriverOffline event value is sent as this driver's status. A JSONException is
        // swallowed so that the remaining setup still runs.
        statusRequest = new DriverStatusClient(this, accessToken, String.valueOf(driver.getId()), BookingEvent.DriverOffline.getValue());
        try {
            statusRequest.updateDriverStatus();
        } catch (JSONException ex) {
        }

        // The image view may be absent from the layout, so the download only starts when it was
        // found.
        if (profileImage != null) {
            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(profileImage);
            imageDownloadTask.execute(driver.getProfileImage());
        }

        PreferenceStore.getEditor().putString("FIREBASE_REGISTRATION_TOKEN", FirebaseInstanceId.getInstance().getToken()).commit();
        // The topic carries the driver id, so driver 42 subscribes to "push_android_driver_42".
        FirebaseMessaging.getInstance().subscribeToTopic("push_android_driver_" + String.valueOf(driver.getId()));

        // Its reply is expected to carry "name" and "version" keys, which selects the version
        // branch in onObjectLoaded.
        versionLoader = new ApplicationVersionLoader(this, accessToken);
        try {
            versionLoader.loadApplicationVersions();
        } catch (JSONException ex) {
        }

        // Its reply is expected to carry "id", "base" and "driver" keys, which selects the
        // base-driver branch in onObjectLoaded.
        baseDriverLoader = new BaseDriverLoader(this, accessToken, driver.getId());
        try {
            baseDriverLoader.loadBaseDrivers();
        } catch (JSONException ex) {
        }

        // A second per-driver topic, for example "push_android_fcfs_reminder_42" for driver 42.
        FirebaseMessaging.getInstance().subscribeToTopic("push_android_fcfs_reminder_" + String.valueOf(driver.getId()));
    }

    @Override
    public void onLocationChanged(Location location) {
        float speed = location.getSpeed();
    }

    /**
     * Undoes the unclickable and pressed states set in onClick, so both buttons work again after
     * returning from the carpool screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onlineButton.setPressed(false);
        onlineButton.setClickable(true);
        onlineButton.setEnabled(true);
        carpoolButton.setPressed(false);
        carpoolButton.setClickable(true);
        carpoolButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener registered in onCreate, so the location manager stops calling
        // back into a destroyed activity.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onProviderDisabled(String arg0) {
        // Currently not used
    }

    @Override
    public void onProviderEnabled(String arg0) {
        // Currently not used
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        // Currently not used
    }

    /**
     * Builds the toolbar and the drawer, and sets the badges and the up indicator from
     * newBadgeFlags. It must be called after the flags are loaded.
     */
    private void setupDrawer() {
        // add the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.md_white_1000));
        // After this call, getSupportActionBar() returns this toolbar's action bar, which the rest
        // of the activity uses.
        setSupportActionBar(toolbar);

        // Every item is non-selectable, so the drawer keeps no highlight and a click only triggers
        // the listener below.
        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withName(getResources().getString(R.string.home)).withIcon(R.drawable.ic_home).withSelectable(false);
        PrimaryDrawerItem item2 = new PrimaryDrawerItem().withName(getResources().getString(R.string.fcfs_reservation_activity_name)).withIcon(R.drawable.ic_reservation_computer).withSelectable(false);
        PrimaryDrawerItem item3 = new PrimaryDrawerItem().withName(getResources().getString(R.string.history_activity_name)).withIcon(R.drawable.ic_time).withSelectable(false);
        PrimaryDrawerItem item4 = new PrimaryDrawerItem().withName(getResources().getString(R.string.summary_activity_name)).withIcon(R.drawable.ic_monitor).withSelectable(false);
        PrimaryDrawerItem item5 = new PrimaryDrawerItem().withName(getResources().getString(R.string.help_activity_name)).withIcon(R.drawable.ic_help_center).withSelectable(false);
        PrimaryDrawerItem item6 = new PrimaryDrawerItem().withName(getResources().getString(R.string.setting_activity_name)).withIcon(R.drawable.ic_settings).withSelectable(false);
        PrimaryDrawerItem item7 = new PrimaryDrawerItem().withName(getResources().getString(R.string.summarylist_activity_name)).withIcon(R.drawable.ic_problem_solving).withSelectable(false);
        PrimaryDrawerItem item8 = new PrimaryDrawerItem().withName(getResources().getString(R.string.fcfs_schedule)).withIcon(R.drawable.ic_calendar).withSelectable(false);

        // Show a "New" badge while the item has not been opened yet.
        if ((newBadgeFlags & 0x00000001) == 0) {
            item7.withBadge("New");
            com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyle = new com.mikepenz.materialdrawer.holder.BadgeStyle();
            badgeStyle.withTextColor(Color.WHITE);
            badgeStyle.withColorRes(R.color.md_red_700);
            item7.withBadgeStyle(badgeStyle);
        }
        // Same badge as above, for the schedule item, driven by bit 0x2.
        if ((newBadgeFlags & 0x00000002) == 0) {
            item8.withBadge("New");
            com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyle = new com.mikepenz.materialdrawer.holder.BadgeStyle();
            badgeStyle.withTextColor(Color.WHITE);
            badgeStyle.withColorRes(R.color.md_red_700);
            item8.withBadgeStyle(badgeStyle);
        }

        // A disabled header entry; it still takes list position 0, which the click positions below
        // count.
        SecondaryDrawerItem menuItem = new SecondaryDrawerItem();
        menuItem.withName(getResources().getString(R.string.menu));
        menuItem.withIcon(R.drawable.ic_circle);
        menuItem.withSelectable(false);
        menuItem.withEnabled(false);
        menuItem.withTextColor(getResources().getColor(R.color.md_indigo_50));

        // Shown as a disabled sticky item such as "V" followed by the installed version name, so
        // it stays outside the numbered item list.
        VersionChecker version = new VersionChecker();
        version.loadAppVersion(getApplicationContext());
        PrimaryDrawerItem versionItem = new PrimaryDrawerItem();
        versionItem.withName("V" + version.appVersionName);
        versionItem.withSelectable(false);
        versionItem.withEnabled(false);

        com.mikepenz.materialdrawer.DrawerBuilder drawerBuilder = new com.mikepenz.materialdrawer.DrawerBuilder();
        drawerBuilder.withActivity(this);
        drawerBuilder.withToolbar(toolbar);
        // The order here fixes the positions used in the click switch: header 0, divider 1, then
        // item1 at 2 through item6 at 9, with item7 and item8 placed before item6.
        drawerBuilder.addDrawerItems(
                menuItem,
                new com.mikepenz.materialdrawer.model.DividerDrawerItem(),
                item1,
                item2,
                item3,
                item4,
                item5,
                item7,
                item8,
                item6
        );
        drawerBuilder.addStickyDrawerItems(new com.mikepenz.materialdrawer.model.interfaces.IDrawerItem[]{versionItem});
        drawerBuilder.withActionBarDrawerToggle(true);
        // Case numbers follow the order of the items passed to drawerBuilder.addDrawerItems, counting from
        // zero: item1 is at 2, item7 at 7, item8 at 8 and item6 at 9. Reordering that list means
        // renumbering these cases.
        drawerBuilder.withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                // The range width passed to andBitRange, covering the two badge bits used here.
                Integer bitCount = 2;
                switch (position) {
                    case 2:
                        drawer.closeDrawer(); // Already on home.
                        break;
                    case 3: {
                        drawer.closeDrawer();
                        Intent intent = new Intent(DriverOnlineActivity.this, FCFSReservationActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        drawer.closeDrawer();
                        Intent intent = new Intent(DriverOnlineActivity.this, HistoryActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        drawer.closeDrawer();
                        Intent intent = new Intent(DriverOnlineActivity.this, SummaryActivity.class);
                        intent.putExtra("DRIVER", driver);
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        drawer.closeDrawer();
                        Intent intent = new Intent(DriverOnlineActivity.this, HelpActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 7: {
                        // Stores bit 0x1 on top of the saved flags. For example, saved 0x2 becomes
                        // 0x3, which is returned and kept in newBadgeFlags.
                        newBadgeFlags = updateBadgeFlags(0x00000001, 0x00000001);
                        int lowestBit = BitUtils.lowestBit(newBadgeFlags);
                        // When the check on the updated flags yields 1, the badge is blanked by
                        // giving it empty text and a white background, and the drawer redraws the
                        // item.
                        if (lowestBit == 1) {
                            // When clear the lowest bit value for variable, remove "New" badge.
                            ((PrimaryDrawerItem) drawerItem).withBadge("");
                            com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyle = new com.mikepenz.materialdrawer.holder.BadgeStyle();
                            badgeStyle.withTextColor(Color.WHITE);
                            badgeStyle.withColorRes(R.color.md_white_1000);
                            ((PrimaryDrawerItem) drawerItem).withBadgeStyle(badgeStyle);
                            drawer.updateItem(drawerItem);
                        }

                        // When the two-bit check yields 1, the hamburger indicator replaces the
                        // badged up arrow that setupDrawer installed.
                        lowestBit = BitUtils.andBitRange(newBadgeFlags, bitCount);
                        if (lowestBit == 1) {
                            // Restore the drawer indicator.
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                        }

                        drawer.closeDrawer();

                        Intent intent = new Intent(DriverOnlineActivity.this, SummaryListActivity.class);
                        intent.putExtra("DRIVER", driver);
                        startActivity(intent);
                        break;
                    }
                    case 8: {
                        // The same flow as case 7, but for bit 0x2 and the schedule screen.
                        newBadgeFlags = updateBadgeFlags(0x00000002, 0x00000002);
                        // Shifting right by one moves bit 0x2 into the lowest position. For
                        // example, 0x3 >> 1 is 0x1.
                        int lowestBit = BitUtils.lowestBit(newBadgeFlags >> 1);
                        if (lowestBit == 1) {
                            // When clear the lowest bit value for variable, remove "New" badge.
                            ((PrimaryDrawerItem) drawerItem).withBadge("");
                            com.mikepenz.materialdrawer.holder.BadgeStyle badgeStyle = new com.mikepenz.materialdrawer.holder.BadgeStyle();
                            badgeStyle.withTextColor(Color.WHITE);
                            badgeStyle.withColorRes(R.color.md_white_1000);
                            ((PrimaryDrawerItem) drawerItem).withBadgeStyle(badgeStyle);
                            drawer.updateItem(drawerItem);
                        }

                        lowestBit = BitUtils.andBitRange(newBadgeFlags, bitCount);
                        if (lowestBit == 1) {
                            // Restore the drawer indicator.
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                        }

                        drawer.closeDrawer();

                        Intent intent = new Intent(DriverOnlineActivity.this, FCFSScheduleActivity.class);
                        intent.putExtra("DRIVER", driver);
                        startActivity(intent);
                        break;
                    }
                    case 9: {
                        drawer.closeDrawer();
                        Intent intent = new Intent(DriverOnlineActivity.this, SettingsActivity.class);
                        intent.putExtra("DRIVER", driver);
                        startActivity(intent);
                        break;
                    }
                }

                // Returning true tells the drawer the click was handled, so it does not close on
                // its own; each case closes it explicitly.
                return true;
            }
        });
        drawerBuilder.withTranslucentStatusBar(false);
        drawerBuilder.withActionBarDrawerToggleAnimated(true);
        drawer = drawerBuilder.build();
        // The hamburger starts hidden. The click cases re-enable it once both badge bits are
        // recorded.
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);

        // Bit 0 and bit 1 of the flags are tested separately. For example, flags 0x1 give a
        // nonzero first value and a zero second value, which selects the badged up arrow.
        int summaryListSeen = BitUtils.firstBit(newBadgeFlags);
        int scheduleSeen = BitUtils.firstBit(newBadgeFlags >> 1);
        // Remove Burger Icon and add Home As Up Icon.
        if ((summaryListSeen != 0) && (scheduleSeen != 0)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            // The badge count argument is ignored; the icon always reads "New".
            Drawable newIcon = buildBadgeIcon(this, R.drawable.ic_back_arrow, 3);
            getSupportActionBar().setHomeAsUpIndicator(newIcon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Handles error-style replies. A "User account is disabled." message, found either as the
     * first entry of non_field_errors or as detail, sends the driver to MainActivity and clears
     * the saved token. The spinner and the online button are reset in every case.
     */
    @Override
    public void onObjectUpdated(JSONObject result) {
        try {
            if (result != null) {
                if (result.has("non_field_errors")) {
                    JSONArray errors = result.getJSONArray("non_field_errors");
                    // On an empty array, get(0) throws a JSONException. The catch below absorbs it
                    // and the button reset still runs.
                    if (errors.get(0).equals("Unable to login with provided credentials.")) {
                        // Nothing to do for invalid credentials.
                    } else if (errors.get(0).equals("User account is disabled.")) {
                        Intent activity = new Intent(this, MainActivity.class);
                        startActivity(activity);

                        // finish() only schedules the close, so the token purge after it still
                        // runs.
                        finish();
                        // Purge JSON access token.
                        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", "").commit();
                    }
                } else if (result.has("detail")) {
                    if (result.getString("detail").equals("User account is disabled.")) {
                        Intent activity = new Intent(this, MainActivity.class);
                        startActivity(activity);

                        finish();
                        // Purge JSON access token.
                        PreferenceStore.getEditor().putString("JWT_ACCESS_TOKEN", "").commit();
                        Toast.makeText(this, getString(R.string.contact_base), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException ex) {
        }

        // Runs after every reply, including failed parses, so the online button never stays
        // disabled.
        hideLoading();
        onlineButton.setPressed(false);
        onlineButton.setClickable(true);
        onlineButton.setEnabled(true);
    }

    /**
     * Tells responses apart by their keys and runs only the first matching branch: status, then
     * car, then base driver, then app version. A reply matching none of them, or a null reply, is
     * ignored.
     */
    @Override
    public void onObjectLoaded(JSONObject result) {
        try {
            if (result != null) {
                if (result.has("status")) {
                    // Any status other than the offline value moves the driver straight to the
                    // maps screen and closes this one.
                    if (result.getInt("status") != BookingEvent.DriverOffline.getValue()) {
                        hideLoading();
                        onlineButton.setPressed(false);
                        onlineButton.setClickable(true);
                        onlineButton.setEnabled(true);

                        Intent intent = new Intent(DriverOnlineActivity.this, DriverMapsActivity.class);
                        intent.putExtra("DRIVER", driver);
                        startActivity(intent);

                        finish();
                    }
                } else if (result.has("id") && result.has("make") && result.has("model") && result.has("license_plate") && result.has("driver")) {
                    carInfoView.setText(result.getString("make") + " " + result.getString("model") + " - " + result.getString("license_plate"));
                } else if (result.has("id") && result.has("base") && result.has("driver")) {
                    JSONObject baseOb = result.getJSONObject("base");
                    if (baseOb.has("id")) {
                        Integer id = baseOb.getInt("id");
                        String pushFcfs = "FCFS";
                        // The FCFS preference defaults to true, so drivers who never changed it
                        // are subscribed.
                        Boolean fcfsPush = PreferenceStore.getPreferences().getBoolean(pushFcfs, true);

                        // The base-wide topic is always dropped, and the driver-specific topic is
                        // then added or removed. For base 7 and driver 42 that topic is
                        // "push_android_fcfs_reservation_7_42".
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("push_android_fcfs_reservation_" + String.valueOf(id));

                        String driverTopic = "push_android_fcfs_reservation_" + String.valueOf(id) + '_' + String.valueOf(driver.getId());
                        if (fcfsPush) {
                            FirebaseMessaging.getInstance().subscribeToTopic(driverTopic);
                        } else {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(driverTopic);
                        }
                    }

                    // getJSONObject throws if "driver" is not an object. The outer catch then
                    // skips the car label, but the topic changes above have already run.
                    JSONObject driverOb = result.getJSONObject("driver");
                    if (driverOb.has("DriverCarDriver")) {
                        JSONArray cars = driverOb.getJSONArray("DriverCarDriver");
                        // Only the first car in the list is shown.
                        if ((cars != null) && (cars.length() > 0)) {
                            JSONObject carOb = (JSONObject) cars.get(0);
                            carInfoView.setText(carOb.getString("make") + " " + carOb.getString("model") + " - " + carOb.getString("license_plate"));
                        }
                    }

                } else if (result.has("name") && result.has("version")) {
                    String versionName = "";
                    try {
                        // If the package lookup fails, versionName stays empty, no phone update is
                        // sent, and the comparison below is made against the empty string.
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        String deviceName = DeviceInfo.getBrand() + DeviceInfo.getModel();
                        phoneInfoRequest = new DriverPhoneRequest(this, accessToken, String.valueOf(driver.getId()), deviceName, versionName);
                        try {
                            phoneInfoRequest.updatePhoneInformation();
                        } catch (JSONException ex) {
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    VersionChecker version = new VersionChecker();
                    // The update dialog appears only when the server's version counts as newer
                    // than the installed one under VersionChecker's comparison.
                    if (version.isNewerVersion(result.getString("version"), versionName)) {
                        showUpdateDialog();
                    }
                }
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Re-enables the online button only when the spinner was running; otherwise nothing changes.
     */
    public void hideLoading() {
        if (loadingView.isStart()) {
            loadingView.stop();
            onlineButton.setClickable(true);
            onlineButton.setEnabled(true);
        }
    }

    /**
     * Gets a badge icon.
     *
     * @param context       Context from an activity
     * @param iconDrawable  Icon of badge
     * @param badgeCount    Badge count (not used, the badge always shows "New")
     */
    private Drawable buildBadgeIcon(Context context, int iconDrawable, int badgeCount) {

        // Create and define layer drawable(Icon)
        LayerDrawable layerDrawable =
                (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.ic_badge_drawable);

        // Get the main icon.
        Drawable mainIcon = ContextCompat.getDrawable(context, iconDrawable);

        // Get the dot BadgeIcon and Set.
        BadgeDrawable badge = new BadgeDrawable(context);
        badge.setBadgeText("New");

        // Mutate.
        layerDrawable.mutate();

        // Replace the dot BadgeIcon on layerDrawable.
        layerDrawable.setDrawableByLayerId(R.id.ic_badge, badge);
        // Both layers are replaced after mutate(), so other drawables loaded from
        // ic_badge_drawable keep their own layers.
        layerDrawable.setDrawableByLayerId(R.id.ic_main_icon, mainIcon);

        return layerDrawable;

    }

    /**
     * When the key exists, the saved flags are re-read into newBadgeFlags and mask is ORed in;
     * value is used only when the key is missing. The stored result is returned. For example,
     * saved 0x1 with mask 0x2 returns 0x3.
     */
    private Integer updateBadgeFlags(int value, int mask) {
        if (PreferenceStore.getPreferences().contains(PreferenceStore.bitKey)) {
            newBadgeFlags = PreferenceStore.getInt(PreferenceStore.bitKey);
            PreferenceStore.putInt(PreferenceStore.bitKey, BitUtils.bitwiseOr(newBadgeFlags, mask));
        } else {
            PreferenceStore.putInt(PreferenceStore.bitKey, value);
        }

        return PreferenceStore.getInt(PreferenceStore.bitKey);
    }
}
