/*
 * Shows the pobude menu screen by inflating a fixed layout with no logic of its own. On resume it
 * hides the hosting activity's search and sets its title, the opposite of what the list screen
 * sets.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.Activities.PobudeMenuActivity;
import si.branevia.infohub.R;

public class PobudeMenuFragment extends Fragment {

    public static PobudeMenuFragment newInstance() {
        return new PobudeMenuFragment();
    }

    public PobudeMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pobude_menu, container, false);

        return view;
    }

    /**
     * Runs each time the screen returns, so the search is hidden again after the list screen
     * turned it on.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((PobudeMenuActivity)getActivity()).SetSearchVisible(false);
        ((PobudeMenuActivity)getActivity()).ChangeSettingsTitle("Pobude");
    }
}
