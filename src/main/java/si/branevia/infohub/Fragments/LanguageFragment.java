package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.Activities.SettingsActivity;
import si.branevia.infohub.R;

/**
 * A class for choosing language fragment that extends Fragment
 */
public class LanguageFragment extends Fragment {

    /**
     * Initialize language fragment
     * @return fragment_language.xml
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_language, container, false);


        return v;
    }

    /**
     * An override method for changing title to language
     */
    @Override
    public void onResume(){
        super.onResume();
        // The host must be SettingsActivity. The title comes from a string resource, so it follows
        // the app's locale.
        SettingsActivity activity = (SettingsActivity) getActivity();
        activity.ChangeSettingsTitle(getResources().getString(R.string.izbiraJezika));
    }
}
