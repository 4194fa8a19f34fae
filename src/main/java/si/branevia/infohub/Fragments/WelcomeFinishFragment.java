package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.R;

/**
 * Last page of the welcome pager. The pager's next button finishes the welcome from here.
 */
public class WelcomeFinishFragment extends Fragment {

    public static WelcomeFinishFragment newInstance() {
        WelcomeFinishFragment fragment = new WelcomeFinishFragment();
        return fragment;
    }

    public WelcomeFinishFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_finish, container, false);
    }
}
