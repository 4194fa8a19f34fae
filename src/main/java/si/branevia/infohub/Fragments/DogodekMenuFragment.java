/*
 * Shows the static event menu layout inside DogodekMenuActivity and, on each resume, hides the
 * activity's search and sets the title to "Dogodki".
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.Activities.DogodekMenuActivity;
import si.branevia.infohub.R;

public class DogodekMenuFragment extends Fragment {
	
	
    public static DogodekMenuFragment newInstance() {
    	DogodekMenuFragment fragment = new DogodekMenuFragment();
        return fragment;
    }
    
    public DogodekMenuFragment() { }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
        View view = inflater.inflate(R.layout.fragment_dogodek_menu, container, false);

		return view;
	}
	
	@Override
	public void onResume() {
		// Runs on every return to this screen and hides the search that DogodekListFragment shows
		// on its resume; the host must be a DogodekMenuActivity for the casts to work.
		super.onResume();

		((DogodekMenuActivity)getActivity()).SetSearchVisible(false);		
		((DogodekMenuActivity)getActivity()).ChangeSettingsTitle("Dogodki");
	}
}
