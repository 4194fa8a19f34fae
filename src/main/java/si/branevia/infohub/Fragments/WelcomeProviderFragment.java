/*
 * Shows the first provider in AppController.providers with its logo, title and user groups. On
 * every pause it sends the IDs of the checked groups for that provider through SetUserGroupTask.
 * The adapter is created in onCreateView and cleared in onDestroyView, and onPause sends only
 * while it exists.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import si.branevia.infohub.Adapters.UserGroupsAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.UserGroup;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SetUserGroupTask;

public class WelcomeProviderFragment extends Fragment {

    private NetworkImageView providerLogo;
    private TextView providerTitle;

    private LinearLayout userGroupsLayout;
    private ListView userGroupsListView;
    private UserGroupsAdapter adapter;
    /**
     * Set from the first provider in onCreateView. onPause reads its ID and group list.
     */
    private Provider provider;


    /**
     * Fetched when the instance is built; onCreateView fetches it again if it is null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public static WelcomeProviderFragment newInstance() {
        WelcomeProviderFragment fragment = new WelcomeProviderFragment();

        return fragment;
    }

    public WelcomeProviderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_provider, container, false);

        providerLogo = (NetworkImageView) rootView.findViewById(R.id.providerLogo);
        providerTitle = (TextView) rootView.findViewById(R.id.providerTitle);
        userGroupsLayout = (LinearLayout) rootView.findViewById(R.id.userGroupsLayout);

        // With no providers the view keeps its layout defaults, the adapter stays null and onPause
        // sends nothing.
        if (AppController.providers != null && AppController.providers.size() > 0) {
            if (adapter == null) {
                provider = AppController.providers.get(0);
                providerTitle.setText(AppController.providers.get(0).Title);

                if (imageLoader == null)
                    imageLoader = AppController.getInstance().getImageLoader();

                // The NetworkImageView loads the logo from this URL through Volley's ImageLoader.
                providerLogo.setImageUrl(AppController.providers.get(0).Segment.LogoPath, imageLoader);

                // The adapter is made only when the group list exists, so onPause can walk
                // provider.Segment.UserGroups whenever the adapter is set.
                if (AppController.providers.get(0).Segment.UserGroups != null)  {
                    userGroupsListView = (ListView) rootView.findViewById(R.id.userGroupsListView);
                    adapter = new UserGroupsAdapter(getActivity(), AppController.providers.get(0).Segment.UserGroups);
                    userGroupsListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                else {
                    // INVISIBLE hides the groups section but keeps its space in the layout.
                    userGroupsLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The toggled user groups of the provider are sent when the welcome pager is left.
        if (adapter != null) {
            // Reads the checked flags on the same list handed to the adapter. Example: groups with
            // ID 5 checked and ID 7 unchecked send [5]; with none checked, an empty list is still
            // sent.
            List<Long> ids = new ArrayList<Long>();
            for (UserGroup group : provider.Segment.UserGroups) {
                if (group.checked) {
                    ids.add(group.ID);
                }
            }
            new SetUserGroupTask(getActivity(), AppController.credentials, ids, provider.ID).execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter belongs to the view, so a new view of this instance is filled again.
        adapter = null;
    }

}
