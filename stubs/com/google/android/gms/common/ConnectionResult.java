// Stand-in for Google Play services' ConnectionResult: only the status codes the app compares against.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Play services' ConnectionResult has public constructors; this stub cannot be instantiated.
     */
    private ConnectionResult() {
    }
}
