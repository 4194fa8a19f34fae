/*
 * Geocodes an address passed in the intent and opens the Google Maps search link for its
 * coordinates, then closes. onCreate does the lookup on a background thread and starts the map
 * from the UI thread. onMapReady repeats the lookup on its calling thread when a GoogleMap is
 * delivered, and closes the activity when nothing is found or the lookup fails.
 */
package si.branevia.infohub.Activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.List;
import java.util.Locale;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Text given to the geocoder; it stays "" when the extras are missing.
     */
    private String address = "";
    private ImageView back;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra, an unknown address or a geocoder failure is swallowed. In that case no
        // external map opens and this activity stays open. Once the map opens, it closes.
        try {
            Bundle extras = getIntent().getExtras();
            address = extras.getString("address");
            title = extras.getString("title");

            Geocoder coder = new Geocoder(MapsActivity.this, Locale.getDefault());

            // The lookup may go to the network, so it runs on its own thread and the map is
            // opened from the UI thread.
            new Thread(() -> {
                List<Address> listAddresses;

                try {
                    // Asks for at most one result; the first match supplies the coordinates.
                    listAddresses = coder.getFromLocationName(address, 1);
                    if (null != listAddresses && listAddresses.size() > 0) {
                        Address loc = listAddresses.get(0);
                        double latitude = loc.getLatitude();
                        double longitude = loc.getLongitude();

                        // Builds "lat,lng", so latitude 46.05 and longitude 14.5 give
                        // "46.05,14.5"; the replace keeps any comma out of each number, since a
                        // comma separates the pair.
                        String crd = (String.valueOf(latitude).replace(",", ".")) + "," + (String.valueOf(longitude).replace(",", "."));
                        String uriString = "https://www.google.com/maps/search/?api=1&query=" + crd;
                        Intent myAppLinkToGoogleMaps = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(uriString));
                        runOnUiThread(() -> {
                            startActivity(myAppLinkToGoogleMaps);
                            finish();
                        });
                    }
                } catch (Exception ex) {

                }
            }).start();
        }catch (Exception ex){

        }
    }

    /**
     * Runs the same lookup synchronously. Unlike onCreate, it finishes the activity when nothing
     * is found or the lookup throws, but it stays open after starting the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Geocoder coder = new Geocoder(MapsActivity.this, Locale.getDefault());
        List<Address> listAddresses;

        try {
            listAddresses = coder.getFromLocationName(address,1);
            // A null result throws here and lands in the catch, which finishes the activity the
            // same as an empty result.
            if(listAddresses.size()>0){
                Address loc = listAddresses.get(0);
                double latitude = loc.getLatitude();
                double longitude = loc.getLongitude();

                String crd = (String.valueOf(latitude).replace(",",".")) + "," + (String.valueOf(longitude).replace(",","."));
                String uriString = "https://www.google.com/maps/search/?api=1&query=" + crd;
                Intent myAppLinkToGoogleMaps = new Intent(
                        Intent.ACTION_VIEW ,
                        Uri.parse(uriString) );
                startActivity(myAppLinkToGoogleMaps);
            }else{
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }


    }
}
