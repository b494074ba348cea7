/*
 * Wraps one Android Context, set only by the constructor and returned unchanged by getContext.
 */
package app;

import android.content.Context;

/**
 * Carries the Context that VerifyClient and its tasks work with.
 */
public class ContextHolder {
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }
}
