/*
 * Shows a fixed general terms layout inside DogodekMenuActivity. On each resume it hides the
 * activity's search and sets the title text.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import si.branevia.infohub.Activities.DogodekMenuActivity;
import si.branevia.infohub.R;

public class InfoDogodekFragment extends Fragment {

    private Button recover;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_info_dogodek, container, false);

        recover = (Button) v.findViewById(R.id.testBtn);
        // The listener body is empty, so clicking the button has no effect.
        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((DogodekMenuActivity) getActivity()).SetSearchVisible(false);

        // Requires the host to be a DogodekMenuActivity, otherwise the cast throws
        // ClassCastException.
        DogodekMenuActivity activity = (DogodekMenuActivity) getActivity();
        activity.ChangeSettingsTitle("Splošni pogoji");
    }
}
