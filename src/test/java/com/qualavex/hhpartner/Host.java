/*
 * Drives the app under Robolectric in the tests' place: idleUntil and idleFor pump the main looper
 * in 50 ms steps so that replies arriving on other threads get delivered, and awaitStarted drains
 * the application's queue of started Intents until one names the wanted Activity. launch builds
 * Activities and records their controllers in OPENED, which closeAll must empty between tests
 * while it also drops the database helper's singleton. signIn chains launch, type and awaitStarted
 * to log in through the real login screen. publish and call reach PubNub and the HTTP server from
 * outside the app, and call sends the JWT that the login stored in shared preferences.
 */
package com.qualavex.hhpartner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.qualavex.hhpartner.activities.DriverMapsActivity;
import com.qualavex.hhpartner.activities.DriverOnlineActivity;
import com.qualavex.hhpartner.activities.LoginActivity;
import com.qualavex.hhpartner.location.PubNubHelper;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests do in Android's place: run the main looper while the stand-ins answer, start the
 * Activities that the app asks for, and act as the customer side or read what the server holds.
 */
public final class Host {

    /**
     * signIn types these into the login screen and then expects a DRIVER extra, so the server's
     * seed must accept them.
     */
    public static final String PHONE = "2125550100";
    public static final String PASSWORD = "driverpass";
    /**
     * Every controller built by launch is kept here until closeAll closes the map screens among
     * them and empties the list.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Host() {
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void idleUntil(BooleanSupplier done) {
        // At most 300 rounds with a 50 ms sleep each, so a condition that never holds fails the
        // test after about 15 seconds plus the time the idles take.
        for (int i = 0; i < 300; i++) {
            // Idling first delivers whatever other threads posted to the main looper, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Real sleep, not looper time: the replies come from real sockets and threads, and the
            // shadow clock does not move them.
            sleep(50);
        }
        fail("timed out waiting on the app");
    }

    /** Runs the main looper for a while, for things that should not happen. */
    public static void idleFor(long millis) {
        // Rounded up to 50 ms steps: idleFor(100) idles twice, idleFor(1) once and idleFor(0) not
        // at all.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
    }

    /** The next Activity that the app asked to start, or null. */
    public static Intent started() {
        // Each call removes the Intent it returns from Robolectric's queue, so no later call sees
        // that Intent again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app asks to start an Activity of the given class, and returns its Intent. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        // A one-element array lets the lambda hand out the match, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next;
            // Drains the queue and discards Intents for other Activities, so a start of another
            // class seen while waiting is lost to later awaitStarted calls.
            while ((next = started()) != null) {
                // An Intent without a component never matches.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned Activity is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Closes the map screens that earlier tests launched, as Android would, so that their clients
     * (PubNub, location, timers) stop acting on the next test's server, and starts the next test
     * from a fresh install's database.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            try {
                // Only DriverMapsActivity instances that are not yet destroyed are closed; other
                // screens are left as they are.
                if (controller.get() instanceof DriverMapsActivity && !controller.get().isDestroyed()) {
                    // Walks pause, stop and destroy in Android's order, so each of the screen's
                    // lifecycle callbacks runs.
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // a screen that fails to close is left as it is
            }
        }
        // Cleared even when a close threw, so the next test starts with no recorded controllers.
        OPENED.clear();
        // The app's database helper is a process-wide singleton: a fresh install opens its own.
        try {
            // If the field is renamed, NoSuchFieldException surfaces as IllegalStateException, so
            // every test that calls StandIn.fresh fails at once.
            java.lang.reflect.Field instance = storage.DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The target is null because the field is static.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The view with this id must be an EditText; any other view makes the cast throw
     * ClassCastException.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs the seed's driver in through the login screen, as a user does, and returns the Intent
     * that the app then starts for the offline home screen (it carries the driver).
     */
    public static Intent signIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.editTextPhone, PHONE);
        type(login, R.id.editTextPassword, PASSWORD);
        // The login reply arrives on another thread, so awaitStarted keeps the looper running
        // until the app starts DriverOnlineActivity.
        login.findViewById(R.id.loginButton).performClick();
        Intent home = awaitStarted(DriverOnlineActivity.class);
        // A missing DRIVER extra fails here rather than later in the map screen, which
        // BookingOfferTest.online builds from this Intent's extras.
        assertNotNull(home.getParcelableExtra("DRIVER"));
        return home;
    }

    /** Publishes a message on a channel as the customer side does. */
    public static void publish(String channel, JsonObject message) throws Exception {
        // A second client built by PubNubHelper with the "customer" argument, apart from the app's
        // own client.
        PubNub customer = PubNubHelper.createPubNub("customer");
        try {
            // sync() blocks until the publish call returns, so the message is out before the test
            // waits for its effect.
            customer.publish().channel(channel).message(message).sync();
        } finally {
            // Destroyed even when publishing throws, so no client outlives the call.
            customer.destroy();
        }
    }

    /** Reads what the stand-in server holds, with the token the app stored. */
    public static JsonObject get(String path) throws Exception {
        // A null form means that no request body is sent.
        return call("GET", path, null);
    }

    public static JsonObject call(String method, String path, String form) throws Exception {
        // Reads the token from the preferences file the app itself uses, so the request is made as
        // the signed-in driver.
        String token = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getString(app.strings.AppStringIds.defaultSharedPreferences), 0)
                .getString("JWT_ACCESS_TOKEN", "");
        // path is appended after /v1/ on StandIn.PORT, and callers pass it with its trailing
        // slash, as in basedrivers/7/.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIn.PORT + "/v1/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "JWT " + token);
        // With a form, the body is sent URL-encoded; the caller's method is kept as given.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // At status 400 and above the error stream is read instead, so a refused request still
        // yields its body rather than an IOException.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // A body that is not a JSON object, such as an empty reply or an array, comes back as an
        // empty JsonObject, so callers find members missing instead of getting a parse error.
        return body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the waiting loops
            // themselves go on.
            Thread.currentThread().interrupt();
        }
    }
}
