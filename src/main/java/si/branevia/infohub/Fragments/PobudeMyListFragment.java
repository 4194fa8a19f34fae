/*
 * Shows, in a swipe-to-refresh list, the current client's visible entries from
 * AppController.infoHubData.Pobude, with a sliding filter panel and with text and drop-down
 * search. The list is built in onCreateView and rebuilt whenever a local "notifications-event"
 * broadcast arrives. Each build fills pobudeList and also copies it into the snapshot
 * pobudeListBackup. Every filter or search starts again from that snapshot. Panel spinners store
 * their choice in the activity's shared filter object, and RefreshNotifications then refills
 * pobudeList from filter.getFilteredPobude. UpdateSearch and UpdateDropSearch, called from
 * outside, restore the snapshot and then remove non-matching entries in place.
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

import si.branevia.infohub.Activities.PobudeMenuActivity;
import si.branevia.infohub.Adapters.PobudeAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class PobudeMyListFragment extends Fragment {

    private ListView listView;
    private SwipeRefreshLayout srl;
    private List<Pobuda> pobudeList;
    /**
     * Unfiltered copy of the last build; every filter, search and reset refills pobudeList from
     * it, so it is replaced only when the list itself is rebuilt.
     */
    private List<Pobuda> pobudeListBackup;
    /**
     * IDs of every category whose name matches the chosen category spinner entry; handed to
     * context.filter.setCategorySelected.
     */
    private List<String> listID = new ArrayList<>();
    private SlideExpandableListAdapter slideAdapter;
    private int typeOfNot;
    /**
     * Scratch counter used in InitFilters to detect a category name already in the spinner; reset
     * to 0 after each category.
     */
    private int count = 0;
    private FrameLayout progress;
    private Button PnotButton;
    /**
     * Category spinner labels: a fixed first entry meaning no category filter, then one label per
     * distinct category name.
     */
    private List<String> PobudeCategoryList = new ArrayList<String>();
    /**
     * One category per distinct name, in spinner order, so spinner position i maps to index i - 1
     * here.
     */
    private List<Kategorija> LoadedKategorije = new ArrayList<Kategorija>();
    /**
     * Every loaded category, duplicates by name included, so a chosen name can collect all
     * matching IDs.
     */
    private List<Kategorija> LoadedKategorije2 = new ArrayList<Kategorija>();
    private String[] arraySpinner;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    private PobudeAdapter adapter;
    public SlidingUpPanelLayout mLayout;
    private PobudeMenuActivity context;
    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;
    private Spinner filter_expires;
    private Spinner filter_status, filter_category;
    private Spinner  filter_time, filter_discount, filter_location, filter_per_page;
    private Button removeFilter;
    private ImageView filterImg, closeFilter;
    /**
     * A single shared placeholder instance, added to pobudeList once for each global entry that is
     * hidden or belongs to another client.
     */
    private Pobuda nullPobuda = new Pobuda();

    private TextView notTypeText;

    /**
     * Stores para under "p1"; onCreate reads it into typeOfNot, which picks the heading text shown
     * by getNotificationType.
     */
    public static PobudeMyListFragment newInstance(int para) {
        PobudeMyListFragment fragment = new PobudeMyListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", para);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments typeOfNot stays 0, so getNotificationType falls to its default
            // heading.
            typeOfNot = getArguments().getInt("p1");
        }

        // retain this fragment
        context = (PobudeMenuActivity) getActivity();
        // The fragment and its fields survive configuration changes. context is taken again in
        // onAttach, so after a rotation it is the new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_pobude_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.pobudeListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both lists are checked because pobudeList stays null until the global data has
                // been loaded at least once.
                if ((AppController.infoHubData.Pobude != null) && (pobudeList != null)){
                    context.NavigateToPobudaDetails(Integer.parseInt(pobudeList.get(position).ID), 2);
                }
            }
        });

        srl =  (SwipeRefreshLayout) rootView.findViewById(R.id.swipeView);
        srl.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        RefreshNotifications();
                    }
                }
        );

        progress = (FrameLayout) rootView.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) rootView.findViewById(R.id.notTypeText);
        notTypeText.setText(getNotificationType());

        filterImg = (ImageView) rootView.findViewById(R.id.filterImg);
        closeFilter = (ImageView) rootView.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // Lets the sliding panel work out the scroll position of a NestedScrollView inside it; see
        // NestedScrollableViewHelper.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());
        providersSpinner = (MultiSpinner) rootView.findViewById(R.id.filter_provider);
        filter_time = (Spinner) rootView.findViewById(R.id.filter_time);
        filter_discount = (Spinner) rootView.findViewById(R.id.filter_discount);
        filter_location = (Spinner) rootView.findViewById(R.id.filter_location);
        filter_expires = (Spinner) rootView.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner) rootView.findViewById(R.id.filter_per_page);
        removeFilter = (Button) rootView.findViewById(R.id.removeFilter);
        filter_status = (Spinner) rootView.findViewById(R.id.filter_per_pobudestatusF);
        filter_category = (Spinner) rootView.findViewById(R.id.filter_per_pobudeKatF);
        filterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        closeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // With touch disabled the panel can't be dragged; it opens and closes only through
        // filterImg, closeFilter and removeFilter.
        mLayout.setTouchEnabled(false);

        if (AppController.infoHubData.Pobude != null)
        {
            pobudeList = new ArrayList<>();

            // Walks the global list from the end, so the newest-appended entries come first. Each
            // global entry adds exactly one element, either itself or the placeholder, so
            // pobudeList.size() equals Pobude.size().
            for (int i = AppController.infoHubData.Pobude.size() - 1; i >= 0; i--) {
                if (AppController.infoHubData.Pobude.get(i).ClientID.equals(AppController.credentials.clientID) && AppController.infoHubData.Pobude.get(i).Visible) {
                    pobudeList.add(AppController.infoHubData.Pobude.get(i));
                }
                else {
                    pobudeList.add(nullPobuda);
                }
            }

            if (pobudeList != null){
                pobudeListBackup = new ArrayList<>();
                // The snapshot is taken before any filter is applied, so it always holds the full
                // client list for later filters to start from.
                pobudeListBackup.addAll(pobudeList);

                refreshFilterIcon();
                adapter = new PobudeAdapter(context, pobudeList, context, new BtnClickListener() {
                    @Override
                    public void onBtnClick(int position) {
                        LikePost(position);
                    }
                });
                slideAdapter = new SlideExpandableListAdapter(adapter,
                        R.id.expandable_toggle_button,
                        R.id.expandable
                );
                listView.setAdapter(slideAdapter);
                adapter.notifyDataSetChanged();
                // The progress overlay is hidden only after a list has been built, here or in the
                // broadcast receiver; if no data is loaded yet it stays visible.
                progress.setVisibility(View.GONE);
            }
        }

        // Runs even when no list was built; the spinner listeners then call RefreshNotifications,
        // which does nothing while pobudeList is null.
        InitFilters();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns to the foreground it makes the activity's search box
        // visible again and resets the activity title.
        context.SetSearchVisible(true);
        ((PobudeMenuActivity)getActivity()).ChangeSettingsTitle("Moje pobude");

    }

    private void InitFilters(){
        providersSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        if (AppController.providers != null){
            // Provider titles are added in AppController.providers order, so the boolean array
            // returned by the multi-spinner lines up with that list by index.
            for (Provider p : AppController.providers) {
                providersSpinnerAdapter.add(p.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            // Restores the provider choice kept in the activity's filter, so a rebuilt view shows
            // the previous selection.
            if (context.filter.selectedProv != null){
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }

        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position itself is stored; context.filter decides what each position
                // means.
                context.filter.setStatusSelected(position);
                RefreshNotifications();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Rebuilt from scratch on every call, so a view recreated for the retained fragment does
        // not append the categories a second time.
        PobudeCategoryList = new ArrayList<String>();
        LoadedKategorije = new ArrayList<Kategorija>();
        LoadedKategorije2 = new ArrayList<Kategorija>();
        PobudeCategoryList.add("Vse kategorije");
        count = 0;
        if (AppController.infoHubData.kategorijePobud != null && AppController.infoHubData.kategorijePobud.size() > 0)
        {
            for (Kategorija k : AppController.infoHubData.kategorijePobud) {
                // Counts how often this name is already a label. Example: categories A(id 1), B(id
                // 2), A(id 3) give labels [first, A, B], LoadedKategorije [A(1), B(2)] and
                // LoadedKategorije2 with all three. A name equal to the fixed first label is also
                // treated as a duplicate.
                for (String s : PobudeCategoryList){
                    if (s.equals(k.Name))
                        count++;
                }
                LoadedKategorije2.add(k);
                if (count == 0) {
                    PobudeCategoryList.add(k.Name);
                    LoadedKategorije.add(k);
                }
                count = 0;
            }
        }
        // The adapter is given a fixed array copy, so later changes to PobudeCategoryList don't
        // reach the spinner.
        arraySpinner = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);
        pobudeCategoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);
        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the fixed first label; an empty ID list is passed as the
                // no-category choice.
                if (i == 0) {
                    listID = new ArrayList<String>();
                    context.filter.setCategorySelected(listID);
                } else {
                    listID = new ArrayList<String>();
                    for (Kategorija k2 : LoadedKategorije2) {
                        // Matches by name, not ID, so in the example above choosing A at position
                        // 1 yields listID [1, 3].
                        if (k2.Name.equals(LoadedKategorije.get(i - 1).Name)) {
                            listID.add(k2.ID);
                        }
                    }
                    context.filter.setCategorySelected(listID);
                }
                RefreshNotifications();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Restores the stored page-size position before the listener is attached.
        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setPerPageSelected(position);
                RefreshNotifications();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Clears the shared filter state, then shows the snapshot directly instead of
                // running it through getFilteredPobude.
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }

    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {
            List<Provider> selectedProv = new ArrayList<>();
            // Iterates over the provider list size, so selected must be at least that long; it is
            // built from the adapter filled in the same order in InitFilters.
            for (int i = 0; i < AppController.providers.size(); i++) {
                if (selected[i]) {
                    selectedProv.add(AppController.providers.get(i));
                }
            }
            context.filter.setProviders(selectedProv, selected);
            RefreshNotifications();
        }
    };

    //metoda ki ob izklopu filtra prikaze stare obvestila
    private void GetOldNotifications(){
        // pobudeList is null until the first build, and then adapter and snapshot are unset too.
        if (pobudeList == null) return;
        pobudeList.clear();
        pobudeList.addAll(pobudeListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    private void RefreshNotifications() {
        if (pobudeList != null) {
            pobudeList.clear();
            // pobudeList is refilled in place instead of being replaced, so the list object given
            // to PobudeAdapter stays the same and notifyDataSetChanged shows the new contents.
            pobudeList.addAll(context.filter.getFilteredPobude(pobudeListBackup));
            adapter.notifyDataSetChanged();
            // Ends the pull-to-refresh spinner, since a swipe only refilters the snapshot and
            // finishes at once.
            srl.setRefreshing(false);
            refreshFilterIcon();
        }
    }

    private void refreshFilterIcon(){
        // Any exception is ignored, so a failed icon update never interrupts the list update that
        // called it.
        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        }
        catch (Exception ex) {}
    }

    private String getNotificationType() {
        // Values 1 and 5 and any other value share one heading string; 2, 3 and 4 each have their
        // own.
        switch (typeOfNot) {
            case 1:
                return context.getResources().getString(R.string.obvestila);
            case 2:
                return context.getResources().getString(R.string.ponudbe);
            case 3:
                return context.getResources().getString(R.string.karticaZvestobe);
            case 4:
                return context.getResources().getString(R.string.happyHour);
            case 5:
                return context.getResources().getString(R.string.obvestila);
            default:
                return context.getResources().getString(R.string.obvestila);
        }
    }

    private void LikePost(int position) {
        Pobuda p = pobudeList.get(position);
        slideAdapter.notifyDataSetChanged();
    }


    private List<Notification> GetByType(List<Notification> notList) {
        List<Notification> output = new ArrayList<>();
        output.addAll(notList);

        switch (typeOfNot){
            case 1:
                CollectionUtils.filter(output, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification object) {
                        return object.TypeOfNotification == 0 && object.Visible;
                    }
                });
                break;
            case 2:
                CollectionUtils.filter(output, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification object) {
                        return ((object.TypeOfNotification == 1 || object.TypeOfNotification == 3 || object.TypeOfNotification == 5 || object.TypeOfNotification == 6) && object.Visible);
                    }
                });
                break;
            case 3:
                CollectionUtils.filter(output, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification object) {
                        return object.TypeOfNotification == 2 && object.Visible;
                    }
                });
                break;
            case 4:
                CollectionUtils.filter(output, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification object) {
                        return object.TypeOfNotification == 4 && object.Visible;
                    }
                });
                break;
            case 5:
                CollectionUtils.filter(output, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification object) {
                        return object.isSystemMessage && object.Visible;
                    }
                });
                break;
            default:
                break;
        }
        Collections.sort(output, new Comparator<Notification>() {
            @Override
            public int compare(Notification lhs, Notification rhs) {
                return rhs.compareTo(lhs);
            }
        });
        return output;
    }

    @Override
    public void onAttach(final Context context) {
        // Runs again after every configuration change of the retained fragment, so the receiver is
        // registered for each new attach and removed in onDetach.
        super.onAttach(context);
        this.context = (PobudeMenuActivity) getActivity();
        // The adapter survives from the previous view, so it is told to redraw for the new
        // activity.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Registration uses the Context parameter, while onDetach unregisters through the stored
        // activity; both refer to the same host.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver, new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the activity stored in onAttach, not a parameter, because onDetach receives none.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(mPobudeReceiver);
    }

    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if (isSlidingUp) {
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    // Distance from the visible bottom edge to the child's bottom. Example: child
                    // bottom 1500, view height 800, scrollY 300 gives 1500 - (800 + 300) = 400
                    // pixels left.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                // Any other scrollable view reports 0, as if it were at its edge.
                return 0;
            }
        }
    }

    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the list the same way as onCreateView whenever the global data announces a
            // change.
            if (AppController.infoHubData.Pobude != null) {
                // Any failure during the rebuild is swallowed; the list shown before the broadcast
                // then stays on screen.
                try {
                    pobudeList = new ArrayList<>();
                    for (int i = AppController.infoHubData.Pobude.size() - 1; i >= 0; i--) {
                        if (AppController.infoHubData.Pobude.get(i).ClientID.equals(AppController.credentials.clientID) && AppController.infoHubData.Pobude.get(i).Visible) {
                            pobudeList.add(AppController.infoHubData.Pobude.get(i));
                        }
                        else {
                            pobudeList.add(nullPobuda);
                        }
                    }

                    // The snapshot is replaced here, so any filter or search that was active is
                    // dropped until the user applies it again.
                    pobudeListBackup = new ArrayList<>();
                    pobudeListBackup.addAll(pobudeList);

                    refreshFilterIcon();
                    // The receiver's context parameter hides the field, so the qualified name is
                    // needed to reach the activity.
                    adapter = new PobudeAdapter(PobudeMyListFragment.this.context, pobudeList, PobudeMyListFragment.this.context, new BtnClickListener() {
                        @Override
                        public void onBtnClick(int position) {
                            LikePost(position);
                        }
                    });
                    slideAdapter = new SlideExpandableListAdapter(adapter,
                            R.id.expandable_toggle_button,
                            R.id.expandable
                    );
                    listView.setAdapter(slideAdapter);
                    adapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    srl.setRefreshing(false);
                } catch (Exception ex) {}
            }
        }
    };

    public void UpdateSearch(final CharSequence s){
        ClearDropSearch();
        // Starts from the full snapshot; an empty query just leaves that full list shown.
        // CollectionUtils.filter removes in place every element the predicate rejects.
        if (pobudeList != null && s.length() > 0) {
            CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                @Override
                public boolean evaluate(Pobuda object) {
                    // Case-insensitive substring match on segment title, title or content; an
                    // entry with a null ID is always dropped.
                    return ((object.ID != null) && (object.SegmentTitle.toLowerCase().contains(s.toString().toLowerCase()) || object.Title.toLowerCase().contains(s.toString().toLowerCase()) || object.Content.toLowerCase().contains(s.toString().toLowerCase())));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }
    public void UpdateDropSearch(final Integer selection, int mode, final Integer value){
        // Restores the snapshot first, so a drop-down choice replaces the previous search instead
        // of narrowing it.
        ClearDropSearch();
        switch (mode)
        {
            case 0:
                if (pobudeList != null && selection != 0) {
                    CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                        @Override
                        public boolean evaluate(Pobuda object) {
                            // Selection is shifted down by one before the substring test, so
                            // selection 1 keeps entries whose Status contains "0"; selection 0
                            // means no status filter.
                            return ((object.ID != null) && (object.Status.contains(Integer.toString(selection - 1))));
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (pobudeList != null && selection != 0) {
                    CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                        @Override
                        public boolean evaluate(Pobuda object) {
                            // Matches on value, not selection; selection 0 still skips filtering
                            // so the full list stays.
                            return ((object.ID != null) && (object.CategoryID != null) && (object.CategoryID.equals(Integer.toString(value))));
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (pobudeList != null && selection != 0) {
                    CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                        @Override
                        public boolean evaluate(Pobuda object) {
                            // Same as the category case, but on SegmentID; any mode other than 0,
                            // 1 or 2 just leaves the restored full list.
                            return ((object.ID != null) && (object.SegmentID != null) && object.SegmentID.equals(Integer.toString(value)));
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
    public void ClearDropSearch(){
        // Without a built list there is no snapshot or adapter to restore from.
        if (pobudeList == null) return;
        pobudeList.clear();
        pobudeList.addAll(pobudeListBackup);
        adapter.notifyDataSetChanged();
    }
}
