// Stand-in for Google Play services maps (a host service no machine here has): only the members this app calls.
package com.google.android.gms.maps;

/** The map handed to OnMapReadyCallback; this app calls nothing on it. */
public final class GoogleMap {

    GoogleMap() {
    }
}
