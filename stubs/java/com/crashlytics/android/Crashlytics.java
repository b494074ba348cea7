// Stand-in for Crashlytics (Fabric/Crashlytics is not available here): a kit that does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty kit: unlike Crashlytics, it reports no crashes.
 */
public class Crashlytics extends Kit {
}
