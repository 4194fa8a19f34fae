/*
 * Shows the fragment_sosed_menu layout and, each time it resumes, has the host SosedMenuActivity
 * hide the search control and set its title to "Sosed sosedu".
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.Activities.SosedMenuActivity;
import si.branevia.infohub.R;

public class SosedMenuFragment extends Fragment {

    public SosedMenuFragment() {

    }

    public static SosedMenuFragment newInstance() {
        SosedMenuFragment fragment = new SosedMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sosed_menu, container, false);

        return v;
    }

    /**
     * The cast requires the host to be a SosedMenuActivity. Any other host throws
     * ClassCastException here on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((SosedMenuActivity) getActivity()).SetSearchVisible(false);
        ((SosedMenuActivity) getActivity()).ChangeSettingsTitle("Sosed sosedu");
    }
}
