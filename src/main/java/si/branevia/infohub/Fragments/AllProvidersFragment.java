/*
 * Shows every provider from AppController.allProviders, narrowed by a country spinner, a category
 * spinner and a title search, and lets the user subscribe to a provider or unsubscribe from it.
 * onCreateView starts GetAllProvidersTask. The "refresh-myproviders-event" broadcast then copies
 * the shared list into providerList, builds both spinners, binds the list adapter and may
 * preselect the device's country. Spinner picks and "search-provider-event" broadcasts refill
 * providerList from the full shared list, filter it in place and notify the adapter. Both
 * receivers are registered in onAttach and removed in onDetach.
 */
package si.branevia.infohub.Fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import si.branevia.infohub.Adapters.ProvidersAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.AddProviderTask;
import si.branevia.infohub.Tasks.GetAllProvidersTask;
import si.branevia.infohub.Tasks.RemoveProviderTask;

public class AllProvidersFragment extends Fragment {

    private Context ctx;
    /**
     * These are spinner positions, and -1 means nothing has been chosen yet. Because the instance
     * is retained, they survive view rebuilds, so a later refresh can restore the spinners.
     */
    private int selectedCountryIndex=-1, selectedCategoryIndex=-1;

    /**
     * This is the working copy the list shows. Each filter pass first refills it from
     * AppController.allProviders rather than narrowing what is already there.
     */
    private List<Provider> providerList;
    private ListView listView;
    private FrameLayout progress;
    private ProvidersAdapter adapter;

    private Spinner filter_per_country, filter_per_category;
    private ArrayAdapter<String> countryAdapter,categoryAdapter;
    private List<String> countryList,categoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields such as the selected indices and adapters survive configuration changes; only the
        // views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_providers, container, false);

        // The list starts empty for every new view and is filled only by the refresh receiver.
        providerList = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.allProvidersListView);
        progress = (FrameLayout) view.findViewById(R.id.providersProgress);

        filter_per_country = (Spinner) view.findViewById(R.id.filter_per_country);
        filter_per_category = (Spinner) view.findViewById(R.id.filter_per_category);

        // ctx is the hosting activity, used for dialogs, tasks, string resources and spinner
        // adapters.
        ctx = getActivity();

        // The list stays empty and the progress overlay stays visible until a refresh broadcast
        // arrives while AppController.allProviders is set.
        new GetAllProvidersTask(ctx).execute();

        return view;
    }

    /**
     * Every term filters the full set, so a shortened or changed term widens the results again. A
     * null term, or a call before the first refresh has created the adapter, does nothing.
     */
    public void UpdateSearch(final CharSequence s) {
        if (providerList != null && s != null && adapter != null) {
            if (s.length() > 0) {
                providerList.clear();
                providerList.addAll(AppController.allProviders);
                CollectionUtils.filter(providerList, new Predicate<Provider>() {
                    @Override
                    public boolean evaluate(Provider b) {
                        // The match is a case-insensitive substring test, so the term "lju" keeps
                        // a provider titled "Ljubljana".
                        return b.Title.toLowerCase().contains(s.toString().toLowerCase());
                    }
                });
            } else {
                providerList.clear();
                providerList.addAll(AppController.allProviders);
            }

            // Country narrowing is applied on top of the title match. When selectedCountryIndex is
            // still -1, countryList.get(-1) throws on the first provider and the empty catch
            // leaves the list without a country filter.
            try{
                CollectionUtils.filter(providerList, new Predicate<Provider>() {
                    @Override
                    public boolean evaluate(Provider b) {
                        return b.Country.equals(countryList.get(selectedCountryIndex));
                    }
                });
            }
            catch(Exception ex){}

            adapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null, which UpdateSearch ignores.
            CharSequence s = intent.getCharSequenceExtra("searchTerm");
            UpdateSearch(s);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Before the first refresh the adapter is null, and the empty catch swallows the resulting
        // exception.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // If the shared list is still null, the broadcast changes nothing and the progress
            // overlay stays up.
            if (AppController.allProviders != null) {
                if (providerList == null)
                    providerList = new ArrayList<>();
                // The spinners are built from the unfiltered list, so every country and category
                // present appears as an option.
                providerList.addAll(AppController.allProviders);
                initCategorySpinner();
                initCountrySpinner();

            // The first refresh of each view binds the adapter and hides the progress overlay; a
            // retained instance's adapter belongs to the view before the rotation.
            if (adapter == null || listView.getAdapter() == null) {
                adapter = new ProvidersAdapter(context, providerList, 2, new BtnClickListener() {
                    @Override
                    public void onBtnClick(int position) {
                        // The adapter's row position is used directly as an index into
                        // providerList.
                        AddProvider(position);
                    }
                });
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            } else
                adapter.notifyDataSetChanged();


            //provider list filteriram po državi avtomatsko glede na language settings
            if (selectedCountryIndex == -1) {
                try {
                    // The device locale's country is named in English, for example "Slovenia" for
                    // sl_SI, and is compared with the providers' Country strings. Only an exact
                    // match in countryList applies the filter.
                    Locale current = context.getResources().getConfiguration().locale;
                    String userCountry = current.getDisplayCountry(Locale.ENGLISH);
                    if (userCountry != null && countryList.contains(userCountry)) {
                        providerList.clear();
                        providerList.addAll(AppController.allProviders);
                        final String theCountry = userCountry;
                        CollectionUtils.filter(providerList, new Predicate<Provider>() {
                            @Override
                            public boolean evaluate(Provider b) {
                                return b.Country.equals(theCountry);
                            }
                        });
                        // The spinner position and selectedCountryIndex are set to the same value,
                        // so later refreshes take the else branch and filterProviders looks up the
                        // same country.
                        filter_per_country.setSelection(countryList.indexOf(userCountry));
                        selectedCountryIndex = countryList.indexOf(userCountry);
                        // A fresh adapter is bound around the filtered list, replacing the one
                        // bound just above.
                        adapter = new ProvidersAdapter(context, providerList, 2, new BtnClickListener() {
                            @Override
                            public void onBtnClick(int position) {
                                AddProvider(position);
                            }
                        });
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                }
            }
            else {
                // initCountrySpinner has just set a new adapter, which returns the spinner to its
                // first item, so the saved positions are put back. The index names the same
                // country only while the sorted set of countries is unchanged.
                providerList.clear();
                providerList.addAll(AppController.allProviders);
                filter_per_country.setSelection(selectedCountryIndex);
                if (selectedCategoryIndex > 0)
                    filter_per_category.setSelection(selectedCategoryIndex);
                adapter.notifyDataSetChanged();
            }
        }}
    };

    private void AddProvider(int index) {
        // Unsubscribing needs confirmation in a dialog; subscribing in the else branch starts at
        // once.
        if (providerList.get(index).isMine) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage("Ali se res želite odjaviti od te občine?");
            builder.setCancelable(true);
            builder.setNegativeButton("NE", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton("DA", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The index is looked up in providerList when the positive button is pressed,
                    // against the list as it is at that moment.
                    new RemoveProviderTask(ctx, AppController.credentials, providerList.get(index).ID).execute();
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else
        {
            new AddProviderTask(getActivity(), AppController.credentials, providerList.get(index).ID).execute();
        }

        // This runs straight after the dialog is shown or the task is started, not after either
        // finishes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Entry 0 is the R.string.vse item, which means no category filter, so every check tests for
     * an index above 0. Categories keep the order of their first appearance. The list is built
     * once per view.
     */
    private void initCategorySpinner(){
        // The list is rebuilt when none exists yet or when a new view's spinner has no adapter, so
        // a retained list is reused on later refreshes of the same view.
        if(categoryList==null || filter_per_category.getAdapter()==null) {
            categoryList = new ArrayList<>();

            categoryList.add(ctx.getResources().getString(R.string.vse));
            for (Provider p : providerList) {
                if (!categoryList.contains(p.Category(ctx)))
                    categoryList.add(p.Category(ctx));
            }

            String[] items = categoryList.toArray(new String[categoryList.size()]);
            categoryAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_category.setAdapter(categoryAdapter);
        }
        // The listener is set again on every refresh, but it always does the same thing: store the
        // position and refilter.
        filter_per_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCategoryIndex=position;
                filterProviders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void filterProviders(){
        providerList.clear();
        providerList.addAll(AppController.allProviders);
        // With categories ["vse", "A", "B"] and index 2, only providers in category "B" and in the
        // selected country are kept.
        if(selectedCategoryIndex>0){
            CollectionUtils.filter(providerList, new Predicate<Provider>() {
                @Override
                public boolean evaluate(Provider b) {
                    // Both spinner values must match; the category value comes from
                    // categoryAdapter, so it uses the same ctx-dependent Category names the
                    // spinner was built from.
                    return b.Category(ctx).equals(categoryAdapter.getItem(selectedCategoryIndex)) && b.Country.equals(countryAdapter.getItem(selectedCountryIndex));
                }
            });
        }
        else{
            CollectionUtils.filter(providerList, new Predicate<Provider>() {
                @Override
                public boolean evaluate(Provider b) {
                    // With category index 0, only the country narrows the list.
                    return b.Country.equals(countryAdapter.getItem(selectedCountryIndex));
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    private void initCountrySpinner(){
        // Unlike the category list, the country list is rebuilt on every refresh.
        countryList = new ArrayList<>();

        for(Provider p:providerList){
            if(!countryList.contains(p.Country))
                countryList.add(p.Country);
        }
        // Country names are sorted in natural String order, which is case-sensitive, so spinner
        // positions follow that order.
        Collections.sort(countryList);

        String [] items = countryList.toArray(new String[countryList.size()]);
        countryAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a new adapter resets the spinner's selection, which is why the refresh receiver
        // restores selectedCountryIndex afterwards.
        filter_per_country.setAdapter(countryAdapter);

        filter_per_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedCountryIndex=position;
                filterProviders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receivers live from attach to detach. A retained fragment is detached and reattached
        // across a rotation, so they are registered again against the new context.
        LocalBroadcastManager.getInstance(context).registerReceiver(mRefreshReceiver, new IntentFilter("refresh-myproviders-event"));

        LocalBroadcastManager.getInstance(context).registerReceiver(mSearchReceiver, new IntentFilter("search-provider-event"));

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both receivers are removed here, so broadcasts sent while the fragment is detached reach
        // neither.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchReceiver);

    }
}
