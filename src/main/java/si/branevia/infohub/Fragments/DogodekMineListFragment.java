/*
 * Shows the signed-in client's visible events in an expandable list, with a sliding filter panel
 * and search hooks that the hosting DogodekMenuActivity calls. The list is built from
 * AppController data in onCreateView and again whenever a local "notifications-event" broadcast
 * arrives. A backup copy keeps the full list. Each filter, search or reset rebuilds the displayed
 * list in place from that backup and then notifies the adapter. Filter choices live in the
 * activity's filter object, which the spinners read back from. The receiver is registered in
 * onAttach and unregistered in onDetach.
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

import si.branevia.infohub.Activities.DogodekMenuActivity;
import si.branevia.infohub.Adapters.DogodekAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class DogodekMineListFragment extends Fragment {

    /**
     * Stores num under "p1"; onCreate reads it into typeOfNot, which getNotificationType turns
     * into the heading text.
     */
    public static DogodekMineListFragment newInstance(int num) {
        DogodekMineListFragment fragment = new DogodekMineListFragment();
        Bundle args = new Bundle();
        args.putInt("p1",num);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One shared instance, added once for every event that is not the client's own visible event,
     * so the same object can fill many slots.
     */
    private Dogodek nullDogodek = new Dogodek();
    private DogodekAdapter adapter;
    private ListView listView;
    private SwipeRefreshLayout srl;
    private FrameLayout progress;
    /**
     * The list the adapter displays; it is cleared and refilled in place so the adapter keeps
     * seeing the same object.
     */
    private List<Dogodek> dogodekList;
    /**
     * Full unfiltered copy that every filter, search and reset starts from.
     */
    private List<Dogodek> dogodekListBackup;
    private ImageView filterImg, closeFilter;
    private Spinner filter_time,filter_discount,filter_location,filter_expires, filter_per_page, filter_status, filter_category;
    private MultiSpinner providersSpinner;
    public SlidingUpPanelLayout mLayout;
    private List<String> PobudeCategoryList = new ArrayList<>();
    private ArrayAdapter<String> pobudeCategoryAdapter;
    private Button PnotButton, removeFilter;
    private String[] arraySpinner;
    private int typeOfNot;
    private TextView notTypeText;
    private DogodekMenuActivity context;
    private SlideExpandableListAdapter slideAdapter;
    /**
     * LoadedKategorije holds the first category of each distinct name, in spinner order minus the
     * leading "all" entry; LoadedKategorije2 holds every category, duplicates included.
     */
    private List<Kategorija> LoadedKategorije = new ArrayList<>();
    private List<Kategorija> LoadedKategorije2 = new ArrayList<>();
    private ArrayAdapter<String> providersSpinnerAdapter;
    private List<String> listID = new ArrayList<>();
    private int count = 0;

    /**
     * The selected array is matched by index to AppController.providers, which works because
     * InitFilters adds the provider titles to the spinner in that same order.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            // Do something here with the selected items
            List<Provider> temp = new ArrayList<>();
            for(int i=0; i<AppController.providers.size();i++){
                if(selected[i]){
                    temp.add(AppController.providers.get(i));
                }
            }
            context.filter.setProviders(temp,selected);
            RefreshNotifications();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }
        // Requires the host to be a DogodekMenuActivity, otherwise the cast throws
        // ClassCastException.
        context = (DogodekMenuActivity) getActivity();
        // The fragment is retained across configuration changes, so onCreate is not repeated for
        // a new activity instance; onAttach takes the new activity.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine_dogodek_list, container, false);


        listView = (ListView) v.findViewById(R.id.DogodekListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the events are loaded are ignored.
                if (AppController.infoHubData.Dogodki != null && dogodekList!=null) {
                    // The click position indexes dogodekList directly, and the event's ID string
                    // must parse as an int or parseInt throws NumberFormatException.
                    context.NavigateToEventDetails(Integer.parseInt(dogodekList.get(position).ID));
                }
            }
        });
        srl = (SwipeRefreshLayout) v.findViewById(R.id.swipeView);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshNotifications();
            }
        });

        progress = (FrameLayout) v.findViewById(R.id.not_list_progress);
        notTypeText =(TextView) v.findViewById(R.id.notTypeText);
        notTypeText.setText(getNotificationType());



        filterImg = (ImageView) v.findViewById(R.id.filterImg);
        closeFilter = (ImageView) v.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        // Lets the sliding panel tell when its NestedScrollView content is scrolled to an edge
        // (see NestedScrollableViewHelper below).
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

        // With touch turned off, the panel only opens and closes through filterImg and
        // closeFilter.
        mLayout.setTouchEnabled(false);


        // Own visible events are kept, all others are replaced by a placeholder
        if (AppController.infoHubData.Dogodki != null) {
            dogodekList = new ArrayList<>();
            // Walks the source list from its last element to its first, so the displayed order is
            // the reverse of AppController's order.
            for (int i=AppController.infoHubData.Dogodki.size()-1; i>=0;i--){
                if ( AppController.infoHubData.Dogodki.get(i).ClientID.equals(AppController.credentials.clientID)
                        && AppController.infoHubData.Dogodki.get(i).Visible) {
                    dogodekList.add(AppController.infoHubData.Dogodki.get(i));
                } else {
                    dogodekList.add(nullDogodek);
                }
            }
            if (dogodekList != null) {
                // Snapshot taken before any filtering, so later filters can always restore the
                // full list.
                dogodekListBackup = new ArrayList<>();
                dogodekListBackup.addAll(dogodekList);
                refreshFilterIcon();
                // The adapter is handed dogodekList itself, so in-place changes show after
                // notifyDataSetChanged.
                adapter = new DogodekAdapter(context, dogodekList, context, new BtnClickListener() {
                    @Override
                    public void onBtnClick(int position) {
                        LikePost(position);
                    }
                });
                // Wraps the adapter so each row can expand through its toggle button and
                // expandable view ids.
                slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                listView.setAdapter(slideAdapter);
                adapter.notifyDataSetChanged();
                progress.setVisibility(View.GONE);
            }
        }

        // The filter listeners call RefreshNotifications, which uses the adapter and backup and
        // does nothing while no events are loaded yet.
        InitFilters();
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        context.SetSearchVisible(true);

        DogodekMenuActivity activity = (DogodekMenuActivity) getActivity();
        activity.ChangeSettingsTitle("Moji dogodki");
    }

    /**
     * Fills the provider and category spinners and wires every filter control to the activity's
     * shared filter object.
     */
    private void InitFilters(){
        providersSpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);

        if (AppController.providers!=null) {
            for (Provider p : AppController.providers) {
                providersSpinnerAdapter.add(p.Title);
            }
            // The false argument is passed to MultiSpinner.setAdapter as shown; any selection
            // change goes to onSelectedListener.
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);

            // Restores the provider choices already kept in the activity's filter.
            if (context.filter.selectedProv!= null)
                providersSpinner.setSelected(context.filter.selectedProv);
        }


        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The status position is stored in the shared filter before the list is
                // recomputed.
                context.filter.setStatusSelected(position);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Initialize category array
        PobudeCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();
        LoadedKategorije2 = new ArrayList<>();

        PobudeCategoryList.add("Vse kategorije");

        // Removes duplicate names: count is the number of list entries equal to k.Name. For
        // example, categories A(1), B(2), A(3) give the spinner "Vse kategorije", A, B, while
        // LoadedKategorije2 keeps all three.
        count = 0;
        if (AppController.infoHubData.kategorijeDogodki != null && AppController.infoHubData.kategorijeDogodki.size() > 0) {
            for (Kategorija k : AppController.infoHubData.kategorijeDogodki) {
                for (String n : PobudeCategoryList) {
                    if (n.equals(k.Name)) {
                        count = count + 1;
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
        arraySpinner =  PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);

        pobudeCategoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);
        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "all" entry, so position p maps to LoadedKategorije.get(p-1).
                // Every category with that name adds its ID; in the example above, choosing A
                // gives listID [1, 3]. Position 0 sends an empty list.
                if (position != 0) {
                    listID = new ArrayList<>();
                    for (Kategorija k2 : LoadedKategorije2)
                    { if (k2.Name.equals(LoadedKategorije.get(position - 1).Name)) {
                        listID.add(k2.ID);
                    }
                    }
                    context.filter.setCategorySelected(listID);
                } else {
                    listID = new ArrayList<>();
                    context.filter.setCategorySelected(listID);
                }
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the per-page position saved in the activity's filter.
        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setPerPageSelected(position);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // The filter is cleared and the list is restored straight from the backup, without
                // asking the filter to recompute it.
                context.filter.clear();
                GetOldNotifications();
            }
        });

    }

    /**
     * Refills the displayed list from the full backup and updates the filter icon.
     */
    private void GetOldNotifications(){
        // nothing loaded yet
        if (dogodekList == null)
            return;
        dogodekList.clear();
        dogodekList.addAll(dogodekListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    /**
     * Rebuilds the displayed list from the backup through the activity's filter. Does nothing
     * until the events are loaded, because adapter and backup are created at the same time as
     * dogodekList.
     */
    private void RefreshNotifications(){
            if (dogodekList!= null){
                dogodekList.clear();
                dogodekList.addAll(context.filter.getFilteredDogodek(dogodekListBackup));
                adapter.notifyDataSetChanged();
                // Also ends the swipe-to-refresh spinner, because pull-to-refresh calls this
                // method.
                srl.setRefreshing(false);
                refreshFilterIcon();
            }
    }

    /**
     * Shows the "on" or "off" icon according to isFilterActive. Any exception is swallowed, which
     * leaves the icon unchanged.
     */
    private void refreshFilterIcon(){
        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Maps typeOfNot 1 to 4 to heading strings; any other value, including 0 when no arguments
     * were given, falls back to the first heading.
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

        }
        return context.getResources().getString(R.string.obvestila);
    }

    private void LikePost(int position) {
        Dogodek n = dogodekList.get(position);
        slideAdapter.notifyDataSetChanged();
    }

    /**
     * Works on a copy, so notList is left unchanged. It keeps only visible notifications whose
     * type code matches the group for typeOfNot (group 5 keeps system messages), and keeps
     * everything for other values.
     */
    private List<Notification> GetByType(List<Notification> notList) {
        List<Notification> outPut = new ArrayList<>();
        outPut.addAll(notList);

        switch (typeOfNot) {
            case 1:
                CollectionUtils.filter(outPut, allObve -> allObve.TypeOfNotification == 0 && allObve.Visible);
                break;
            case 2:
                CollectionUtils.filter(outPut, allObve -> (allObve.TypeOfNotification == 1 || allObve.TypeOfNotification == 3
                        || allObve.TypeOfNotification == 5 || allObve.TypeOfNotification == 6) && allObve.Visible);
                break;
            case 3:
                CollectionUtils.filter(outPut, allObve -> allObve.TypeOfNotification == 2 && allObve.Visible);
                break;
            case 4:
                CollectionUtils.filter(outPut, allObve -> allObve.TypeOfNotification == 4 && allObve.Visible);
                break;
            case 5:
                CollectionUtils.filter(outPut, allObve -> allObve.isSystemMessage && allObve.Visible);
                break;
            default:
                break;
        }
        // The comparison arguments are swapped, so the sort order is the reverse of Notification's
        // natural order.
        Collections.sort(outPut, new Comparator<Notification>() {
            @Override
            public int compare(Notification not1, Notification not2) {
                return  not2.compareTo(not1);
            }
        });
        return outPut;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because the instance is retained, this replaces the activity captured in onCreate after
        // a configuration change.
        this.context = (DogodekMenuActivity) context;
        if (adapter !=null)
            adapter.notifyDataSetChanged();
        // Registered here and unregistered in onDetach, so broadcasts only reach the fragment
        // while it is attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver,
                new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Get rid of the receiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    /**
     * Rebuilds the list, backup and adapters from the current AppController data, then hides the
     * progress view and the refresh spinner. Any exception, for example from views not yet
     * created, is swallowed.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppController.infoHubData.Dogodki != null) {
                try {
                    dogodekList = new ArrayList<>();
                    for (int i=AppController.infoHubData.Dogodki.size()-1; i>=0;i--){
                        if (AppController.infoHubData.Dogodki.get(i).ClientID.equals(AppController.credentials.clientID)
                                && AppController.infoHubData.Dogodki.get(i).Visible) {
                            dogodekList.add(AppController.infoHubData.Dogodki.get(i));
                        } else {
                            dogodekList.add(nullDogodek);
                        }
                    }
                    dogodekListBackup = new ArrayList<>();
                    dogodekListBackup.addAll(dogodekList);
                    refreshFilterIcon();
                    // Qualified with DogodekMineListFragment.this because the onReceive parameter
                    // named context hides the activity field.
                    adapter = new DogodekAdapter(DogodekMineListFragment.this.context, dogodekList, DogodekMineListFragment.this.context, new BtnClickListener() {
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
                catch (Exception ignore){ }
            }
        }
    };

    /**
     * Starts from the full backup (through ClearDropSearch), so the search ignores any filters
     * chosen in the panel. Empty text leaves the full list shown.
     */
    public void UpdateSearch(final CharSequence s){
        ClearDropSearch();
        if (dogodekList != null) {
            if (s.length() > 0) {
                // Keeps entries with a non-null ID whose SegmentTitle, Title or Content contains
                // the text, compared case-insensitively by lower-casing both sides.
                CollectionUtils.filter(dogodekList, dogodek -> dogodek.ID != null && (dogodek.SegmentTitle.toLowerCase().contains(s.toString().toLowerCase()) ||dogodek.Title.toLowerCase().contains(s.toString().toLowerCase()) || dogodek.Content.toLowerCase().contains(s.toString().toLowerCase())));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Position 0 means no category, which leaves the full backup list; any other position keeps
     * only entries whose CategoryID matches categoryId.
     */
    public void UpdateDropSearch(final Integer position, final Integer categoryId){
        ClearDropSearch();
        if (dogodekList != null) {
            if (position != 0) {
                CollectionUtils.filter(dogodekList, noti -> {
                    if (noti.ID != null && noti.CategoryID != null) {

                        // CategoryID is compared as text, so categoryId 7 matches only the string
                        // "7".
                        return noti.CategoryID.equals(Integer.toString(categoryId));
                    } else {
                        return false;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts back every backed-up entry, which undoes any earlier search or panel filter.
     */
    public void ClearDropSearch(){
        // nothing loaded yet
        if (dogodekList == null)
            return;
        dogodekList.clear();
        dogodekList.addAll(dogodekListBackup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports how far a NestedScrollView is from the edge in the panel's drag direction; 0 means
     * it is at that edge. Any other view type always reports 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if(isSlidingUp){
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView)scrollableView);
                    View child = nsv.getChildAt(0);
                    // Distance from the end of the content to the end of the viewport. For
                    // example, child bottom 1500, height 500 and scrollY 1000 give 0, meaning the
                    // view is scrolled to the bottom.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                return 0;
            }
        }
    }
}
