package com.qualavex.hhpartner.bus;

import android.os.Handler;
import android.os.Looper;

import b.f.a.b_2;
import b.f.a.i_2;

public class MainThreadBus extends b_2 {

    /**
     * A single static bus shared by every MainThreadBus, so each new object from getInstance still
     * posts to the same bus.
     */
    private static final b_2 bus = new b_2(i_2.a);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static b_2 getBus() {
        return bus;
    }

    public static MainThreadBus getInstance() {
        return new MainThreadBus();
    }

    // posts on the shared bus, always from the main thread
    @Override
    public void a(final Object obj) {
        // On the main thread the event is posted right away; from any other thread it is queued to
        // run on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.a(obj);
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    getBus().a(obj);
                }
            });
        }
    }
}
