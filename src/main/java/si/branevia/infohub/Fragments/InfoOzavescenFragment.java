/*
 * Shows a fixed general terms layout inside OzavescenMenuActivity and sets the activity's title on
 * each resume.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import si.branevia.infohub.Activities.OzavescenMenuActivity;
import si.branevia.infohub.R;

public class InfoOzavescenFragment extends Fragment {

    private Button recover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_info_ozavescen, container, false);


        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The host must be an OzavescenMenuActivity; unlike the other info screens, this one
        // leaves the search visibility untouched.
        OzavescenMenuActivity activity = (OzavescenMenuActivity) getActivity();
        activity.ChangeSettingsTitle("Splošni pogoji");
    }
}
