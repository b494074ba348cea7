// Stand-in for Google Play services' Api (Play services are not available here): the token an
// API is added to a GoogleApiClient by.
package com.google.android.gms.common.api;

public final class Api {
}
