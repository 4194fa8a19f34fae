/*
 * Shows the providers held in AppController.providers as a list that can be narrowed by a country
 * spinner, a category spinner and a search term that arrives by local broadcast.
 * providerListBackup keeps the unfiltered set. providerList is the list the adapter shows. Each
 * filter path clears providerList, refills it from a full source, narrows it in place with
 * CollectionUtils.filter, then calls notifyDataSetChanged. The chosen spinner positions are kept
 * in fields, so later filters and refreshes can reuse them. Tapping a row opens
 * ProviderDetailsActivity for that provider's ID, and a row button asks for confirmation before
 * starting RemoveProviderTask.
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
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import si.branevia.infohub.Activities.ProviderDetailsActivity;
import si.branevia.infohub.Adapters.ProvidersAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.RemoveProviderTask;

public class MyProvidersFragment extends Fragment {


    private ProvidersAdapter adapter;
    /**
     * Passed to ProvidersAdapter when it is built and afterwards only changed in place (clear,
     * addAll, filter), so the displayed rows follow its contents.
     */
    private List<Provider> providerList;
    /**
     * Unfiltered copy that every filter starts from; the refresh receiver replaces it with a fresh
     * copy of AppController.providers.
     */
    private List<Provider> providerListBackup;
    private ListView listView;
    /**
     * Assigned after the adapter is built; the row button's dialog reads it only when clicked, by
     * which point it is set.
     */
    private Context ctx;
    private Spinner filter_per_country, filter_per_category;
    private List<String> countryList;
    private List<String> categoryList;
    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<String> categoryAdapter;
    /**
     * -1 means no country has been chosen yet; initCountrySpinner uses that to decide whether to
     * try the device locale.
     */
    private int selectedCountryIndex = -1;
    /**
     * -1 or 0 both mean no category restriction, since entry 0 of the category spinner is the
     * "all" label.
     */
    private int selectedCategoryIndex = -1;

    public MyProvidersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the selected indices keep their values
        // while onCreateView runs again.
        this.setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_providers, container, false);

        providerListBackup = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.myPovidersListView);
        filter_per_country = (Spinner) view.findViewById(R.id.filter_per_country);
        filter_per_category = (Spinner) view.findViewById(R.id.filter_per_category);

        // When providers are not loaded, no list, adapter or spinners are set up; UpdateSearch and
        // the refresh receiver check for null and do nothing.
        if (AppController.providers != null) {
            providerList = new ArrayList<>();
            providerList.addAll(AppController.providers);
            providerListBackup.addAll(AppController.providers);
            adapter = new ProvidersAdapter(getActivity(), providerList, 1, new BtnClickListener() {
                @Override
                public void onBtnClick(final int position) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("Ali se res želite odjaviti od te občine?");
                    builder.setCancelable(true);

                    builder.setNegativeButton("NE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    // The position was captured from the row click, so it indexes providerList as
                    // currently filtered.
                    builder.setPositiveButton("DA", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            RemoveProvider(position);
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent detailIntent = new Intent(getActivity(), ProviderDetailsActivity.class);

                    Bundle extras = new Bundle();
                    // position indexes the filtered providerList, so the ID sent is the one of the
                    // row actually shown.
                    extras.putInt("providerID", providerList.get(position).ID);

                    detailIntent.putExtras(extras);
                    startActivity(detailIntent);
                }
            });
        }

        ctx = getActivity();

        // The country spinner is set up first because the category spinner's listener runs
        // filterProviders, which reads countryAdapter.
        if (providerList != null) {
            initCountrySpinner();
            initCategorySpinner();
        }

        return view;
    }

    /**
     * Starts the removal task with the stored credentials and the ID at that position;
     * providerList itself is not changed here.
     */
    private void RemoveProvider(int position) {
        RemoveProviderTask removeProvider = new RemoveProviderTask(getActivity(), AppController.credentials, providerList.get(position).ID);
        removeProvider.execute();
        this.adapter.notifyDataSetChanged();
    }

    private void initCategorySpinner() {
        // Built once per view. Entry 0 is the "all" label, followed by each distinct category in
        // first-seen order.
        if (categoryList == null || filter_per_category.getAdapter() == null) {
            categoryList = new ArrayList<>();
            categoryList.add(ctx.getResources().getString(R.string.vse));
            for (Provider provider : providerList) {
                // contains keeps the list free of duplicates, so each category label appears once.
                if (!categoryList.contains(provider.Segment.Category(ctx)))
                    categoryList.add(provider.Segment.Category(ctx));
            }

            String[] arr = categoryList.toArray(new String[categoryList.size()]);


            categoryAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, arr);
            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_category.setAdapter(categoryAdapter);
        }

        // The listener is attached on every call, including when the adapter was kept; the spinner
        // reports its initial selection through it once laid out, which runs filterProviders.
        filter_per_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCategoryIndex = position;
                filterProviders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebuilds from the backup and then applies the spinner filters. If the category position is
     * above 0, it keeps providers matching both that category and the selected country. Otherwise
     * it keeps only the selected country. Example: category position 0 with country position 2
     * keeps every provider whose Country equals countryAdapter item 2. Any search term applied
     * earlier is not reapplied here.
     */
    private void filterProviders() {

        providerList.clear();
        providerList.addAll(providerListBackup);

        if (selectedCategoryIndex > 0) {

            CollectionUtils.filter(providerList, new Predicate<Provider>() {
                @Override
                public boolean evaluate(Provider provider) {
                    return provider.Segment.Category(ctx).equals(categoryAdapter.getItem(selectedCategoryIndex))
                            && provider.Segment.Country.equals(countryAdapter.getItem(selectedCountryIndex));
                }
            });
        } else {
            CollectionUtils.filter(providerList, new Predicate<Provider>() {
                @Override
                public boolean evaluate(Provider provider) {
                    return provider.Segment.Country.equals(countryAdapter.getItem(selectedCountryIndex));
                }
            });
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Countries are distinct and sorted alphabetically, with no "all" entry. Positions in
     * countryList and countryAdapter match, because the adapter's array is copied from the sorted
     * list.
     */
    private void initCountrySpinner() {
        countryList = new ArrayList<>();
        for (Provider provider : providerList) {
            if (!countryList.contains(provider.Segment.Country))
                countryList.add(provider.Segment.Country);
        }
        Collections.sort(countryList);
        String[] arr = countryList.toArray(new String[countryList.size()]);

        countryAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, arr);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_per_country.setAdapter(countryAdapter);
        filter_per_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountryIndex = position;
                filterProviders();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs only before any country has been chosen; a retained instance keeps its earlier
        // index when the view is recreated.
        if (selectedCountryIndex == -1) {
            try {
                // getDisplayCountry(Locale.ENGLISH) gives the English country name of the device
                // locale, for example "Germany" for de_DE. It matches only if the providers'
                // Country strings use the same English names.
                String countryCode = ctx.getResources().getConfiguration().locale.getDisplayCountry(Locale.ENGLISH);
                if (countryCode != null) {
                    if (countryList.contains(countryCode)) {
                        // Selecting it in the spinner also leads its listener to run
                        // filterProviders with this index.
                        filter_per_country.setSelection(countryList.indexOf(countryCode));
                        selectedCountryIndex = countryList.indexOf(countryCode);
                    } else {
                        CollectionUtils.filter(providerList, new Predicate<Provider>() {
                            @Override
                            public boolean evaluate(Provider provider) {
                                return provider.Segment.Country.equals(countryList.get(selectedCountryIndex));
                            }
                        });

                        filter_per_country.setSelection(selectedCountryIndex);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles "refresh-adapter-event". It replaces the backup with a fresh copy of
     * AppController.providers, reloads providerList, and reapplies only the country filter. The
     * category choice and search term are not reapplied. The adapter check skips refreshes
     * arriving before the list was built.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                providerListBackup = new ArrayList<>();
                providerListBackup.addAll(AppController.providers);
                providerList.clear();
                providerList.addAll(AppController.providers);
                try {
                    CollectionUtils.filter(providerList, new Predicate<Provider>() {
                        @Override
                        public boolean evaluate(Provider provider) {
                            return provider.Segment.Country.equals(countryList.get(selectedCountryIndex));
                        }
                    });
                } catch (Exception ignored) {
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Forwards the "searchTerm" extra; when it is absent, the term is null and UpdateSearch
     * changes nothing.
     */
    private BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CharSequence cs = intent.getCharSequenceExtra("searchTerm");

            UpdateSearch(cs);
        }
    };

    /**
     * Matches the term case-insensitively anywhere in Title, then narrows the result to the
     * selected country. Example: term "AB" keeps a provider titled "Cabin" if its Country equals
     * the selected country. The category choice is not applied here.
     */
    public void UpdateSearch(final CharSequence s) {
        if (providerList != null && s != null) {

            if (s.length() > 0) {
                // search always starts from the full list so a shortened term widens the results again
                providerList.clear();
                providerList.addAll(providerListBackup);
                CollectionUtils.filter(providerList, new Predicate<Provider>() {
                    @Override
                    public boolean evaluate(Provider provider) {
                        return provider.Title.toLowerCase().contains(s.toString().toLowerCase());
                    }
                });
            } else {
                // An empty term restores the full backup before the country filter runs.
                providerList.clear();
                providerList.addAll(providerListBackup);
            }

            try {
                CollectionUtils.filter(providerList, new Predicate<Provider>() {
                    @Override
                    public boolean evaluate(Provider provider) {
                        return provider.Segment.Country.equals(countryList.get(selectedCountryIndex));
                    }
                });
            } catch (Exception ignored) {
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Receivers are registered when attached, so broadcasts with these two action names reach
        // the fragment even while its view is being rebuilt; senders must use exactly these
        // strings.
        LocalBroadcastManager.getInstance(context).registerReceiver(mRefreshReceiver, new IntentFilter("refresh-adapter-event"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mSearchReceiver, new IntentFilter("search-provider-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters both receivers registered in onAttach, so broadcasts stop reaching the
        // fragment once it is detached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchReceiver);
    }
}
