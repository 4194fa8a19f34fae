/*
 * Shows the activity's list of pobude (items from AppController.infoHubData.Pobude) in a
 * swipe-refreshable, expandable ListView, with a slide-up panel of filter controls. The source
 * list is copied newest-first into pobudeList, and pobudeListBackup keeps that unfiltered copy.
 * Every filter, search or reset first restores pobudeList from the backup and then narrows it in
 * place, so the adapter keeps the same list object. Filter choices are stored in the activity's
 * shared filter object, which does the actual filtering. A local "notifications-event" broadcast
 * rebuilds both lists and the adapters when new data arrives.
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

import si.branevia.infohub.Activities.PobudeMenuActivity;
import si.branevia.infohub.Adapters.PobudeAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

/**
 * Needs to be hosted by PobudeMenuActivity, because both onCreate and onAttach cast the activity
 * to that type.
 */
public class PobudeListFragment extends Fragment {
    public SlidingUpPanelLayout mLayout;
    private ListView listView;
    private ImageView searchBtn;
    private ImageView filterImg;
    private SwipeRefreshLayout srl;
    private FrameLayout progress;
    private int typeOfNot;
    private PobudeMenuActivity context;
    private EditText editTexbox;
    private TextView notTypeText;
    private Button PnotButton;
    private Button confirm;
    private ImageView closeFilter;
    private Boolean SearchActive=false;
    private Button removeFilter;
    /**
     * Status string of the row that was tapped last, read as an integer to decide whether the tap
     * opens the details screen.
     */
    private String StatusValue = null;
    private si.branevia.infohub.Adapters.PobudeAdapter adapter;
    private SlideExpandableListAdapter slideAdapter;
    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;
    private Spinner filter_category, filter_time, filter_discount, filter_location, filter_expires, filter_per_page, filter_status;
    /**
     * Backing list of the adapter. Filters change it in place, and only the broadcast receiver
     * replaces it, together with a new adapter.
     */
    private List<Pobuda> pobudeList;
    /**
     * Unfiltered snapshot in display order. Every reset copies from here, so filters never stack
     * on one another.
     */
    private List<Pobuda> pobudeListBackup;
    private String[] arraySpinner;
    /**
     * One shared placeholder, added once for each hidden source entry so that list positions stay
     * in step with the reversed source.
     */
    private Pobuda nullPobuda = new Pobuda();
    private List<String> listID = new ArrayList<>();
    private ArrayAdapter<String> pobudeCategoryAdapter;
    private int count = 0;
    /**
     * Spinner labels, with "Vse kategorije" at index 0 followed by one label per distinct category
     * name.
     */
    private List<String> PobudeCategoryList = new ArrayList<>();
    /**
     * Categories with distinct names, where spinner position p maps to index p-1.
     */
    private List<Kategorija> LoadedKategorije = new ArrayList<>();
    /**
     * Every loaded category, including ones whose name repeats, used to collect all IDs that share
     * a chosen name.
     */
    private List<Kategorija> LoadedKategorije2 = new ArrayList<>();

    /**
     * Maps the spinner's flags to providers by index, so selected must have at least as many
     * entries as AppController.providers. Example: providers [A,B,C] with flags [true,false,true]
     * gives [A,C]. The flags are stored too, so the selection can be restored later.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {
            List<Provider> filterProviders = new ArrayList<>();
            for (int i = 0; i < AppController.providers.size(); i++) {
                if(selected[i]) {
                    filterProviders.add(AppController.providers.get(i));
                }
            }
            context.filter.setProviders(filterProviders, selected);
            RefreshNotifications();
        }
    };

    /**
     * Stores the type under "p1". onCreate reads it into typeOfNot, which drives
     * getNotificationType and GetByType.
     */
    public static PobudeListFragment newInstance(int type) {
        PobudeListFragment fragment = new PobudeListFragment();
        Bundle args = new Bundle();

        args.putInt("p1", type);
        fragment.setArguments(args);
        return fragment;
    }

    public PobudeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }

        context = (PobudeMenuActivity) getActivity();
        // The retained instance keeps its lists across configuration changes, while onCreateView
        // still runs again for each new view.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pobude_list, container, false);

        // Get ListView object from xml
        listView = (ListView) view.findViewById(R.id.pobudeListView);

        // ListView Item Click Listener
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The list is null until data has loaded, so taps before that are ignored.
                if (AppController.infoHubData.Pobude == null || pobudeList == null) {
                    return;
                }

                StatusValue = pobudeList.get(position).Status;
                // Status is parsed as an integer, and rows whose status is 0 do nothing when
                // tapped.
                if(Integer.parseInt(StatusValue)!=0){
                    context.NavigateToPobudaDetails(Integer.parseInt(pobudeList.get(position).ID),1);
                }

            }

        });

        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only reapplies the current filter to the backup and does not fetch
                // anything. RefreshNotifications clears the spinner.
                RefreshNotifications();
            }
        });

        progress = (FrameLayout) view.findViewById(R.id.not_list_progress);


        filterImg = (ImageView) view.findViewById(R.id.filterImg);
        closeFilter = (ImageView) view.findViewById(R.id.closeFilter);
        confirm = (Button) view.findViewById(R.id.confirm);

        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // Lets the panel read the nested scroll position of its content, so it can tell when the
        // content is scrolled to an edge.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        providersSpinner = (MultiSpinner) view.findViewById(R.id.filter_provider);
        filter_time = (Spinner) view.findViewById(R.id.filter_time);
        filter_discount = (Spinner) view.findViewById(R.id.filter_discount);
        filter_location = (Spinner) view.findViewById(R.id.filter_location);
        filter_expires = (Spinner) view.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner) view.findViewById(R.id.filter_per_page);
        removeFilter = (Button) view.findViewById(R.id.removeFilter);
        filter_status = (Spinner) view.findViewById(R.id.filter_per_pobudestatusF);
        filter_category = (Spinner) view.findViewById(R.id.filter_per_pobudeKatF);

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

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // With touch off, the panel moves only through the filter icon and the close, confirm and
        // remove buttons.
        mLayout.setTouchEnabled(false);




        // If data has not loaded yet, the list stays null and the progress overlay stays up until
        // the broadcast receiver fills it in.
        if (AppController.infoHubData.Pobude != null) {

            pobudeList = new ArrayList<>();

            // Walks the source backwards, so the last source entry is shown first. Example: source
            // [a, b(hidden), c] becomes [c, placeholder, a].
            for (int x = AppController.infoHubData.Pobude.size() - 1; x >= 0; x--) {
                if (AppController.infoHubData.Pobude.get(x).Visible) {
                    pobudeList.add(AppController.infoHubData.Pobude.get(x));
                } else {
                    pobudeList.add(nullPobuda);
                }
            }
            // A separate list holding the same element objects, so later in-place filtering leaves
            // it intact.
            pobudeListBackup = new ArrayList<>();
            pobudeListBackup.addAll(pobudeList);
            refreshFilterIcon();

            // Assign adapter to ListView
            adapter = new PobudeAdapter(context, pobudeList, context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });
            // Wraps the adapter so each row can expand and collapse through the given toggle
            // button and expandable view ids.
            slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);

            adapter.notifyDataSetChanged();

            progress.setVisibility(View.GONE);
        }

        // Runs even when data is missing. Its listeners only act once pobudeList exists.
        InitFilters();
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Turns the activity's search on for this screen; PobudeMenuFragment turns it off.
        context.SetSearchVisible(true);
        ((PobudeMenuActivity)getActivity()).ChangeSettingsTitle("Seznam Pobud");
    }


    /**
     * For a NestedScrollView, returns the distance from the top when sliding up, otherwise the
     * distance left to the bottom. Zero means the content is at that edge. Other views always
     * report 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if(isSlidingUp){
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    // Example: child bottom 1200, view height 800 and scrollY 300 give 1200 - (800
                    // + 300) = 100 pixels still below.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Fills the panel's spinners and wires their listeners. It runs on every view creation, so the
     * category lists are rebuilt each time.
     */
    private void InitFilters() {
        providersSpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        if (AppController.providers != null) {
            for (Provider provider : AppController.providers) {
                providersSpinnerAdapter.add(provider.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            // Restores the earlier provider choice from the shared filter, so it survives the view
            // being recreated.
            if (context.filter.selectedProv != null) {
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }


        // The raw spinner position goes straight to the filter. A Spinner also reports its first
        // selection after layout, which triggers a refresh.
        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                context.filter.setStatusSelected(position);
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
        // Keeps the first category of each name as a spinner entry, while every category goes into
        // LoadedKategorije2. Example: [{1,"Ceste"},{2,"Parki"},{3,"Ceste"}] gives labels ["Vse
        // kategorije","Ceste","Parki"], LoadedKategorije [1,2] and LoadedKategorije2 [1,2,3].
        if (AppController.infoHubData.kategorijePobud != null && AppController.infoHubData.kategorijePobud.size() > 0) {
            for (Kategorija kat : AppController.infoHubData.kategorijePobud) {
                // Counts how many existing labels already equal this name. Zero means the name is
                // new.
                for (String segm : PobudeCategoryList) {
                    if (segm.equals(kat.Name)) {
                        count++;
                    }
                }
                LoadedKategorije2.add(kat);
                if (count == 0) {
                    PobudeCategoryList.add(kat.Name);
                    LoadedKategorije.add(kat);
                }
                count = 0;
            }
        }
        arraySpinner = new String[PobudeCategoryList.size()];
        arraySpinner = PobudeCategoryList.toArray(arraySpinner);

        pobudeCategoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);
        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the category filter. Any other position collects the ID of
                // every category sharing that name. Example: picking "Ceste" (position 1) gives
                // listID ["1","3"].
                if (position != 0) {
                    listID = new ArrayList<>();
                    for (Kategorija kat : LoadedKategorije2) {
                        if (kat.Name.equals(LoadedKategorije.get(position - 1).Name)) {
                            listID.add(kat.ID);
                        }
                    }
                    context.filter.setCategorySelected(listID);
                } else {
                   context.filter.setCategorySelected(listID =new ArrayList<String>());
                }
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
               // Clears the shared filter, then restores the full backup directly instead of
               // running it through the filter.
               context.filter.clear();
                GetOldNotifications();
            }
        });
    }





    /**
     * Restores the unfiltered list and updates the filter icon to match the cleared filter.
     */
    private void GetOldNotifications() {
        if (pobudeList == null) return;
        pobudeList.clear();
        pobudeList.addAll(pobudeListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    /**
     * Always starts from the backup and replaces the contents in place, so the adapter keeps the
     * same list and filters do not compound. Nothing happens before data has loaded.
     */
    private void RefreshNotifications() {
        if (pobudeList != null) {
            pobudeList.clear();
            pobudeList.addAll(context.filter.getFilteredPobude(pobudeListBackup));
            adapter.notifyDataSetChanged();
            srl.setRefreshing(false);
            refreshFilterIcon();
        }
    }

    /**
     * The icon mirrors filter.isFilterActive. Any exception here is caught and leaves the icon
     * unchanged.
     */
    private void refreshFilterIcon() {
        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        } catch (Exception e) { }
    }

    /**
     * Maps typeOfNot 1 to 4 to a string resource. Any other value falls back to the same text as
     * 1.
     */
    private String getNotificationType() {
        switch (typeOfNot) {
            case 1: // Notifications
                return context.getResources().getString(R.string.obvestila);
            case 2: {//Celotne
                return context.getResources().getString(R.string.ponudbe);
            }
            case 3: //karitce
            {
                return context.getResources().getString(R.string.karticaZvestobe);
            }
            case 4: //Happy
            {
                return context.getResources().getString(R.string.happyHour);
            }

            default:
                return context.getResources().getString(R.string.obvestila);

        }
    }
    /**
     * Receives the row position from the adapter's button callback and redraws the list through
     * the slide adapter.
     */
    private void LikePost(int position) {

        Pobuda temp = pobudeList.get(position);
        slideAdapter.notifyDataSetChanged();


    }

    /**
     * Works on a copy, so the caller's list is untouched. It keeps only visible entries of the
     * type codes for typeOfNot, for example codes 1, 3, 5 and 6 for type 2, and system messages
     * for type 5. Any other typeOfNot applies no filter, but the result is still sorted.
     */
    private List<Notification> GetByType(List<Notification> tmpList){
        List<Notification> newList = new ArrayList<>();
        newList.addAll(tmpList);
        switch(typeOfNot){
            case 1:{ // Obvestila
               CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        return (notification.TypeOfNotification == 0 && notification.Visible);
                    }
               });
               break; }
            case 2:{  //Celotne ponudbe
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                    return ((notification.TypeOfNotification == 1 || notification.TypeOfNotification == 3 || notification.TypeOfNotification == 5 || notification.TypeOfNotification == 6) && notification.Visible);
                    }
                });
               break; }
            case 3:{ //Kartice Zvestobe 2
               CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                    return (notification.TypeOfNotification == 2 && notification.Visible);
                    }
                });
                break; }
            case 4:{ // Happy Hour Liste
               CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                    return (notification.TypeOfNotification == 4 && notification.Visible);
                    }
                });
                break; }

            case 5:{ // Sistemska Obvestila
                CollectionUtils.filter(newList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                    return (notification.isSystemMessage && notification.Visible);
                    }
                });
                break; }
        }
        Collections.sort(newList, new Comparator<Notification>(){
            // Swapping the arguments reverses the natural order of compareTo.
            public int compare(Notification obj1, Notification obj2) {
                // Descending order
                return obj2.compareTo(obj1);
            }
        });

        return newList;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the current activity again, because a retained fragment is attached to a new
        // activity after recreation.
        this.context = (PobudeMenuActivity) getActivity();
        if(adapter!=null)
            adapter.notifyDataSetChanged();
        // Registered on attach and unregistered in onDetach. LocalBroadcastManager keeps one
        // instance per application, so both calls reach the same manager even though they pass
        // different contexts.
        LocalBroadcastManager.getInstance(context).registerReceiver(mPobudeReceiver, new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    /**
     * Restores the full list, then keeps entries with a non-null ID whose segment title, title or
     * short content contains the text, ignoring case. Example: "park" matches the title "Mestni
     * Park". Empty text leaves the full list.
     */
    public void UpdateSearch(final CharSequence search) {
        ClearDropSearch();
        if (pobudeList != null && search.length() > 0) {
         CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
            @Override
            public boolean evaluate(Pobuda aPobuda) {

            return  aPobuda.ID != null && (aPobuda.SegmentTitle.toLowerCase().contains(search.toString().toLowerCase()) || aPobuda.Title.toLowerCase().contains(search.toString().toLowerCase()) || aPobuda.ShortContent.toLowerCase().contains(search.toString().toLowerCase()));
            }
        });

        adapter.notifyDataSetChanged();
        }
    }


    /**
     * The selection argument picks the field: 0 for status, 1 for category, 2 for segment. A type
     * of 0 means no narrowing, so the list stays fully restored.
     */
    public void UpdateDropSearch(final Integer type, final int selection, final Integer value) {
        ClearDropSearch();
        switch (selection) {
            case 0:{ //Status
            if (pobudeList != null && type != 0) {
               CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                   @Override
                   public boolean evaluate(Pobuda aPobuda) {
                       // The spinner position is shifted down by one and tested as a substring.
                       // Example: type 3 keeps statuses containing "2", which includes "12".
                       return aPobuda.Status.contains(Integer.toString(type - 1));
                   }
               });
                adapter.notifyDataSetChanged();
            }
            break; }
            case 1:{//Categories
            if (pobudeList != null && type != 0) {
               CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                    @Override
                    public boolean evaluate(Pobuda aPobuda) {
                         if(aPobuda.ID!=null && aPobuda.CategoryID!=null){
                             // Compares the category ID string with value. Entries with a null ID
                             // or a null category are dropped.
                             return aPobuda.CategoryID.equals(Integer.toString(value));
                         } else { return false; }
                    }
                });
                adapter.notifyDataSetChanged();
            }

            break;}
            case 2: {//Segments
              if( pobudeList != null){
                  final String name = value.toString();
                  if(type != 0){
                CollectionUtils.filter(pobudeList, new Predicate<Pobuda>() {
                    @Override
                    public boolean evaluate(Pobuda aPobuda) {
                        if(aPobuda.ID!=null && aPobuda.SegmentID!=null){
                         // Same test as the category case, applied to SegmentID.
                         return aPobuda.SegmentID.equals(Integer.toString(value));
                        } else { return false; }
                    }
                });
                adapter.notifyDataSetChanged();
              }}
            break; }

        }

    }

    /**
     * Resets to the full snapshot without touching the shared filter or the icon.
     */
    public void ClearDropSearch(){
        if (pobudeList == null) return;
        pobudeList.clear();
        pobudeList.addAll(pobudeListBackup);
        adapter.notifyDataSetChanged();
    }

    /**
     * Repeats the list setup from onCreateView with fresh data, replacing both lists and both
     * adapters. Any exception during the rebuild is caught and ignored.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppController.infoHubData.Pobude != null) {
                try {
                    pobudeList = new ArrayList<>();

                    for (int x = AppController.infoHubData.Pobude.size() - 1; x >= 0; x--) {
                        if (AppController.infoHubData.Pobude.get(x).Visible) {
                            pobudeList.add(AppController.infoHubData.Pobude.get(x));
                        } else {
                            pobudeList.add(nullPobuda);
                        }
                    }

                    pobudeListBackup = new ArrayList<>();
                    pobudeListBackup.addAll(pobudeList);
                    refreshFilterIcon();

                    // The outer fragment's context is needed here because the onReceive parameter
                    // hides it.
                    adapter = new PobudeAdapter(PobudeListFragment.this.context, pobudeList, PobudeListFragment.this.context, new BtnClickListener() {
                        @Override
                        public void onBtnClick(int position) {
                            LikePost(position);
                        }
                    });

                    slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                    listView.setAdapter(slideAdapter);

                    adapter.notifyDataSetChanged();

                    progress.setVisibility(View.GONE);
                    // Stops the swipe spinner, in case the refresh was started by a pull.
                    srl.setRefreshing(false);
                } catch (Exception e) {

                }
            }
        }
    };

}
