// Stand-in for com.android.support:support-v13 (not served by any registry here): only the members this app calls.
package android.support.v13.app;

import android.app.Activity;

/** Hands permission requests on to the support-v4 ActivityCompat. */
public class ActivityCompat {

    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
