/*
 * Shows the providers near the signed-in client and lets the user add each one to their own set or
 * remove it. onCreateView starts OtherProvidersTask with the stored credentials, or finishes the
 * activity when there are none. The task downloads and parses the list off the main thread and, on
 * success, builds the adapter whose button calls AddProvider. AddProvider flips the row's isMine
 * flag and starts the matching add or remove task.
 */
package si.branevia.infohub.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.Adapters.ProvidersAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.AddProviderTask;
import si.branevia.infohub.Tasks.RemoveProviderTask;

public class OtherProvidersFragment extends Fragment {

    public static OtherProvidersFragment newInstance() {
        OtherProvidersFragment fragment = new OtherProvidersFragment();
        return fragment;
    }

    private ListView otherProvidersListView;
    private List<Provider> providerList;
    private ProvidersAdapter adapter;

    public OtherProvidersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_other_providers, container, false);

        otherProvidersListView = (ListView)rootView.findViewById(R.id.otherProvidersListView);

        Credentials creds = AppController.credentials;

        if (creds != null) {
            new OtherProvidersTask(getActivity(), creds).execute();
        } else {
            getActivity().finish();
        }




        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs the HTTP request in doInBackground and touches views only in onPostExecute, on the main
     * thread. The String parameters of execute are not used.
     */
    class OtherProvidersTask extends AsyncTask<String, String, List<Provider>> {

        private Credentials credentials;
        private Context ctx;

        public OtherProvidersTask(Context context, Credentials clientCredentials) {
            super();
            ctx = context;
            credentials = clientCredentials;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<Provider> doInBackground(String... strings) {
            try {
                // The provider list comes from the NearBySegments endpoint for this client's ID.
                String url = Const.api + "NearBySegments/" + credentials.clientID;

                HttpGet get = new HttpGet(url);

                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(get);


                // Only a 200 response is parsed. Any other status, a body that parses to null, or
                // any exception makes the task return null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();

                    String stringFromInput = EntityUtils.toString(entity);
                    Gson gson = new Gson();
                    // The TypeToken supplies the generic List<Provider> type that Gson needs to
                    // build the elements as Provider objects.
                    List<Provider> providers =  gson.fromJson(stringFromInput, new TypeToken<List<Provider>>() {}.getType());
                    if (providers != null) {
                        return providers;
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Provider> result) {
            // On a null result no adapter is set, and the list view stays empty.
            if (result != null){
                providerList = new ArrayList<>();
                providerList.addAll(result);
                adapter = new ProvidersAdapter(ctx, providerList, 2, new BtnClickListener() {
                    @Override
                    public void onBtnClick(int position) {
                        AddProvider(position);
                    }
                });
                otherProvidersListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * pos is a row in providerList. The flag is flipped and the row redrawn before the request
     * starts, so the button changes at once. The previous state decides whether RemoveProviderTask
     * or AddProviderTask sends the change.
     */
    private void AddProvider(int pos){
        if (providerList.get(pos).isMine) {
            providerList.get(pos).isMine = false;
            adapter.notifyDataSetChanged();
            new RemoveProviderTask(getActivity(), AppController.credentials, providerList.get(pos).ID).execute();
        } else {
            providerList.get(pos).isMine = true;
            adapter.notifyDataSetChanged();
            new AddProviderTask(getActivity(), AppController.credentials, providerList.get(pos).ID).execute();
        }
    }
}
