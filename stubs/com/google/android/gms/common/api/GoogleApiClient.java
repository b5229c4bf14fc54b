// Stand-in for Google Play services' GoogleApiClient: only the type, which the app declares but never uses.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
