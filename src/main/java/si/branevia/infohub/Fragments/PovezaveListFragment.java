/*
 * Shows Povezave entries copied from AppController.infoHubData, loaded once when the view is
 * created and again whenever a local "notifications-event" broadcast arrives. Both load paths
 * build the same adapter chain, a PovezaveAdapter wrapped by a SlideExpandableListAdapter. The
 * provider multi-select, the remove-filter button and swipe refresh pass the backup through the
 * activity's shared filter object (context.filter). UpdateSearch narrows the list by text matched
 * against fields chosen by device language. The filter panel opens and closes only through its
 * buttons, and the filter icon mirrors context.filter.isFilterActive.
 */
package si.branevia.infohub.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Adapters.PovezaveAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Povezave;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

/**
 * Lists the Povezave entries with a sliding filter panel and a text search. povezaveList is what
 * the adapter shows. povezaveListBackup holds the full data. Filtering and search always rebuild
 * povezaveList from the backup, so successive changes never compound.
 */
public class PovezaveListFragment extends Fragment {

    /**
     * The host activity, cast to MainActivity in onCreate and again in onAttach; a host of any
     * other type throws ClassCastException. It supplies the shared filter state and the search and
     * back toggles.
     */
    private MainActivity context;
    private FrameLayout progress;
    /**
     * A copy of AppController.infoHubData.Povezave, so clear, addAll and CollectionUtils.filter
     * here leave that shared list whole.
     */
    private List<Povezave> povezaveList;
    /**
     * The unfiltered copy of the data that every restore and filter pass reads from; each data
     * load replaces it with a new list.
     */
    private List<Povezave> povezaveListBackup;
    private PovezaveAdapter adapter;
    /**
     * Wraps adapter so that each row expands, with expandable_toggle_button revealing the
     * expandable view; LikePost redraws through this wrapper.
     */
    private SlideExpandableListAdapter slideAdapter;
    private SwipeRefreshLayout srl;
    private ListView listView;
    private TextView notTypeText;
    private Button confirmC;
    public SlidingUpPanelLayout mLayout;
    private ArrayAdapter<String> providersSpinnerAdapter;
    /**
     * Category number read from the "p1" argument; stays 0 when the fragment has no arguments, and
     * getNotificationType and GetByType both switch on it.
     */
    private int typeOfNot;
    private Button PnotButton;
    private Spinner filter_discount, filter_location, filter_expires, filter_time, filter_per_page;
    private MultiSpinner providersSpinner;
    private Button removeFilter;
    private ImageView filterImg, closeFilter;

    /**
     * The selected flags line up by index with AppController.providers, because InitFilters fills
     * the spinner from that list in the same order. For example, providers [A, B, C] with flags
     * [true, false, true] give [A, C]. The loop is bounded by the providers list, so a shorter
     * flag array throws.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            List<Provider> selectedP = new ArrayList<>();
            for(int i = 0; i < AppController.providers.size(); i++)
            {
                if(selected[i]) selectedP.add(AppController.providers.get(i));
            }
            context.filter.setProviders(selectedP, selected);
            // Applies the new provider choice to the full backup at once, without waiting for
            // confirmC.
            RefreshNotifications();
        }
    };

    /**
     * Registered in onAttach and unregistered in onDetach. povezaveList becomes a new object, so a
     * new adapter pair is built around it rather than notifying the old one. The swipe indicator
     * is also cleared here.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        public void onReceive(Context context, Intent intent) {
            // With no data yet, nothing changes and the progress overlay stays visible.
            if(AppController.infoHubData.Povezave != null){
                        try {
                            povezaveList = new ArrayList<>(AppController.infoHubData.Povezave);
                            povezaveListBackup = new ArrayList<>();
                            povezaveListBackup.addAll(povezaveList);
                            refreshFilterIcon();
                            adapter = new PovezaveAdapter(PovezaveListFragment.this.context, povezaveList, PovezaveListFragment.this.context, new BtnClickListener() {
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
                        }
                    catch (Exception e){

                    }
            }
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments come through newInstance instead.
     */
    public PovezaveListFragment() {

    }

    /**
     * Stores param1 in the arguments bundle under "p1", which survives recreation; onCreate reads
     * it back.
     */
    public static PovezaveListFragment newInstance(int param1) {
        PovezaveListFragment fragment = new PovezaveListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }
        context = (MainActivity) getActivity();

        // The instance and its lists survive configuration changes. onCreate therefore runs once,
        // while onAttach and onCreateView run again for each new activity.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viri_list, container, false);

        listView = (ListView) view.findViewById(R.id.notPovezaveListView);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        // Only reapplies the current filter to the data already held; nothing is fetched, so the
        // indicator is turned off immediately.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshNotifications();
                srl.setRefreshing(false);
            }
        });
        confirmC = (Button) view.findViewById(R.id.confirmC);

        progress = (FrameLayout) view.findViewById(R.id.not_list_progress);

        notTypeText = (TextView) view.findViewById(R.id.notTypeText);
        // The header is this fixed literal, not the text from getNotificationType.
        notTypeText.setText("Povezave");

        filterImg = (ImageView) view.findViewById(R.id.filterImg);
        closeFilter = (ImageView) view.findViewById(R.id.closeFilter);

        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);

        // Lets the sliding panel read the scroll position of a NestedScrollView inside it; see
        // NestedScrollableViewHelper.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        providersSpinner = (MultiSpinner) view.findViewById(R.id.filter_provider);
        filter_time = (Spinner) view.findViewById(R.id.filter_time);
        filter_discount = (Spinner) view.findViewById(R.id.filter_discount);
        filter_location = (Spinner) view.findViewById(R.id.filter_location);
        filter_expires = (Spinner) view.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner) view.findViewById(R.id.filter_per_page);
        removeFilter = (Button) view.findViewById(R.id.removeFilter);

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

        // findViewById returns null when the inflated layout has no confirmC, so the listener is
        // attached only when the button exists.
        if(confirmC!= null) {
            confirmC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            });
        }

        // With dragging disabled, the panel changes state only through filterImg, closeFilter,
        // confirmC and removeFilter.
        mLayout.setTouchEnabled(false);

        // Same load as the broadcast receiver, without touching the refresh indicator. If the data
        // has not arrived, the list stays unset until the broadcast.
        if(AppController.infoHubData.Povezave != null){
            povezaveList = new ArrayList<>(AppController.infoHubData.Povezave);
            povezaveListBackup = new ArrayList<>();
            povezaveListBackup.addAll(povezaveList);
            refreshFilterIcon();
            adapter = new PovezaveAdapter(context, povezaveList, context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });
            slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
        }

        // Runs after the views above are found, because it uses providersSpinner, removeFilter and
        // mLayout.
        InitFilters();
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();

        context.SetSearchVisible(true);
        context.SetBackVisible(true);
    }

    /**
     * Fills the provider spinner with titles in AppController.providers order, which
     * onSelectedListener relies on. It then shows the selection kept in
     * context.filter.selectedProv, so a filter chosen before the view was recreated still appears
     * checked. With no providers loaded, the spinner gets no adapter.
     */
    private void InitFilters(){
        providersSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);

        if(AppController.providers != null){
            for (Provider prov : AppController.providers){
                providersSpinnerAdapter.add(prov.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            if(context.filter.selectedProv  != null){
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }

        // Collapses the panel, clears the shared filter and restores the full list.
        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }

    /**
     * Nothing happens before the first data load sets povezaveList, povezaveListBackup and adapter.
     */
    private void GetOldNotifications() {
        if(povezaveList == null) return;
        // Refilling the same list object in place lets notifyDataSetChanged be enough, with no new
        // adapter.
        povezaveList.clear();
        povezaveList.addAll(povezaveListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    private void RefreshNotifications() {
        if(povezaveList != null) {
            povezaveList.clear();
            // The filter always receives the full backup, and its result is copied into the list
            // the adapter shows.
            povezaveList.addAll(context.filter.getFilteredPovezave(povezaveListBackup));
            adapter.notifyDataSetChanged();
            refreshFilterIcon();
        }
    }

    /**
     * An exception here, for example when filterImg is still null because a broadcast arrived
     * before onCreateView, is caught and leaves the icon as it was.
     */
    private void refreshFilterIcon(){
        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        }catch (Exception e){

        }
    }

    /**
     * Maps typeOfNot 1 to 4 to their string resources; any other value, including 0, falls back to
     * the obvestila text.
     */
    private String getNotificationType(){
        switch (typeOfNot){
            case 1:
                return context.getResources().getString(R.string.obvestila);
            case 2:
                return context.getResources().getString(R.string.ponudbe);
            case 3:
                return context.getResources().getString(R.string.karticaZvestobe);
            case 4:
                return context.getResources().getString(R.string.happyHour);
            default:
                return context.getResources().getString(R.string.obvestila);
        }
    }

    /**
     * position comes from the adapter's button and indexes the currently shown, possibly filtered,
     * povezaveList. The list is then redrawn through the wrapping adapter so that expanded rows
     * update too.
     */
    private void LikePost(int position) {
            Povezave not = povezaveList.get(position);
            slideAdapter.notifyDataSetChanged();
    }

    /**
     * Works on a copy, so the caller's list is left unchanged. It keeps only visible notifications
     * of the category chosen by typeOfNot: 1 keeps type 0; 2 keeps types 1, 3, 5 and 6; 3 keeps
     * type 2; 4 keeps type 4; 5 keeps system messages. Any other typeOfNot skips filtering and
     * keeps every item, hidden ones included. For example, with typeOfNot 3, items typed [0
     * visible, 2 visible, 2 hidden] leave one item.
     */
    private List<Notification> GetByType(List<Notification> list){
        List<Notification> newList = new ArrayList<>();
        newList.addAll(list);

        switch (typeOfNot){
            case 1:
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        if(notification.TypeOfNotification == 0 && notification.Visible)
                            return true;
                        else
                            return false;
                    }
                });
                break;
            case 2:
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        if((notification.TypeOfNotification == 1 || notification.TypeOfNotification == 3 || notification.TypeOfNotification == 5 || notification.TypeOfNotification == 6) && notification.Visible)
                            return true;
                        else
                            return false;
                    }
                });
                break;
            case 3:
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        if((notification.TypeOfNotification == 2) && notification.Visible)
                            return true;
                        else
                            return false;
                    }
                });
                break;
            case 4:
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        if((notification.TypeOfNotification == 4) && notification.Visible)
                            return true;
                        else
                            return false;
                    }
                });
                break;
            case 5:
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        if(notification.isSystemMessage && notification.Visible)
                            return true;
                        else
                            return false;
                    }
                });
                break;
        }
        // Swapping the arguments reverses the natural order of Notification.compareTo, so the
        // result is sorted in descending order.
        Collections.sort(newList, new Comparator<Notification>() {
            @Override
            public int compare(Notification o1, Notification o2) {
                return o2.compareTo(o1);
            }
        });
        return  newList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reassigned on every attach, because a retained fragment outlives its activity and must
        // point at the new one.
        this.context = (MainActivity) getActivity();
        if(adapter != null)
            adapter.notifyDataSetChanged();

        // Paired with the unregister in onDetach, so the receiver is live only while the fragment
        // is attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver,
                new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    /**
     * Restores the full list first, so each call searches all the data: shortening a query widens
     * the results, and an active provider filter is not applied to them. An empty query leaves the
     * full list, which ClearDropSearch has already redrawn. A match is a case-insensitive
     * substring of SegmentName, KontaktnaOseba, or the name field for the device language (sl, en,
     * de); any other language uses ImePovezaveSl. For example, "ana" on an English device keeps an
     * entry whose ImePovezaveEn contains "Ana".
     */
    public void UpdateSearch(final CharSequence string) {
        final android.content.res.Configuration conf = getResources().getConfiguration();
        ClearDropSearch();
        if(povezaveList != null) {
            if (string.length() > 0) {
                // CollectionUtils.filter removes non-matching entries from povezaveList in place,
                // which the adapter then redraws.
                CollectionUtils.filter(povezaveList, new Predicate<Povezave>() {
                    @Override
                    public boolean evaluate(Povezave object) {
                        switch (conf.locale.getLanguage()) {
                            case "sl":
                                return object.SegmentName.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.ImePovezaveSl.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.KontaktnaOseba.toLowerCase().contains(string.toString().toLowerCase());
                            case "en":
                                return object.SegmentName.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.ImePovezaveEn.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.KontaktnaOseba.toLowerCase().contains(string.toString().toLowerCase());
                            case "de":
                                return object.SegmentName.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.ImePovezaveDe.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.KontaktnaOseba.toLowerCase().contains(string.toString().toLowerCase());
                            default:
                                return object.SegmentName.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.ImePovezaveSl.toLowerCase().contains(string.toString().toLowerCase()) ||
                                        object.KontaktnaOseba.toLowerCase().contains(string.toString().toLowerCase());
                        }
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows every entry again, regardless of search or filter. Nothing happens before the first
     * data load.
     */
    public void ClearDropSearch() {
        if(povezaveList == null) return;
        povezaveList.clear();
        povezaveList.addAll(povezaveListBackup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports how far a NestedScrollView is from the edge the panel checks. When sliding up, this
     * is scrollY. Otherwise it is the distance to the bottom: child bottom − (height + scrollY).
     * For example, a child bottom of 1500 with height 600 gives 0 at scrollY 900 and 500 at
     * scrollY 400. It reads only the first child, and any other view type yields 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if(isSlidingUp){
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                return 0;
            }
        }
    }
}
