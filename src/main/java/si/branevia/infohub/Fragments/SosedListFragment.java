/*
 * Lists the Sosed entries from AppController.infoHubData.Sosed, lets the user narrow them by
 * provider, status, category, page size or text, and opens the details of a tapped entry.
 * onCreateView builds the displayed list and a full backup, and wraps SosedAdapter in a
 * SlideExpandableListAdapter. Filter controls write into the host activity's shared filter object,
 * then RefreshNotifications refills the list from filter.getFilteredSosed(backup). The search
 * methods restore the backup and prune the list in place. A local "notifications-event" broadcast,
 * registered in onAttach and unregistered in onDetach, rebuilds the list and adapters from the
 * current data.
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
import android.widget.EditText;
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
 * Shows the Sosed items from AppController.infoHubData.Sosed with a sliding filter panel and
 * search. sosedListBackup holds the full list, and sosedList is the list shown. sosedList is
 * the same instance handed to SosedAdapter, so every filter refills it with clear/addAll instead
 * of reassigning it.
 */
public class SosedListFragment extends Fragment {

    private ListView listView;
    private SosedAdapter adapter;
    private SlideExpandableListAdapter slideAdapter;

    private FrameLayout progress;
    private SwipeRefreshLayout srl;
    /**
     * Read from the "p1" argument. It picks the title in getNotificationType and the predicate in
     * GetByType. 0, the value when no arguments were given, falls to the default branch in both.
     */
    private int typeOfNot;
    public SlidingUpPanelLayout mLayout;
    private MultiSpinner providersSpinner;
    private Button PnotButton;
    private EditText editTexbox;
    private TextView notTypeText;

    private Spinner filter_time;
    private Spinner filter_discount;
    private Spinner filter_location;
    private Spinner filter_expires;
    private Spinner filter_per_page;
    private Button removeFilter;
    private ImageView closeFilter;
    private ImageView filterImg;
    private Spinner filter_status;
    private Spinner filter_category;
    private Button confirm;

    private ArrayAdapter<String> providersSpinnerAdapter;
    private Boolean SearchActive = false;
    private ImageView searchBtn;
    private String StatusValue = null;
    private List<Sosed> sosedList;
    private List<Sosed> sosedListBackup;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    // placeholder shown in place of items that are not visible
    private Sosed nullSosed = new Sosed();
    /**
     * Spinner labels. Index 0 is "Vse kategorije", so spinner position p corresponds to
     * LoadedKategorije entry p-1.
     */
    private  List<String> PobudeCategoryList = new ArrayList<>();
    /**
     * Holds the first category of each distinct name, kept in the same order as PobudeCategoryList
     * minus its first label.
     */
    private List<Kategorija> LoadedKategorije = new ArrayList<>();
    /**
     * Holds every category, duplicates by name included, so that a selected name can be expanded
     * to all matching IDs.
     */
    private List<Kategorija> LoadedKategorije2 = new ArrayList<>();
    private String[] arraySpinner;
    private List<String> listID = new ArrayList<>();
    /**
     * Scratch counter reset for each category. It counts how many existing labels already equal
     * that category's name.
     */
    private int count = 0;

    /**
     * Set in onCreate and again in onAttach. The casts throw ClassCastException unless the host is
     * a SosedMenuActivity.
     */
    private SosedMenuActivity context;

    /**
     * The argument is stored under "p1" and read back into typeOfNot in onCreate.
     */
    public static SosedListFragment newInstance(int param1) {
        SosedListFragment fragment = new SosedListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public SosedListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }
        context = (SosedMenuActivity)getActivity();
        // Keeps this instance, and so its fields and context.filter-driven state, across activity
        // recreation. onCreateView still runs again and rebuilds the lists.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sosed_list, container, false);

        listView = (ListView)v.findViewById(R.id.pobudeListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Clicks are ignored until data is loaded. position indexes sosedList directly,
                // and nn.ID must be numeric or parseInt throws.
                if (AppController.infoHubData.Sosed != null && sosedList != null){
                    Sosed nn = sosedList.get(position);
                    context.NavigateToSosedDetails(Integer.parseInt(nn.ID));
                }
            }
        });

        srl = (SwipeRefreshLayout) v.findViewById(R.id.swipeView);
        srl.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshNotifications();
            }
        });

        confirm = (Button) v.findViewById(R.id.confirm);
        progress = (FrameLayout) v.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) v.findViewById(R.id.notTypeText);
        filterImg = (ImageView) v.findViewById(R.id.filterImg);
        closeFilter = (ImageView) v.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        // Lets the sliding panel ask the nested scroll view inside it for its scroll offset (see
        // NestedScrollableViewHelper).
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

        // With touch dragging off, the panel moves only through filterImg, closeFilter, confirm
        // and removeFilter.
        mLayout.setTouchEnabled(false);

        // Replaced on each onCreateView. If Sosed is still null it stays empty and adapter stays
        // null, so RefreshNotifications and GetOldNotifications do nothing until the broadcast
        // arrives.
        sosedList = new ArrayList<>();

        if (AppController.infoHubData.Sosed != null){

            // Walks the source from last to first, so the display order is reversed. Hidden
            // entries keep their slot as the shared placeholder. Example: [A, B(hidden), C]
            // becomes [C, nullSosed, A].
            for(int i = AppController.infoHubData.Sosed.size() - 1; i >= 0 ; i--){
                if (AppController.infoHubData.Sosed.get(i).Visible) {
                    sosedList.add(AppController.infoHubData.Sosed.get(i));
                }else
                {
                    sosedList.add(nullSosed);
                }
            }
            // A separate copy is needed because the filters clear sosedList and refill it from
            // this list.
            sosedListBackup = new ArrayList<>();
            sosedListBackup.addAll(sosedList);

            refreshFilterIcon();

            // Button clicks inside an item report the adapter position to LikePost.
            adapter = new SosedAdapter(context, sosedList, context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });

            // The two IDs name the toggle button and the expandable area inside each item layout.
            slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);
            adapter.notifyDataSetChanged();
            // The progress overlay is hidden only when data was present. Otherwise it stays until
            // the broadcast receiver hides it.
            progress.setVisibility(View.GONE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Runs even without data. Any listener that fires early reaches RefreshNotifications,
        // which returns at once while adapter is null.
        InitFilters();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        context.SetSearchVisible(true);
        ((SosedMenuActivity) getActivity()).ChangeSettingsTitle("Seznam Sporočil Sosed Sosedu");

    }

    private void InitFilters(){
        // Provider labels are added in AppController.providers order, which onSelectedListener
        // relies on to map selected[i] back to a provider.
        providersSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);

        if (AppController.providers != null) {
            for(Provider pr : AppController.providers){
                providersSpinnerAdapter.add(pr.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);

            // Restores the provider selection kept in the activity's filter, so it survives this
            // view being rebuilt.
            if (context.filter.selectedProv != null){
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }

        // Each status change is stored in the shared filter and the list is rebuilt from the
        // backup.
        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setStatusSelectedS(position);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        PobudeCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();
        LoadedKategorije2 = new ArrayList<>();

        PobudeCategoryList.add("Vse kategorije");
        count = 0;
        // Keeps only the first category of each name. Example: names [Park, Cesta, Park] give
        // labels ["Vse kategorije", Park, Cesta] and LoadedKategorije [Park, Cesta], while
        // LoadedKategorije2 keeps all three.
        if (AppController.infoHubData.kategorijeSosedSosedu != null && AppController.infoHubData.kategorijeSosedSosedu.size() >0) {
            for (Kategorija kategorija : AppController.infoHubData.kategorijeSosedSosedu) {
                for (String pobudaCat : PobudeCategoryList) {
                    if (pobudaCat.equals(kategorija.Name)) {
                        count = count + 1;
                    }
                }

                LoadedKategorije2.add(kategorija);

                // only the first category with a given name is shown in the spinner
                if (count == 0) {
                    PobudeCategoryList.add(kategorija.Name);
                    LoadedKategorije.add(kategorija);
                }
                count = 0;
            }
        }

        arraySpinner = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);

        pobudeCategoryAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arraySpinner);

        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);

        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For p > 0, collects the IDs of every category sharing the name of
                // LoadedKategorije entry p-1, so both "Park" entries above are selected together.
                // Position 0 passes an empty ID list.
                if (position != 0){
                    listID = new ArrayList<>();

                    for (Kategorija kategorija:LoadedKategorije2){
                        if (kategorija.Name.equals(LoadedKategorije.get(position-1).Name)){
                            listID.add(kategorija.ID);
                        }
                    }
                    context.filter.setCategorySelected(listID);
                }else {
                    listID = new ArrayList<>();
                    context.filter.setCategorySelected(listID);
                }
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The saved position is applied before the listener is attached, and the listener then
        // records each later change.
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
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // After the filter is cleared, the full backup is restored directly instead of
                // being passed through getFilteredSosed.
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }

    private void GetOldNotifications(){
        // The adapter exists only once data has been loaded, and sosedListBackup is set at the
        // same point.
        if (adapter == null) {
            return;
        }
        sosedList.clear();
        sosedList.addAll(sosedListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    /**
     * Always filters from sosedListBackup, so successive filters do not compound on earlier
     * results. The list is refilled in place because the adapter holds that same instance.
     */
    private void RefreshNotifications(){
        if (sosedList != null && adapter != null) {
            sosedList.clear();
            List<Sosed> nfs = context.filter.getFilteredSosed(sosedListBackup);
            sosedList.addAll(nfs);
            adapter.notifyDataSetChanged();
            // Stops a swipe-to-refresh spinner. This is reached only when the adapter exists, so a
            // swipe before data loads keeps spinning until the broadcast receiver stops it.
            srl.setRefreshing(false);
            refreshFilterIcon();
        }
    }

    private void refreshFilterIcon(){
        // Any exception here is ignored and leaves the icon unchanged.
        try{
            if (context.filter.isFilterActive){
                filterImg.setImageResource(R.drawable.filteron);
            }else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        }catch (Exception ex){

        }
    }



    /**
     * selected[i] is taken to match AppController.providers.get(i), because the spinner was filled
     * in that order. Both the provider list and the array are read up to providers.size().
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {

            List<Provider> prov = new ArrayList<>();
            for (int i = 0; i < AppController.providers.size(); i++) {
                if (selected[i]) {
                    prov.add(AppController.providers.get(i));
                }
            }
            context.filter.setProviders(prov, selected);
            RefreshNotifications();
        }
    };

    /**
     * Maps typeOfNot to a string resource. 1 through 4 have their own strings, and any other value
     * gets the same string as 1.
     */
    private String getNotificationType()
    {
        String tit = "";
        switch (typeOfNot)
        {
            case 1: //Obvestila
                tit = context.getResources().getString(R.string.obvestila);
                break;
            case 2: //Ponudbe
                tit = context.getResources().getString(R.string.ponudbe);
                break;
            case 3: //Kartice Zvestobe
                tit = context.getResources().getString(R.string.karticaZvestobe);
                break;
            case 4: //Happy Hour
                tit = context.getResources().getString(R.string.happyHour);
                break;
            default:
                tit = context.getResources().getString(R.string.obvestila);
        }
        return tit;
    }



    /**
     * Only asks the slide adapter to redraw. sosedList.get(i) throws IndexOutOfBoundsException for
     * a position outside the displayed list.
     */
    private void LikePost(int i)
    {
        Sosed n = sosedList.get(i);
        slideAdapter.notifyDataSetChanged();
    }


    /**
     * Copies the input, so the caller's list is never changed. It then removes in place every item
     * the type predicate rejects. A typeOfNot outside 1 to 5 removes nothing and only sorts.
     */
    private List<Notification> GetByType(List<Notification> nt)
    {
        List<Notification> filtered = new ArrayList<>();
        filtered.addAll(nt);

        switch (typeOfNot)
        {
            case 1: {
                //Obvestila general
                CollectionUtils.filter(filtered, new Predicate<Notification>() {
                    public boolean evaluate(Notification object) {
                        return object.TypeOfNotification == 0 && object.Visible;
                    }
                });
                break;
            }
            case 2: {
                //ponudbe all
                CollectionUtils.filter(filtered, new Predicate<Notification>() {
                    public boolean evaluate(Notification object) {
                        return (object.TypeOfNotification == 1 || object.TypeOfNotification == 3 || object.TypeOfNotification == 5 || object.TypeOfNotification == 6) && object.Visible;
                    }
                });
                break;
            }
            case 3: {
                //kartice zvestobe
                CollectionUtils.filter(filtered, new Predicate<Notification>() {
                    public boolean evaluate(Notification object) {
                        return object.TypeOfNotification == 2 && object.Visible;
                    }
                });
                break;
            }
            case 4: {
                //Happy Hour
                CollectionUtils.filter(filtered, new Predicate<Notification>() {
                    public boolean evaluate(Notification object) {
                        return object.TypeOfNotification == 4 && object.Visible;
                    }
                });
                break;
            }
            case 5: {
                //Sistemsko sporocilo
                CollectionUtils.filter(filtered, new Predicate<Notification>() {
                    public boolean evaluate(Notification object) {
                        return object.isSystemMessage && object.Visible;
                    }
                });
                break;
            }
        }
        // Comparing o2 to o1 reverses the natural order of Notification, so the result is sorted
        // descending.
        Collections.sort(filtered, new Comparator<Notification>() {
            public int compare(Notification o1, Notification o2) {
                return o2.compareTo(o1);
            }
        });

        return filtered;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity() and not the parameter. Both normally refer to the same host during
        // onAttach.
        this.context = (SosedMenuActivity)getActivity();

        // Because the instance is retained, a re-attach after recreation may find an adapter
        // already built and redraw it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


        // Each attach registers once and each onDetach unregisters, so a retained fragment does
        // not build up duplicate registrations.
        LocalBroadcastManager.getInstance(context).registerReceiver((mPobudeReceiver),
                new IntentFilter("notifications-event")
        );
    }

    /**
     * Rebuilds the list the same way onCreateView does and replaces the backup, so any active
     * filter or search result is dropped. It also creates fresh adapters. If it arrives before
     * onCreateView has set sosedList or the views, the resulting exception is caught and the
     * update is skipped.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppController.infoHubData.Sosed != null){
                try {
                    sosedList.clear();
                    for(int i = AppController.infoHubData.Sosed.size() - 1; i >= 0 ; i--){
                        if (AppController.infoHubData.Sosed.get(i).Visible) {
                            sosedList.add(AppController.infoHubData.Sosed.get(i));
                        }else
                        {
                            sosedList.add(nullSosed);
                        }
                    }

                    sosedListBackup = new ArrayList<>();
                    sosedListBackup.addAll( sosedList);

                    refreshFilterIcon();

                    adapter = new SosedAdapter(SosedListFragment.this.context, sosedList, SosedListFragment.this.context, new BtnClickListener() {
                        @Override
                        public void onBtnClick(int position) {
                            LikePost(position);
                        }
                    });

                    slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                    listView.setAdapter(slideAdapter);
                    adapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    // Ends a pull-to-refresh that started before data was available.
                    srl.setRefreshing(false);
                }catch (Exception ex){

                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the stored activity, because the receiver was registered with that same activity.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    /**
     * Restores the full backup first, so each call searches all entries and not the previous
     * result, and any panel filter is also dropped. An empty s leaves the full list. Otherwise it
     * keeps entries with a non-null ID whose SegmentTitle, Title or Content contains s, ignoring
     * case. For example, "park" matches the title "Parking".
     */
    public void UpdateSearch(final CharSequence s)
    {
        ClearDropSearch();
        if(sosedList != null && s.length() > 0){
            CollectionUtils.filter(sosedList, new Predicate<Sosed>() {
                @Override
                public boolean evaluate(Sosed object) {

                    return object.ID != null && (object.SegmentTitle.toLowerCase().contains(s.toString().toLowerCase()) ||
                            object.Title.toLowerCase().contains(s.toString().toLowerCase()) || object.Content.toLowerCase().contains(s.toString().toLowerCase()));
                }
            });
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Starts from the full backup. Type 0 keeps entries whose Status text contains position-1, so
     * position 3 keeps those containing "2", "12" included. Type 1 keeps entries whose CategoryID
     * equals categoryId as text. Position 0 or any other type leaves the full list.
     */
    public void UpdateDropSearch(final Integer position, int type, final Integer categoryId)
    {
        ClearDropSearch();
        switch (type){
            case 0:
                if(sosedList != null && position != 0) {
                    CollectionUtils.filter(sosedList, new Predicate<Sosed>() {
                        @Override
                        public boolean evaluate(Sosed object) {
                            return object.Status.contains(Integer.toString(position-1));
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if(sosedList != null && position != 0) {
                    CollectionUtils.filter(sosedList, new Predicate<Sosed>() {
                        @Override
                        public boolean evaluate(Sosed object) {
                            if (object.ID != null && object.CategoryID != null) {
                                return object.CategoryID.equals(Integer.toString(categoryId));
                            } else {
                                return false;
                            }
                        }
                    });
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
    /**
     * Requires adapter and sosedListBackup to be set, which happens only once data is loaded.
     * Before that, this method throws NullPointerException.
     */
    public void ClearDropSearch()
    {
        sosedList.clear();
        sosedList.addAll(sosedListBackup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports the scroll offset of a NestedScrollView to the sliding panel. Sliding up, it returns
     * scrollY. Otherwise it returns the distance left to the bottom, for example child bottom 1500
     * minus (height 800 plus scrollY 500) gives 200. Any other view type reports 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {

        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if(isSlidingUp){
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView)scrollableView);
                    View child = nsv.getChildAt(0);
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            }else{
                return 0;
            }
        }
    }
}
