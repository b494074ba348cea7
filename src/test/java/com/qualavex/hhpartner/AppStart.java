/*
 * Follows the app's start-up chain under Robolectric: each started intent that resolves to one of
 * the app's Activities is built and set up, and the last one built is inspected. Text is collected
 * depth-first from visible TextViews, and the decor view is drawn into a bitmap that is saved as
 * target/screenshot.png.
 */
package com.qualavex.hhpartner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (run by start.sh): launches the manifest's launcher
 * Activity as Android does, starts each Activity that the app asks for, lets the main looper run
 * while the stand-ins answer, then prints the screen that shows and writes its screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.ensureRunning();
        // The manifest needs a launcher Activity; without one the loop never runs, screen stays
        // null and the test fails at the decor view.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (next != null) {
            // Intents for the system (a permission request, another app) are not this app's screens.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (target != null) {
                // asSubclass throws when the resolved class is not an Activity.
                Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                // setup drives the Activity through create, start and resume, and the Activity
                // gets the intent that started it.
                screen = Robolectric.buildActivity(type, next).setup().get();
                // Thirty rounds of idling with 100 ms sleeps give each screen about three seconds
                // for work done off the main thread to post back.
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
            }
            // Takes the next intent recorded by startActivity; it is null when none is queued,
            // which ends the loop.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + screen.getClass().getName() + "\nTexts:" + texts);

        // NATIVE graphics mode lets the view tree really render into the bitmap; the decor view
        // must have a nonzero size, as createBitmap rejects 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees add no
        // text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
