/*
 * Shows the general terms screen inside SosedMenuActivity. On each resume it hides the activity's
 * search and sets the title text.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import si.branevia.infohub.Activities.SosedMenuActivity;
import si.branevia.infohub.R;

public class InfoSosedFragment extends Fragment {

    private Button recover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the same fragment_info_pobude layout that InfoPobudeFragment uses.
        View v = inflater.inflate(R.layout.fragment_info_pobude, container, false);


        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Requires the host to be a SosedMenuActivity, otherwise the cast throws
        // ClassCastException.
        SosedMenuActivity activity = (SosedMenuActivity) getActivity();
        activity.SetSearchVisible(false);
        activity.ChangeSettingsTitle("Splošni pogoji");
    }
}
