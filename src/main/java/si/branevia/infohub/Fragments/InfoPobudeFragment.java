/*
 * Shows a fixed general terms layout inside PobudeMenuActivity. On each resume it hides the
 * activity's search and sets the title text.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import si.branevia.infohub.Activities.PobudeMenuActivity;
import si.branevia.infohub.R;

public class InfoPobudeFragment extends Fragment {

    private Button recover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_info_pobude, container, false);
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requires the host to be a PobudeMenuActivity, otherwise the cast throws
        // ClassCastException.
        PobudeMenuActivity activity = (PobudeMenuActivity) getActivity();
        activity.SetSearchVisible(false);
        activity.ChangeSettingsTitle("Splošni pogoji");
    }
}
