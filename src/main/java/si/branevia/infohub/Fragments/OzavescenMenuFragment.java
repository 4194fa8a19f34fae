package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.Activities.OzavescenMenuActivity;
import si.branevia.infohub.R;

/**
 * Menu screen that only inflates its layout; the hosting activity must be an
 * OzavescenMenuActivity.
 */
public class OzavescenMenuFragment extends Fragment {

    //=============================================================================================
    // Fragment constructor
    //=============================================================================================
    public OzavescenMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment OzavescenMenuFragment.
     */
    public static OzavescenMenuFragment newInstance() {
        OzavescenMenuFragment fragment = new OzavescenMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_ozavescen_menu, container, false);

        return rootView;
    }


    /**
     * Runs on every resume, hiding search and resetting the title that the list screen changed.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((OzavescenMenuActivity)getActivity()).SetSearchVisible(false);
        ((OzavescenMenuActivity)getActivity()).ChangeSettingsTitle("Ozaveščen občan");
    }
}
