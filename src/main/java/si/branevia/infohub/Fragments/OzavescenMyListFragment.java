/*
 * Shows the current client's visible "Ozavescen" entries as an expandable list, with
 * swipe-to-refresh, a sliding filter panel and text or drop-down search. The source list in
 * AppController.infoHubData is read in reverse. Each entry that is not the client's, or is not
 * visible, is replaced by one shared placeholder. The result is copied into a backup snapshot.
 * Every filter, search or reset then refills the displayed list in place from that snapshot and
 * notifies the adapter. Filter selections live in the host activity's filter object, so they
 * outlive this fragment. A local "notifications-event" broadcast, registered in onAttach, rebuilds
 * the list, snapshot and adapters from the source.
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

import si.branevia.infohub.Activities.OzavescenMenuActivity;
import si.branevia.infohub.Adapters.OzavescenAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class OzavescenMyListFragment extends Fragment  {
    private ListView listView;
    /**
     * The list the adapter displays. Filters and searches clear and refill this same object, so
     * the adapter keeps seeing it; only onReceive replaces it with a new list.
     */
    private List<Ozavescen> ozavescenList;
    /**
     * Unfiltered snapshot holding the same element references as the displayed list after loading.
     * Every filter, search and reset starts again from it, so filters never stack on one another.
     */
    private List<Ozavescen> ozavescenListBackup;
    /**
     * One instance stands in for every skipped source entry. The same object can therefore appear
     * at many positions.
     */
    public Ozavescen nullObcan = new Ozavescen();
    private SlideExpandableListAdapter slideAdapter;
    private OzavescenAdapter adapter;
    private FrameLayout progress;
    private SwipeRefreshLayout srl;
    private TextView notTypeText;
    /**
     * Read from the "p1" argument in onCreate, and stays 0 when no arguments were set. It selects
     * the header text and the GetByType branch.
     */
    private int typeOfNot;
    private ImageView filterImg;
    private ImageView closeFilter;
    /**
     * The host activity, cast from getActivity(). It is reassigned in onAttach because the
     * retained instance can be attached to a new activity.
     */
    private OzavescenMenuActivity context;
    public SlidingUpPanelLayout mLayout;
    private Button PnotButton;
    private Spinner filter_category;
    private Spinner filter_status;
    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;
    private Spinner filter_time, filter_discount, filter_location, filter_expires,filter_per_page;
    private Button removeFilter;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    /**
     * Spinner labels: "Vse kategorije" at position 0, then each distinct category name once.
     */
    private List<String> PobudeCategoryList = new ArrayList<String>();
    /**
     * Holds one category per distinct name, in spinner order, so spinner position p maps to index
     * p-1.
     */
    private List<Kategorija> LoadedKategorije = new ArrayList<>();
    /**
     * Holds every loaded category, including those that share a name with another, so one spinner
     * label can stand for several IDs.
     */
    private List<Kategorija> LoadedKategorije2 = new ArrayList<>();
    private List<String> listID =new ArrayList<String>();
    private String[] arraySpinner;
    /**
     * Scratch counter for how many existing labels match the current category name. It is reset to
     * 0 after each category.
     */
    private int count = 0;
    /**
     * Stores the type under "p1", the same key onCreate reads back.
     */
    public static OzavescenMyListFragment newInstance(int type) {
        OzavescenMyListFragment fragment = new OzavescenMyListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", type);
        fragment.setArguments(args);
        return fragment;
    }
    public OzavescenMyListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }
        context = (OzavescenMenuActivity) getActivity();
        // The fragment object survives configuration changes, so its lists, backup and adapter
        // fields persist across recreation of its view.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_ozavescen_my_list, container, false);
        listView =(ListView) v.findViewById(R.id.OzavescenListView);
        // attach listener on click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                // Both sources must be loaded. The position indexes the displayed list directly,
                // its ID string is parsed as an int, and the activity receives it with 2.
                if(AppController.infoHubData.OzavescenObcanList!=null && ozavescenList!=null) {
                    context.NavigateToOzavescenDetails(Integer.parseInt(ozavescenList.get(position).ID), 2);
                }
            }
        });
        srl = (SwipeRefreshLayout) v.findViewById(R.id.swipeView);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh does not reload data. It only reapplies the activity's filter
                // to the backup snapshot and stops the spinner.
                RefreshNotifications();
            }
        });
        progress = (FrameLayout) v.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) v.findViewById(R.id.notTypeText);
        notTypeText.setText(getNotificationType()); //nastavi ime tipa obvestila na zacetku

        filterImg = (ImageView) v.findViewById(R.id.filterImg);
        closeFilter = (ImageView) v.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        // Lets the sliding panel read the scroll position of a NestedScrollView inside it; see
        // getScrollableViewScrollPosition below.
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

        // With touch dragging off, the panel only opens and closes through filterImg, closeFilter
        // and removeFilter.
        mLayout.setTouchEnabled(false);

        if (AppController.infoHubData.OzavescenObcanList!= null){
            ozavescenList = new ArrayList<>();
            // Walks the source from last to first, so the display order is reversed. For example,
            // source [A mine, B other, C mine] becomes [C, nullObcan, A].
            for (int i=AppController.infoHubData.OzavescenObcanList.size() - 1;i>=0;i--){
                if(AppController.infoHubData.OzavescenObcanList.get(i).ClientID.equals(AppController.credentials.clientID) && AppController.infoHubData.OzavescenObcanList.get(i).Visible ){
                    ozavescenList.add(AppController.infoHubData.OzavescenObcanList.get(i));
                }
                else {
                    ozavescenList.add(nullObcan);
                }
            }
            ozavescenListBackup = new ArrayList<>();
            // The adapter gets the displayed list, while the backup keeps the unfiltered copy.
            ozavescenListBackup.addAll(ozavescenList);
            refreshFilterIcon();
            adapter = new OzavescenAdapter(context, ozavescenList,context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });
            // Wraps the list adapter so each row can expand, with expandable_toggle_button as the
            // toggle and expandable as the hidden area.
            slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
        }
        // Runs even when no list was loaded. Filter callbacks then do nothing because
        // RefreshNotifications checks for a null list.
        InitFilters();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        context.SetSearchVisible(true);
        ((OzavescenMenuActivity) getActivity()).ChangeSettingsTitle("Moje prijave ozave\u0161\u010den");
    }

    private void InitFilters(){
        // Titles are added in AppController.providers order. onSelectedListener relies on this,
        // since it maps selected[i] back to providers.get(i).
        providersSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        if(AppController.providers != null) {
            for (Provider p : AppController.providers) providersSpinnerAdapter.add(p.Title);
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            // Restores the provider selection kept in the activity's filter from an earlier view.
            if (context.filter.selectedProv != null) providersSpinner.setSelected(context.filter.selectedProv);
        }

        // Android spinners report their initial selection after layout. That call stores the
        // position and reapplies the filter.
        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setStatusSelected(position);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        PobudeCategoryList  = new ArrayList<String>();
        LoadedKategorije = new ArrayList<>();
        LoadedKategorije2 = new ArrayList<>();
        // Position 0 means no category filter, which is why the handler below subtracts 1 from
        // other positions.
        PobudeCategoryList.add("Vse kategorije");
        count=0;
        // Categories sharing a name appear once. Example: [X id1, Y id2, X id3] gives labels ["Vse
        // kategorije", "X", "Y"], LoadedKategorije [X1, Y2], and all three in LoadedKategorije2.
        if(AppController.infoHubData.kategorijeOzavescen!= null && AppController.infoHubData.kategorijeOzavescen.size()>0) {
            for (Kategorija k : AppController.infoHubData.kategorijeOzavescen) {
                // Counts how many labels already added equal this category's name. A count of 0
                // means the name is new.
                for (String i : PobudeCategoryList) {

                    if (i.equals(k.Name)) {
                        count++;
                    }
                }
                LoadedKategorije2.add(k);
                if(count==0) {
                    PobudeCategoryList.add(k.Name);
                    LoadedKategorije.add(k);
                }
                count=0;
            }
        }
        arraySpinner = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);
        pobudeCategoryAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);

        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A label may stand for several categories. All IDs whose name matches the chosen
                // label are collected. Example: picking "X" at position 1 gives listID ["1", "3"].
                if(position!=0) {
                    listID =new ArrayList<String>();
                    for (Kategorija k : LoadedKategorije2) {
                        if(k.Name.equals(LoadedKategorije.get(position-1).Name)){
                            listID.add(k.ID);
                        }
                    }
                    context.filter.setCategorySelected(listID);
                }
                else{
                    // Position 0 passes an empty ID list to the filter.
                    listID =new ArrayList<String>();
                    context.filter.setCategorySelected(listID);
                }
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the per-page choice kept by the activity's filter before the listener is
        // attached.
        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setPerPageSelected(position);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // The activity's filter state is cleared first. GetOldNotifications then restores
                // the full snapshot directly, without running the filter.
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }

    /**
     * Refills the displayed list from the backup in place, then updates the filter icon to match
     * the now-cleared filter state.
     */
    private void GetOldNotifications(){
        // list is not loaded yet
        if (ozavescenList == null) return;
        ozavescenList.clear();
        ozavescenList.addAll(ozavescenListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    /**
     * Rebuilds the displayed list as the activity filter's result over the backup. It also stops
     * the swipe spinner, because this is the pull-to-refresh handler too.
     */
    private void RefreshNotifications(){
        if(ozavescenList != null) {
            ozavescenList.clear();
            ozavescenList.addAll(context.filter.getFilteredOzavescen(ozavescenListBackup));
            adapter.notifyDataSetChanged();
            srl.setRefreshing(false);
            refreshFilterIcon();
        }
    }
    /**
     * The selected array runs parallel to AppController.providers, matching the order titles were
     * added in InitFilters. Both the chosen providers and the raw flags go to the filter.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            List<Provider> ps = new ArrayList<>();
            for(int i = 0; i < AppController.providers.size(); i++) if(selected[i]) ps.add(AppController.providers.get(i));
            context.filter.setProviders(ps, selected);
            RefreshNotifications();
        }
    };
    /**
     * Shows the "on" or "off" icon from the activity's filter flag. Any exception is swallowed,
     * leaving the previous icon.
     */
    private void refreshFilterIcon(){
        try {
            if (context.filter.isFilterActive) filterImg.setImageResource(R.drawable.filteron);
            else filterImg.setImageResource(R.drawable.filteroff);
        }
        catch (Exception e){}
    }

    /**
     * Types 1 to 4 map to their header strings. Any other value, including 0, falls back to the
     * obvestila string.
     */
    private String getNotificationType() {
        switch (typeOfNot) {
            case 1: return context.getResources().getString(R.string.obvestila);
            case 2: return context.getResources().getString(R.string.ponudbe);
            case 3: return context.getResources().getString(R.string.karticaZvestobe);
            case 4: return context.getResources().getString(R.string.happyHour);
            default: return context.getResources().getString(R.string.obvestila);
        }
    }

    /**
     * Button callback from OzavescenAdapter. It reads the row's item and only redraws the list
     * through the wrapping adapter.
     */
    private void LikePost(int position){
        Ozavescen temp = ozavescenList.get(position);
        slideAdapter.notifyDataSetChanged();
    }

    /**
     * Works on a copy, so the caller's list is untouched. Types 1 to 5 keep visible notifications
     * of matching kinds; type 2, for example, keeps TypeOfNotification 1, 3, 5 or 6. Any other
     * typeOfNot skips filtering, visibility included. The sort reverses compareTo, giving
     * descending order.
     */
    private List<Notification> GetByType(List<Notification> nots){
        final List<Notification> list = new ArrayList<>();
        list.addAll(nots);
        switch (typeOfNot) {
            case 1: {
                CollectionUtils.filter(list, new Predicate<Notification>() {
                    public boolean evaluate(Notification p) {
                        return p.TypeOfNotification == 0 && p.Visible;
                    }
                });
                break;
            }
            case 2:{
                CollectionUtils.filter(list, new Predicate<Notification>() {
                    public boolean evaluate(Notification p) {
                        return (p.TypeOfNotification == 1 || p.TypeOfNotification == 3 || p.TypeOfNotification == 5 || p.TypeOfNotification == 6) && p.Visible;
                    }
                });
                break;
            }
            case 3:{
                CollectionUtils.filter(list, new Predicate<Notification>() {
                    public boolean evaluate(Notification p) {
                        return p.TypeOfNotification == 2  && p.Visible;
                    }
                });
                break;
            }
            case 4:{
                CollectionUtils.filter(list, new Predicate<Notification>() {
                    public boolean evaluate(Notification p) {
                        return p.TypeOfNotification == 4 && p.Visible;
                    }
                });
                break;
            }
            case 5:{
                CollectionUtils.filter(list, new Predicate<Notification>() {
                    public boolean evaluate(Notification p) {
                        return p.isSystemMessage && p.Visible;
                    }
                });
                break;
            }
        }
        Collections.sort(list, new Comparator<Notification>() {
            @Override
            public int compare(Notification o1, Notification o2) {
                return o2.compareTo(o1);
            }
        });
        return list;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instance is retained, so after a rotation it is attached to the new activity.
        this.context = (OzavescenMenuActivity) getActivity();
        // The existing adapter, if any, is redrawn for the newly attached activity.
        if(adapter != null) adapter.notifyDataSetChanged();
        // Registration here pairs with the unregister in onDetach, so the receiver only runs while
        // attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver, new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    /**
     * Rebuilds the displayed list, backup and both adapters from the source the same way
     * onCreateView does. The activity's filter is not reapplied here, so the new list is
     * unfiltered until the next filter change or refresh.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(AppController.infoHubData.OzavescenObcanList!= null) {
                // Any exception during the rebuild is swallowed, which can leave fields partly
                // replaced. For example, a new list may exist without a new adapter.
                try{
                    ozavescenList = new ArrayList<>();
                    for (int i=AppController.infoHubData.OzavescenObcanList.size() - 1;i>=0;i--){
                        if(AppController.infoHubData.OzavescenObcanList.get(i).ClientID.equals(AppController.credentials.clientID) && AppController.infoHubData.OzavescenObcanList.get(i).Visible ){
                            ozavescenList.add(AppController.infoHubData.OzavescenObcanList.get(i));
                        }
                        else {
                            ozavescenList.add(nullObcan);
                        }
                    }
                    ozavescenListBackup = new ArrayList<>();
                    ozavescenListBackup.addAll(ozavescenList);
                    refreshFilterIcon();
                adapter = new OzavescenAdapter(OzavescenMyListFragment.this.context, ozavescenList, OzavescenMyListFragment.this.context, new BtnClickListener() {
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
                catch (Exception e){}

            }

        }
    };
    /**
     * ClearDropSearch first restores the full snapshot, so each query starts fresh and an empty
     * query shows everything. The filter keeps entries with a non-null ID whose segment title,
     * title or short content contains the query, compared case-insensitively.
     */
    public void UpdateSearch(final CharSequence search){
        ClearDropSearch();
        if(ozavescenList != null && search.length()>0)
        {
            CollectionUtils.filter(ozavescenList, new Predicate<Ozavescen>() {
                public boolean evaluate(Ozavescen p) {
                    return p.ID !=null && (p.SegmentTitle.toLowerCase().contains(search.toString().toLowerCase()) || p.Title.toLowerCase().contains(search.toString().toLowerCase()) || p.ShortContent.toLowerCase().contains(search.toString().toLowerCase()));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Resets to the full snapshot, then filters by category when filter is 1 or by status when
     * filter is 0. A filterAll of 0 means "all" and leaves the snapshot unfiltered. Any other
     * filter value also just resets. Example: filterAll 3 keeps entries whose Status contains "2".
     */
    public void UpdateDropSearch(final Integer filterAll, final int filter, final Integer catid){
        ClearDropSearch();

        if(filter==1) {
            if (ozavescenList != null && filterAll != 0) {
                CollectionUtils.filter(ozavescenList, new Predicate<Ozavescen>() {
                    public boolean evaluate(Ozavescen p) {
                        return p.ID != null && p.CategoryID !=null && p.CategoryID.equals(Integer.toString(catid)) ;
                    }
                });

                adapter.notifyDataSetChanged();
            }
        }
        else if(filter==0) {
            if (ozavescenList != null && filterAll != 0) {
                CollectionUtils.filter(ozavescenList, new Predicate<Ozavescen>() {
                    public boolean evaluate(Ozavescen p) {
                       return p.ID != null && p.Status.contains(Integer.toString(filterAll - 1));
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Refills the displayed list from the backup in place, without touching the activity's filter
     * or the filter icon.
     */
    public void ClearDropSearch(){
        // list is not loaded yet
        if (ozavescenList == null) return;

        ozavescenList.clear();


        ozavescenList.addAll(ozavescenListBackup);
        adapter.notifyDataSetChanged();
    }

    //custom scroller funkcija za nested v ostalih fragmentih
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        /**
         * While sliding up, this returns scrollY, which is 0 at the top. Otherwise it returns the
         * distance left to the bottom: child bottom 1500, height 1000 and scrollY 400 give 100.
         * Any other view type reports 0.
         */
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
