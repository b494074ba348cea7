/*
 * Sends every post through one static Otto bus, handing posts made on background threads to the
 * main looper; subscribers register on getBus(), because post delivers there and not to the
 * wrapper instance.
 */
package com.qualavex.hhpartner.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class MainThreadBus extends Bus {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bus getBus() {
        return bus;
    }

    public static MainThreadBus getInstance() {
        // Each call builds a new wrapper, but all of them post to the same static bus.
        return new MainThreadBus();
    }

    // posts on the shared bus, always from the main thread
    @Override
    public void post(final Object obj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(obj);
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    getBus().post(obj);
                }
            });
        }
    }
}
