// Stand-in for com.google.android.libraries.places:places (not served by any registry here): only the members this app calls.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

/** Records that the places stand-in was set up; no key is checked, since nothing remote is asked. */
public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        if (context == null || apiKey == null) {
            throw new NullPointerException("context and apiKey are required");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
