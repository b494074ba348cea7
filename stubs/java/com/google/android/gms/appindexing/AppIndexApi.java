// Stand-in for Google Play services' AppIndexApi (App Indexing is not available here): start and
// end do nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    AppIndexApi() {
    }

    /**
     * Empty here, unlike AppIndexApi, which records the action and returns a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
