// Stand-in for com.google.android.libraries.places:places (not served by any registry here): only the members this app calls.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A text field for a place name. The search/enter key looks the typed name up with Android's
 * Geocoder and hands the place to the listener, or an error Status when nothing is found.
 */
public class AutocompleteSupportFragment extends Fragment {

    /** Status code given to onError when the name is not found. */
    private static final int PLACE_NOT_FOUND = 9011;

    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    String name = v.getText().toString().trim();
                    if (!name.isEmpty()) {
                        selectPlace(name);
                    }
                    return true;
                }
                return false;
            }
        });
        return input;
    }

    public void setPlaceFields(List<Place.Field> fields) {
        placeFields.clear();
        placeFields.addAll(fields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the name up with the Geocoder and tells the listener. The place holds the fields
     * asked for with setPlaceFields: NAME the given name, ADDRESS the first address line,
     * LAT_LNG the coordinates.
     */
    public void selectPlace(String name) {
        if (listener == null) {
            return;
        }
        Address found = null;
        try {
            List<Address> addresses = new Geocoder(requireContext()).getFromLocationName(name, 1);
            if (addresses != null && !addresses.isEmpty()
                    && addresses.get(0).hasLatitude() && addresses.get(0).hasLongitude()) {
                found = addresses.get(0);
            }
        } catch (IOException e) {
            found = null;
        }
        if (found == null) {
            listener.onError(new Status(PLACE_NOT_FOUND, "No place found for \"" + name + "\""));
            return;
        }
        String address = found.getMaxAddressLineIndex() >= 0 ? found.getAddressLine(0) : null;
        Place place = new Place(
                placeFields.contains(Place.Field.NAME) ? name : null,
                placeFields.contains(Place.Field.ADDRESS) ? address : null,
                placeFields.contains(Place.Field.LAT_LNG)
                        ? new LatLng(found.getLatitude(), found.getLongitude()) : null);
        listener.onPlaceSelected(place);
    }
}
