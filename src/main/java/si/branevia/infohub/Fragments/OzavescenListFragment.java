/*
 * Shows a list of Ozavescen items taken from AppController.infoHubData.OzavescenObcanList in
 * reverse order, with hidden items replaced by one shared placeholder object, and lets the user
 * filter, search and open them. Two lists work together: ozavescenListBackup holds the full built
 * list, and ozavescenList is the instance bound to the adapter, which filters refill from the
 * backup. The list is built in onCreateView when data is already loaded, or else when the
 * "notifications-event" local broadcast arrives; the receiver is registered in onAttach and
 * unregistered in onDetach. Filter spinners in a sliding-up panel write their choice into the host
 * activity's filter object and then call RefreshNotifications.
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

public class OzavescenListFragment extends Fragment {


    private SwipeRefreshLayout srl;
    /**
     * Read from the "p1" argument; it picks the label in getNotificationType and the predicate in
     * GetByType, and stays 0 when no arguments were set.
     */
    private int typeOfNot;

    /**
     * Status string of the last tapped row, parsed as an integer to decide whether the row opens.
     */
    private String StatusValue = null;

    //Filters per page
    private Spinner filter_time, filter_per_page, filter_discount, filter_location, filter_expires, filter_category, filter_status;
    private MultiSpinner providersSpinner;
    private ImageView closeFilter, filterImg;
    private Button confirm, removeFilter, PnotButton;
    private TextView notTypeText;
    private FrameLayout progress;

    //Categories
    private List<String> PobudeCategoryList;
    private List<Kategorija> LoadedKategorije;
    /**
     * A single instance is inserted at every hidden position, so the built list keeps one entry
     * per source item.
     */
    public Ozavescen nullObcan = new Ozavescen();


    /**
     * Every loaded category, including those whose names repeat; LoadedKategorije holds only the
     * first category of each name, at spinner position minus one.
     */
    private List<Kategorija> LoadedKategorije2;
    /**
     * IDs of all categories that share the name chosen in the category spinner.
     */
    private List<String> listID;
    /**
     * Number of existing spinner entries that match the current category name; reset to 0 after
     * each category.
     */
    private int count;

    private String[] arraySpinner;


    /**
     * ozavescenList is the instance the adapter was given and is changed in place;
     * ozavescenListBackup is the unfiltered list that filters start from.
     */
    private List<Ozavescen> ozavescenList, ozavescenListBackup;
    private ListView listView;
    private OzavescenAdapter adapter;
    private SlideExpandableListAdapter slideAdapter;

    public SlidingUpPanelLayout mLayout;

    /**
     * Host activity; it owns the shared filter state and the navigation and title methods called
     * here.
     */
    private OzavescenMenuActivity context;

    private ArrayAdapter<String> providersSpinnerAdapter, pobudeCategoryAdapter;


    /**
     * Creates the category and ID lists so they exist before InitFilters replaces them.
     */
    public OzavescenListFragment() {
        // Required empty public constructor
        count = 0;
        PobudeCategoryList = new ArrayList<String>();
        LoadedKategorije = new ArrayList<Kategorija>();
        LoadedKategorije2 = new ArrayList<Kategorija>();
        listID = new ArrayList<String>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param type Type of notifications.
     * @return A new instance of fragment OzavescenListFragment.
     */
    public static OzavescenListFragment newInstance(int type) {
        OzavescenListFragment fragment = new OzavescenListFragment();
        Bundle args = new Bundle();
        // The type is stored under "p1", the same key onCreate reads back.
        args.putInt("p1", type);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.typeOfNot = getArguments().getInt("p1");
        }

        context = (OzavescenMenuActivity)getActivity();
        // The fragment instance is kept across configuration changes, so its lists and adapter
        // survive and onAttach re-reads the new activity.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ozavescen_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.OzavescenListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The click position indexes ozavescenList directly, which lines up with the rows
                // because the adapter shows that same list object. Rows whose Status is "0" do
                // nothing; others open the details screen with the parsed ID and the value 1.
                if(AppController.infoHubData.OzavescenObcanList != null) {
                    if(ozavescenList != null ) {

                        StatusValue = ozavescenList.get(position).Status;
                        if(Integer.parseInt(StatusValue)!=0){
                            context.NavigateToOzavescenDetails(Integer.parseInt(ozavescenList.get(position).ID), 1);
                        }
                    }
                }
        }});

        srl = (SwipeRefreshLayout) rootView .findViewById(R.id.swipeView);
        // Pull-to-refresh reapplies the current filter to the backup list; it does not rebuild the
        // list from AppController.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                RefreshNotifications();
            }
        });

        this.progress = (FrameLayout)rootView.findViewById(R.id.not_list_progress);
        this.notTypeText = (TextView)rootView.findViewById(R.id.notTypeText);

        this.filterImg = (ImageView)rootView.findViewById(R.id.filterImg);
        this.closeFilter = (ImageView)rootView.findViewById(R.id.closeFilter);


        this.mLayout = (SlidingUpPanelLayout)rootView.findViewById(R.id.sliding_layout);
        // Lets the panel ask the nested scroll view how far it is scrolled, using the helper class
        // below.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());
        this.confirm = (Button)rootView.findViewById(R.id.confirm);
        this.providersSpinner = (MultiSpinner) rootView.findViewById(R.id.filter_provider);
        this.filter_time = (Spinner) rootView.findViewById(R.id.filter_time);
        this.filter_discount = (Spinner) rootView.findViewById(R.id.filter_discount);
        this.filter_location = (Spinner) rootView.findViewById(R.id.filter_location);
        this.filter_expires = (Spinner) rootView.findViewById(R.id.filter_expires);
        this.filter_per_page = (Spinner) rootView.findViewById(R.id.filter_per_page);
        this.removeFilter = (Button) rootView.findViewById(R.id.removeFilter);
        this.filter_status = (Spinner) rootView.findViewById(R.id.filter_per_pobudestatusF);
        this.filter_category = (Spinner) rootView.findViewById(R.id.filter_per_pobudeKatF);

        this.filterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        this.closeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // With touch disabled, the panel opens only through filterImg and closes through
        // closeFilter, confirm or removeFilter.
        mLayout.setTouchEnabled(false);


        // Created empty before the data check so later methods see a non-null list even when no
        // data has arrived.
        ozavescenList = new ArrayList<Ozavescen>();


        // When the list is null, no adapter is created here and the progress view stays visible
        // until the broadcast receiver builds the list.
        if (AppController.infoHubData.OzavescenObcanList != null) {


            // Newest first; hidden items are replaced with an empty placeholder
            for(int i = AppController.infoHubData.OzavescenObcanList.size()-1; i>=0 ; i--){

                // Example: a source list [A visible, B hidden, C visible] becomes [C, placeholder,
                // A].
                if (AppController.infoHubData.OzavescenObcanList.get(i).Visible){
                    ozavescenList.add(AppController.infoHubData.OzavescenObcanList.get(i));
                }
                else ozavescenList.add(nullObcan);

            }

            // The backup holds the same element references; filters clear ozavescenList and refill
            // it from here.
            ozavescenListBackup = new ArrayList<Ozavescen>();
            ozavescenListBackup.addAll(ozavescenList);

            refreshFilterIcon();

            // The row button callback passes its position to LikePost.
            adapter = new OzavescenAdapter(context, ozavescenList, context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });

            // The slide adapter wraps the item adapter and uses the two view IDs as the toggle
            // button and the expanding part of each row.
            slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);
            adapter.notifyDataSetChanged();

            progress.setVisibility(View.GONE);


        }

        // Confirm only closes the panel, because each spinner already applied its choice when it
        // was selected.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });




        // Runs after every filter view has been found, since it attaches adapters and listeners to
        // them.
        InitFilters();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list screen shows the search box and sets its own title on each resume.
        context.SetSearchVisible(true);
        ((OzavescenMenuActivity)getActivity()).ChangeSettingsTitle("Seznam prijav ozaveščen");
    }

    /**
     * Init filters in top menu
     */
    private void InitFilters()
    {
        // init providers
        providersSpinnerAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);

        // Provider titles are added in the order of AppController.providers; onSelectedListener
        // relies on that order to map each selected flag back to a provider.
        if(AppController.providers != null){
            for(Provider p: AppController.providers){
                providersSpinnerAdapter.add(p.Title);
            }

            providersSpinner.setAdapter(this.providersSpinnerAdapter, false, onSelectedListener);

            // Restores the provider choice kept in the activity's filter, so it survives
            // recreating the view.
            if(context.filter.selectedProv != null){
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }


        // filter_status
        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setStatusSelected(position);
                RefreshNotifications();
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The lists are rebuilt on each call, so a recreated view does not collect its categories
        // twice.
        PobudeCategoryList = new ArrayList<String>();
        LoadedKategorije = new ArrayList<Kategorija>();
        LoadedKategorije2 = new ArrayList<Kategorija>();
        // Entry 0 is the no-category option; the category listener treats position 0 that way.
        PobudeCategoryList.add("Vse kategorije");
        count=0;

        if(AppController.infoHubData.kategorijeOzavescen != null && AppController.infoHubData.kategorijeOzavescen.size() > 0) {

            // Example: categories {1,"Roads"}, {2,"Parks"}, {3,"Roads"} give spinner entries
            // [first entry, "Roads", "Parks"], LoadedKategorije [1, 2] and LoadedKategorije2 [1,
            // 2, 3]. The first entry also takes part in the comparison, so a category whose name
            // equals it gets no spinner entry of its own.
            for(Kategorija pK: AppController.infoHubData.kategorijeOzavescen){


                    // test duplicate

                for(String s:PobudeCategoryList){
                    if(s.equals(pK.Name)) count++;

                }

                        LoadedKategorije2.add(pK);

                        if(count == 0){

                            PobudeCategoryList.add(pK.Name);
                            LoadedKategorije.add(pK);

                        }
                  count = 0;

            }


        }


        // The array is sized to the list, so toArray fills it instead of allocating another.
        arraySpinner = new String[PobudeCategoryList.size()];
        arraySpinner = PobudeCategoryList.toArray(arraySpinner);

        pobudeCategoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);


        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p maps to LoadedKategorije.get(p - 1); choosing "Roads" in the example
                // above collects IDs 1 and 3, so every category with that name is matched.
                if(position!=0) {
                    listID = new ArrayList<String>();
                    for(Kategorija k: LoadedKategorije2 ){

                        if( k.Name.equals(LoadedKategorije.get(position-1).Name)){
                            listID.add(k.ID);
                        }
                    }

                    context.filter.setCategorySelected(listID); // tle pa poslje listo id-jev iz zgornjega foreacha

                }
                else {
                    // Position 0 sends an empty ID list to the filter.
                    listID = new ArrayList<String>();
                    context.filter.setCategorySelected(listID);
                }
                RefreshNotifications();
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // per page
        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                context.filter.setPerPageSelected(i);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }

        });

        // Clears the activity's filter and restores the full backup directly rather than running
        // it through the filter.
        this.removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instance is retained, so after a rotation it is attached to the new activity.
        this.context = (OzavescenMenuActivity) getActivity();
        // A retained adapter is refreshed for the newly attached activity.
        if(adapter != null) adapter.notifyDataSetChanged();

        // Registered with the context passed in; onDetach unregisters the same receiver object, so
        // each attach is paired with one detach.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver,
                new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);

    }

    /**
     * Set old notifications when all filters are removed.
     */
    private void GetOldNotifications()
    {
        // Nothing to restore before the data has arrived.
        if (adapter == null) return;
        // Clearing and refilling keeps the instance the adapter holds; assigning a new list would
        // leave the adapter showing the old one.
        ozavescenList.clear();
        ozavescenList.addAll(ozavescenListBackup);
        adapter.notifyDataSetChanged();

        refreshFilterIcon();
    }

    /**
     * Refresh news list view
     */
    private void RefreshNotifications()
    {
        // Before the data has arrived there is no adapter (nor backup) to refresh.
        if (ozavescenList != null && adapter != null) {
            ozavescenList.clear();

            // The filter result is always computed from the backup, so successive filter changes
            // do not narrow each other's results.
            List<Ozavescen> allNot = context.filter.getFilteredOzavescen(ozavescenListBackup);

            ozavescenList.addAll(allNot);

            adapter.notifyDataSetChanged();

            // Stops the pull-to-refresh indicator once the list has been refilled.
            srl.setRefreshing(false);

            refreshFilterIcon();
        }
    }

    /**
     * Refresh filter icon (filter is on/off)
     */
    private void refreshFilterIcon()
    {
        // Any exception while reading the filter state or setting the image is caught, and the
        // icon is left as it was.
        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        } catch (Exception ex){}
    }


    /**
     * Get notification type from parameter
     * @return Notification type
     */
    private String getNotificationType()
    {
        // Types 1 to 4 each map to their own string resource; every other value, including 0 and
        // 5, uses the same resource as type 1.
        String notlabel = "";

        switch (this.typeOfNot)
        {
            case 1:
                notlabel = context.getResources().getString(R.string.obvestila);
                break;

            case 2:
                notlabel = context.getResources().getString(R.string.ponudbe);
                break;

            case 3:
                notlabel = context.getResources().getString(R.string.karticaZvestobe);
                break;

            case 4:
                notlabel = context.getResources().getString(R.string.happyHour);
                break;

            default:
                notlabel = context.getResources().getString(R.string.obvestila);
                break;


        }

        return notlabel;
    }

    /**
     * Like post
     * @param position Item position for LIKE
     */
    private void LikePost(int position)
    {
        // After the row button is pressed, the wrapping slide adapter is refreshed so the rows are
        // redrawn.
        Ozavescen obcanItem = ozavescenList.get(position);

        slideAdapter.notifyDataSetChanged();
    }


    /**
     * Get notification list by type from received notification list
     * @param list Notification list
     * @return List by type
     */
    private List<Notification> GetByType(List<Notification> list)
    {
        // Works on a copy so the caller's list is not changed; CollectionUtils.filter removes in
        // place every element the predicate rejects. Type 2 gathers notification types 1, 3, 5 and
        // 6, and type 5 keeps system messages. A type outside 1 to 5 skips filtering, so hidden
        // items stay too.
        List<Notification> items = new ArrayList<Notification>();
        items.addAll(list);

        switch(this.typeOfNot) {
            case 1:
                CollectionUtils.filter(items, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(final Notification n) {
                        return ((n.TypeOfNotification == 0) && (n.Visible));
                    }
                });
                break;
            case 2:
                CollectionUtils.filter(items, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(final Notification n) {
                        return ((n.TypeOfNotification == 1 || n.TypeOfNotification == 3 || n.TypeOfNotification == 5 || n.TypeOfNotification == 6) && (n.Visible));
                    }
                });
                break;
            case 3:
                CollectionUtils.filter(items, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(final Notification n) {
                        return ((n.TypeOfNotification == 2) && (n.Visible));
                    }
                });
                break;
            case 4:
                CollectionUtils.filter(items, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(final Notification n) {
                        return ((n.TypeOfNotification == 4) && (n.Visible));
                    }
                });
                break;
            case 5:
                CollectionUtils.filter(items, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(final Notification n) {
                        return ((n.isSystemMessage) && (n.Visible));
                    }
                });
                break;
        }
         // sortiranje klicov
        Collections.sort(items, new Comparator<Notification>() {
            @Override
            public int compare(final Notification object1, final Notification object2) {
                // The arguments are swapped, so the list is sorted in reverse of Notification's
                // natural order.
                return object2.compareTo(object1);
            }
        });

        return items;
    }


    /**
     * On provider clicked in providers spinner
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        // selected[i] belongs to AppController.providers.get(i) because the spinner was filled in
        // that order; both the chosen providers and the raw flags go to the filter.
        public void onItemsSelected(boolean[] selected) {
            List<Provider> list = new ArrayList<Provider>();
            for(int i = 0; i < AppController.providers.size(); i++){
                if(selected[i]){
                    list.add(AppController.providers.get(i));
                }
            }
            context.filter.setProviders(list, selected);
            RefreshNotifications();
        }
    };

    /**
     * Rebuild the list when the "notifications-event" broadcast is received
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast rebuilds both lists and a new adapter from scratch, so the list shows
            // every item again until the next filter change.
            if(AppController.infoHubData.OzavescenObcanList != null) {

                try{

                    ozavescenList = new ArrayList<Ozavescen>();

                    for(int i = AppController.infoHubData.OzavescenObcanList.size()-1; i>=0 ; i--){

                    if (AppController.infoHubData.OzavescenObcanList.get(i).Visible){
                       ozavescenList.add(AppController.infoHubData.OzavescenObcanList.get(i));
                    }
                    else ozavescenList.add(nullObcan);

                    }
                    ozavescenListBackup = new ArrayList<Ozavescen>();
                    ozavescenListBackup.addAll(ozavescenList);

                    refreshFilterIcon();

                    // The outer field is named in full because the receiver's own context
                    // parameter shadows it.
                    adapter = new OzavescenAdapter(OzavescenListFragment.this.context, ozavescenList, OzavescenListFragment.this.context, new BtnClickListener() {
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
                catch (Exception ex){

                }
            }
        }
    };

    /**
     * Filter list by search phrase
     * @param s Search phrase
     */
    public void UpdateSearch(final CharSequence s)
    {
        // Restoring the backup first means each phrase filters the full list, not the previous
        // search result; an empty phrase leaves the full list.
        ClearDropSearch();

        if(ozavescenList != null) {
            // Filter only when a search phrase is given
            if(s.length() > 0) {
                CollectionUtils.filter(ozavescenList, new Predicate<Ozavescen>() {
                    @Override
                    public boolean evaluate(final Ozavescen o) {
                        // The match ignores case and checks SegmentTitle, Title and ShortContent;
                        // rows with a null ID are removed. Example: "park" keeps a row titled
                        // "Parking".
                        return o.ID != null && (o.SegmentTitle.toLowerCase().contains(s.toString().toLowerCase())
                                || o.Title.toLowerCase().contains(s.toString().toLowerCase())
                                || o.ShortContent.toLowerCase().contains(s.toString().toLowerCase()));
                    }
                });

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Update list by provided parameters
     * @param selected Selected filter
     * @param dropType Drop filter type
     * @param categoryId Category ID
     */
    public void UpdateDropSearch(final Integer selected, int dropType, final Integer categoryId)
    {
        // Every call starts from the full backup, so only one drop filter applies at a time.
        ClearDropSearch();

        switch (dropType){
            case 0:
                // Status drop
               if(ozavescenList != null) {
                    // selected is a spinner position where 0 means no filter; example: selected 2
                    // keeps rows whose Status contains "1".
                    if(selected != 0) {
                        CollectionUtils.filter(ozavescenList, new Predicate<Ozavescen>() {
                            @Override
                            public boolean evaluate(final Ozavescen o) {
                                return (o.Status.contains( Integer.toString(selected-1)));
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                // Category drop
                if(ozavescenList != null) {
                    // Keeps rows whose CategoryID string equals categoryId, and drops rows missing
                    // either an ID or a CategoryID; any dropType other than 0 or 1 leaves the full
                    // list.
                    if(selected != 0) {
                        CollectionUtils.filter(ozavescenList, new Predicate<Ozavescen>() {
                            @Override
                            public boolean evaluate(final Ozavescen o) {
                                if(o.ID != null && o.CategoryID != null) {
                                    return (o.CategoryID.equals(Integer.toString(categoryId)));
                                }
                                else{
                                    return false;
                                }
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Clear Search drop filter
     */
    public void ClearDropSearch()
    {
        // Needs the list to have been built, since it uses the backup and the adapter directly.
        this.ozavescenList.clear();
        this.ozavescenList.addAll(ozavescenListBackup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Tells the sliding panel how far its nested scroll view is scrolled, so dragging the panel
     * does not fight the content's own scrolling. When sliding up it returns scrollY, 0 meaning
     * the view is at the top. Otherwise it returns the distance left to the bottom: a child bottom
     * of 1500, height 600 and scrollY 900 give 0, the bottom. Any other view type reports 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp)
        {
            if (scrollableView instanceof NestedScrollView)
            {
                if(isSlidingUp){
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView)scrollableView);
                    View child = nsv.getChildAt(0);
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                return 0;
            }
        }
    }

}
