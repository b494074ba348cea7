/*
 * Publishes the running Application object through a static field written in onCreate; the field
 * lasts as long as the process.
 */
package com.qualavex.hhpartner;

import android.app.Application;

/**
 * The application named in the manifest. getInstance() returns the running instance, which is set in
 * onCreate, so it is null before the application has been created.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // super.onCreate runs first, as Android requires of Application subclasses.
        super.onCreate();
        instance = this;
    }
}
