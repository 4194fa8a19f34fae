/*
 * Builds a list of Sosed entries from the shared AppController data, walking it from the last
 * index to the first and putting a shared placeholder wherever an entry is not the current
 * client's or is not visible. onCreateView and the "notifications-event" broadcast receiver both
 * rebuild the displayed list and its backup, then wrap a SosedAdapter in a
 * SlideExpandableListAdapter. Filter widgets in a sliding-up panel write into the activity's
 * filter object, then call RefreshNotifications, which refills the displayed list in place from
 * the backup. The receiver is registered in onAttach and removed in onDetach. UpdateSearch,
 * UpdateDropSearch and ClearDropSearch need the backup and adapter that onCreateView builds.
 */
package si.branevia.infohub.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thomashaertel.widget.MultiSpinner;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import si.branevia.infohub.Activities.SosedMenuActivity;
import si.branevia.infohub.Adapters.SosedAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;
import si.branevia.infohub.R;

/**
 * Shows the current client's visible Sosed entries, newest-indexed first. It filters them through
 * the activity's shared filter state. sosedList is the list the adapter displays;
 * sosedListBackup is the unfiltered copy that every filter starts from.
 */
public class SosedMyListFragment extends Fragment {

    /**
     * Host activity, cast from getActivity() in onCreate and again in onAttach; it owns the shared
     * filter object, navigation and the search bar.
     */
    private SosedMenuActivity context;
    private SlideExpandableListAdapter slideAdapter;
    private ListView listView;
    private SwipeRefreshLayout srl;
    private List<Sosed> sosedList = new ArrayList<>();
    /**
     * Stays null until onCreateView or the receiver finds shared Sosed data.
     */
    private List<Sosed> sosedListBackup;
    private SosedAdapter adapter;
    private FrameLayout progress;
    private ImageView filterImg, closeFilter;
    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;

    private Spinner filter_time, filter_discount, filter_location, filter_expires, filter_per_page, filter_status, filter_category;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    private Button removeFilter;
    private TextView notTypeText;

    private String[] arraySpinner;
    public SlidingUpPanelLayout mLayout;

    /**
     * Read from the "p1" argument, or 0 when there are no arguments; it picks the header text in
     * getNotificationType and the predicate in GetByType.
     */
    private int typeOfNot;
    private Button PnotButton;


    /**
     * One instance fills every slot whose shared entry is skipped, so the displayed list has one
     * element per shared entry.
     */
    private Sosed nullSosed = new Sosed();

    /**
     * The value is stored under "p1" and read back in onCreate; for example newInstance(4) gives
     * the happyHour header text.
     */
    public static SosedMyListFragment newInstance(int p1) {
        SosedMyListFragment fragment = new SosedMyListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", p1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get from arguments
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }
        context = (SosedMenuActivity) getActivity();
        // A retained instance keeps these fields across activity recreation, which is why onAttach
        // reads the activity again and refreshes the adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_sosed_list, container, false);

        listView = (ListView) v.findViewById(R.id.DogodekListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position = index in ListView

                if (AppController.infoHubData.Sosed != null && sosedList != null) {
                    // position indexes sosedList as it is after filtering, so it is not the
                    // index into the shared Sosed list. ID must parse as an int.
                    int PID = Integer.parseInt(sosedList.get(position).ID);
                    context.NavigateToSosedDetails(PID);
                }

            }

        });

        // swipe refresh
        srl = (SwipeRefreshLayout) v.findViewById(R.id.swipeView);

        // Pull-to-refresh fetches nothing; it re-applies the current filter to the backup and
        // stops the refresh indicator.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshNotifications();
            }
        });

        progress = (FrameLayout) v.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) v.findViewById(R.id.notTypeText);
        notTypeText.setText(getNotificationType());

        filterImg = (ImageView) v.findViewById(R.id.filterImg);
        closeFilter = (ImageView) v.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        // The panel asks this helper how far its nested scroll view is from its scroll limit, so
        // it can tell scrolling from dragging the panel.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());
        providersSpinner = (MultiSpinner) v.findViewById(R.id.filter_provider);
        filter_time = (Spinner) v.findViewById(R.id.filter_time);
        filter_discount = (Spinner) v.findViewById(R.id.filter_discount);
        filter_location = (Spinner) v.findViewById(R.id.filter_location);
        filter_expires = (Spinner) v.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner) v.findViewById(R.id.filter_per_page);
        removeFilter = (Button) v.findViewById(R.id.removeFilter);
        filter_status = (Spinner) v.findViewById(R.id.filter_per_pobudestatusF);
        filter_category = (Spinner) v.findViewById(R.id.filter_per_pobudeKatF);

        filterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            }
        });

        closeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            }
        });

        // With touch disabled the panel cannot be dragged; only filterImg, closeFilter and
        // removeFilter change its state.
        mLayout.setTouchEnabled(false);
        if (AppController.infoHubData.Sosed != null) {
            sosedList = new ArrayList<>();
            // Iterating backwards reverses order: shared entries [a, b, c] with b from another
            // client give [c, placeholder, a].
            for (int i = AppController.infoHubData.Sosed.size() - 1; i >= 0; i--) {
                if (AppController.infoHubData.Sosed.get(i).ClientID.equals(AppController.credentials.clientID) && AppController.infoHubData.Sosed.get(i).Visible)
                    sosedList.add(AppController.infoHubData.Sosed.get(i));
                else
                    sosedList.add(nullSosed);
            }

            if (sosedList != null) {
                // init filter backups
                sosedListBackup = new ArrayList<>();
                // The adapter keeps a reference to sosedList, so filters later refill that same
                // list in place from this copy rather than reassigning it.
                sosedListBackup.addAll(sosedList);

                // refresh filter icon
                refreshFilterIcon();

                // Both context arguments are the host activity; the row button callback passes the
                // row position to LikePost.
                adapter = new SosedAdapter(context, sosedList, context, new BtnClickListener() {

                    @Override
                    public void onBtnClick(int position) {
                        LikePost(position);

                    }
                });
                // The wrapper expands and collapses the view with id expandable when the toggle
                // button in the same row is pressed.
                slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                listView.setAdapter(slideAdapter);
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        }
        // Runs even when there was no shared data; its listeners then reach RefreshNotifications,
        // which returns early because adapter is null.
        InitFilters();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the activity's search field and sets its title, so switching back to
        // this fragment restores both.
        context.SetSearchVisible(true);
        ((SosedMenuActivity) getActivity()).ChangeSettingsTitle("Moja sporočila sosed sosedu");

    }

    /**
     * Sets up the filter panel: provider multi-select, status, category and per-page spinners, and
     * the reset button. Every listener stores its choice in context.filter before re-filtering.
     */
    private void InitFilters() {

        providersSpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);

        // The provider spinner is filled only when the provider list exists; restoring
        // selectedProv from the activity filter keeps the choice across fragment recreation.
        if (AppController.providers != null) {
            for (Provider p : AppController.providers) {
                providersSpinnerAdapter.add(p.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            if (context.filter.selectedProv != null) {
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }

        // Android also calls onItemSelected for the spinner's initial selection after layout, so
        // this filter is normally applied once without user input.
        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int
                    position, long id) {
                context.filter.setStatusSelectedS(position);
                RefreshNotifications();

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }

        });

        // Rebuilt on every call: PobudeCategoryList holds the spinner labels, LoadedKategorije the
        // first category for each distinct name, and LoadedKategorije2 every category.
        PobudeCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();
        LoadedKategorije2 = new ArrayList<>();

        PobudeCategoryList.add("Vse kategorije");

        // Removes duplicate names: categories {1,"Park"}, {2,"Cesta"}, {3,"Park"} give labels
        // ["Vse kategorije","Park","Cesta"], LoadedKategorije [1,2] and LoadedKategorije2 [1,2,3].
        count = 0;
        if (AppController.infoHubData.kategorijeSosedSosedu != null && AppController.infoHubData.kategorijeSosedSosedu.size() > 0) {
            for (Kategorija k : AppController.infoHubData.kategorijeSosedSosedu) {


                for (String k2 : PobudeCategoryList) {
                    if (k2.equals(k.Name)) {
                        count++;

                    }
                }
                LoadedKategorije2.add(k);
                if (count == 0) {
                    PobudeCategoryList.add(k.Name);
                    LoadedKategorije.add(k);

                }
                count = 0;
            }
        }
        // The array is sized first so toArray fills it and returns that array.
        arraySpinner = new String[PobudeCategoryList.size()];
        arraySpinner = PobudeCategoryList.toArray(arraySpinner);
        pobudeCategoryAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        filter_category.setAdapter(pobudeCategoryAdapter);


        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int
                    position, long id) {
                // collect the IDs of all categories sharing the selected name
                if (position != 0) {
                    listID = new ArrayList<>();
                    for (Kategorija k2 : LoadedKategorije2) {
                        // position - 1 skips the "Vse kategorije" label; choosing "Park" at
                        // position 1 matches LoadedKategorije[0] and collects IDs 1 and 3.
                        if (k2.Name.equals(LoadedKategorije.get(position - 1).Name)) {

                            listID.add(k2.ID);


                        }
                    }

                    context.filter.setCategorySelected(listID);

                } else {
                    // An empty ID list is what the all-categories choice stores in the filter.
                    listID = new ArrayList<>();
                    context.filter.setCategorySelected(listID);
                }
                RefreshNotifications();

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }

        });


        // The saved position is set before the listener is attached, so the restore itself does
        // not store the position again.
        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> arg0, View arg1, int
                    position, long id) {
                context.filter.setPerPageSelected(position);
                RefreshNotifications();

            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> arg0) {
            }

        });

        // Clearing the shared filter and restoring the backup shows the full list;
        // GetOldNotifications then updates the icon to match.
        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }


    /**
     * Rebuilds the list the same way as onCreateView, but clears the existing sosedList object
     * before refilling it, creates a fresh adapter and stops the refresh indicator.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The context parameter hides the field here, which is why the adapter below is built
            // with SosedMyListFragment.this.context.
            if (AppController.infoHubData.Sosed != null) {
                try {
                    sosedList.clear();
                    for (int i = AppController.infoHubData.Sosed.size() - 1; i >= 0; i--) {

                        if (AppController.infoHubData.Sosed.get(i).ClientID.equals(AppController.credentials.clientID) && AppController.infoHubData.Sosed.get(i).Visible)
                            sosedList.add(AppController.infoHubData.Sosed.get(i));
                        else
                            sosedList.add(nullSosed);
                    }

                    // A new backup taken from the freshly built list replaces the old one, so
                    // later filters start from the new data.
                    sosedListBackup = new ArrayList<>();

                    sosedListBackup.addAll(sosedList);

                    // refresh filter icon
                    refreshFilterIcon();

                    adapter = new SosedAdapter(SosedMyListFragment.this.context, sosedList, SosedMyListFragment.this.context, new BtnClickListener() {

                        @Override
                        public void onBtnClick(int position) {
                            LikePost(position);

                        }
                    });
                    slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                    listView.setAdapter(slideAdapter);
                    adapter.notifyDataSetChanged();

                    progress.setVisibility(View.GONE);
                    srl.setRefreshing(false);
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Returns early when no adapter exists, which happens when onCreateView found no shared Sosed
     * data.
     */
    private void GetOldNotifications() {
        if (adapter == null) {
            return;
        }
        // restore the unfiltered list from the backup
        sosedList.clear();
        sosedList.addAll(sosedListBackup);

        adapter.notifyDataSetChanged();

        // refresh filter icon
        refreshFilterIcon();
    }

    /**
     * Clearing sosedList first does not affect the filter input, because getFilteredSosed reads
     * the separate backup list.
     */
    private void RefreshNotifications() {
        if (sosedList != null && adapter != null) {
            sosedList.clear();
            List<Sosed> filteredList = context.filter.getFilteredSosed(sosedListBackup);
            sosedList.addAll(filteredList);
            adapter.notifyDataSetChanged();
            srl.setRefreshing(false);

            // refresh filter icon
            refreshFilterIcon();
        }
    }


    /**
     * The icon shows filteron or filteroff depending on context.filter.isFilterActive.
     */
    private void refreshFilterIcon() {

        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        } catch (Exception e) {
        }
    }

    /**
     * selected is read by index alongside AppController.providers because the spinner adapter was
     * filled in that same order; it must be at least as long as the provider list.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener =
            new MultiSpinner.MultiSpinnerListener() {
                public void onItemsSelected(boolean[] selected) {

                    List<Provider> parsedProviders = new ArrayList<>();

                    for (int i = 0; i < AppController.providers.size(); i++) {
                        if (selected[i]) {
                            parsedProviders.add(AppController.providers.get(i));
                        }
                    }

                    context.filter.setProviders(parsedProviders, selected);
                    RefreshNotifications();
                }
            };

    /**
     * Values 1 to 4 pick their own strings; 0 (no arguments) and any other value fall back to
     * obvestila.
     */
    private String getNotificationType() {
        String notType;
        switch (typeOfNot) {
            case 1:
                notType = context.getResources().getString(R.string.obvestila);
                break;
            case 2:
                notType = context.getResources().getString(R.string.ponudbe);
                break;
            case 3:
                notType = context.getResources().getString(R.string.karticaZvestobe);
                break;
            case 4:
                notType = context.getResources().getString(R.string.happyHour);
                break;
            default:
                notType = context.getResources().getString(R.string.obvestila);
        }
        return notType;
    }

    /**
     * Only redraws the list through the wrapping adapter.
     */
    private void LikePost(int position) {
        Sosed dg = sosedList.get(position);


        slideAdapter.notifyDataSetChanged();
    }

    /**
     * Works on a copy so notList is not changed; CollectionUtils.filter removes from the copy
     * every element the predicate rejects. A typeOfNot outside 1 to 5 keeps all entries, invisible
     * ones included.
     */
    private List<Notification> GetByType(List<Notification> notList) {
        List<Notification> tempList = new ArrayList<>();
        tempList.addAll(notList);

        switch (typeOfNot) {
            case 1: {
                //obvestila
                CollectionUtils.filter(tempList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return not.TypeOfNotification == 0 && not.Visible;
                    }
                });
            }
            break;
            case 2: {
                //ponudbe
                CollectionUtils.filter(tempList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        // Offers cover four type codes: a visible notification of type 1, 3, 5 or
                        // 6 is kept, and one of type 2 is dropped.
                        return (not.TypeOfNotification == 1 || not.TypeOfNotification == 3 || not.TypeOfNotification == 5 || not.TypeOfNotification == 6) && not.Visible;
                    }
                });
            }
            break;
            case 3: {
                //kartice
                CollectionUtils.filter(tempList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return not.TypeOfNotification == 2 && not.Visible;
                    }
                });
            }
            break;
            case 4: {
                //happy hour
                CollectionUtils.filter(tempList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return not.TypeOfNotification == 4 && not.Visible;
                    }
                });
            }
            break;
            case 5: {
                // system messages
                CollectionUtils.filter(tempList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return not.isSystemMessage && not.Visible;
                    }
                });
            }
            break;
        }

        // descending order
        Collections.sort(tempList, new Comparator<Notification>() {
            @Override
            public int compare(Notification obj1, Notification obj2) {
                return obj2.compareTo(obj1);
            }
        });
        return tempList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver is matched by the action string "notifications-event"; registering here
        // pairs with the unregister in onDetach.
        this.context = (SosedMenuActivity) getActivity();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // register the broadcast receiver
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver, new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        // context here is the field set in onAttach, because onDetach has no parameter of that
        // name.
        super.onDetach();

        // unregister the broadcast receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    // IDs of the selected category
    private List<String> listID = new ArrayList<>();

    /**
     * Scratch counter for InitFilters, reset to zero after each category.
     */
    private int count = 0;
    private List<String> PobudeCategoryList = new ArrayList<>();
    private List<Kategorija> LoadedKategorije = new ArrayList<>();
    private List<Kategorija> LoadedKategorije2 = new ArrayList<>();

    //###--SearchFilter--###
    public void UpdateSearch(final CharSequence s) {

        // reset to the unfiltered list
        ClearDropSearch();
        // The search starts from the full backup, so it drops any drop-down filter. It then
        // removes, in place, entries whose SegmentTitle, Title and Content all lack the query,
        // ignoring case; entries with a null ID are removed too. An empty query leaves the full
        // list.
        if (sosedList != null && s.length() > 0) {

            CollectionUtils.filter(sosedList, new Predicate<Sosed>() {
                @Override
                public boolean evaluate(Sosed not) {
                    if (not.ID != null) {
                        return not.SegmentTitle.toLowerCase().contains(s.toString().toLowerCase()) || not.Title.toLowerCase().contains(s.toString().toLowerCase()) || not.Content.toLowerCase().contains(s.toString().toLowerCase());
                    } else
                        return false;

                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    //###--DropFilter--###
    public void UpdateDropSearch(final Integer selectedPos, int dropNumID, final Integer categoryId) {

        // reset to the unfiltered list
        ClearDropSearch();

        //Status
        if (dropNumID == 0) {


            // selectedPos 0 means all statuses; otherwise selectedPos - 1 is matched as a
            // substring of Status, so selectedPos 3 keeps entries whose Status contains "2".
            if (sosedList != null && selectedPos != 0) {

                CollectionUtils.filter(sosedList, new Predicate<Sosed>() {

                    @Override
                    public boolean evaluate(Sosed not) {
                        if (not.ID != null) {
                            return not.Status.contains(Integer.toString(selectedPos - 1));
                        } else
                            return false;
                    }
                });
                adapter.notifyDataSetChanged();
            }

        }
        //Category
        if (dropNumID == 1) {


            // selectedPos only decides whether to filter; the match compares CategoryID with
            // categoryId as a string. A dropNumID other than 0 or 1 only resets the list.
            if (sosedList != null && selectedPos != 0) {

                CollectionUtils.filter(sosedList, new Predicate<Sosed>() {
                    @Override
                    public boolean evaluate(Sosed not) {


                        if (not.ID != null && not.CategoryID != null) {
                            return not.CategoryID.equals(Integer.toString(categoryId));
                        } else
                            return false;

                    }
                });
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Needs a non-null backup and adapter, which onCreateView creates only when shared Sosed data
     * exists.
     */
    public void ClearDropSearch() {
        sosedList.clear();
        sosedList.addAll(sosedListBackup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives SlidingUpPanelLayout the scroll offset of a NestedScrollView inside the panel; other
     * views report 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if (isSlidingUp) {
                    // Sliding up, the offset is scrollY, which is 0 when the content is at its
                    // top.
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    // Gives the distance left to the bottom: a child ending at 1500 in a 600-high
                    // view scrolled to 900 gives 1500 - (600 + 900) = 0, which means fully
                    // scrolled.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                return 0;
            }
        }

    }

}
