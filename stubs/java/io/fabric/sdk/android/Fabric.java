// Stand-in for Fabric (Fabric/Crashlytics is not available here): with(...) does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
