// Stand-in for Google Play services (a host service no machine here has): only the members this app calls.
package com.google.android.gms.common.api;

/** The result of a failed request: a code and a message. */
public final class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
