// Stand-in for Google Play services (a host service no machine here has): only the members this app calls.
package com.google.android.gms.common;

/** The outcome of a failed connection attempt, named by its error code. */
public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
