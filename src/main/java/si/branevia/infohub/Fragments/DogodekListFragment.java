/*
 * Shows the event list for DogodekMenuActivity, with a sliding-up filter panel, text and category
 * search, and pull-to-refresh. Events are read from AppController.infoHubData.Dogodki into
 * dogodekListBackup. dogodekList, the list the adapter draws, is then rebuilt from that backup by
 * each filter, search or reset, and none of these fetch new data. Filter choices are stored in the
 * activity's shared filter object, which also produces the filtered list and reports whether the
 * filter icon shows as active. A local broadcast named "notifications-event", registered in
 * onAttach and removed in onDetach, reloads the events and replaces the adapter.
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

public class DogodekListFragment extends Fragment {
    /**
     * List the adapter draws; filters and searches change it in place with clear and addAll so the
     * adapter keeps the same object, and only a full reload assigns a new list together with a new
     * adapter.
     */
    private List<Dogodek> dogodekList;
    /**
     * Unfiltered snapshot taken at load time; every filter, search and reset copies from it, so it
     * must be replaced whenever the events are reloaded.
     */
    private List<Dogodek> dogodekListBackup;
    private ListView listView;
    private DogodekAdapter adapter;
    /**
     * One shared placeholder stands in for every hidden event, so the list keeps one row per
     * source event.
     */
    private Dogodek nullDogodek = new Dogodek();
    private SwipeRefreshLayout srl;
    private Button confirm;
    private FrameLayout progress;
    private DogodekMenuActivity context;
    /**
     * Screen type from the "p1" argument; read by getNotificationType and GetByType.
     */
    private int typeOfNot;

    private Button PnotButton;

    private String[] arraySpinner;
    private List<String> PobudeCategoryList = new ArrayList<>();

    private TextView notTypeText;
    private ArrayAdapter<String> pobudeCategoryAdapter;

    public SlidingUpPanelLayout mLayout;

    /**
     * First category seen for each distinct name, in the same order as the category spinner's
     * entries after "Vse kategorije", so spinner position p maps to index p - 1.
     */
    private List<Kategorija> LoadedKategorije = new ArrayList<>();
    private List<Kategorija> LoadedKategorije2 = new ArrayList<>(); // pomemben
                                                                    // za
                                                                    // filter

    private List<String> listID = new ArrayList<>();

    /**
     * Match counter for the duplicate-name check in InitFilters; reset to zero after each
     * category.
     */
    private int count = 0;

    private ImageView filterImg;
    private ImageView closeFilter;
    private Button removeFilter;

    private SlideExpandableListAdapter slideAdapter;

    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;
    private Spinner filter_status;
    private Spinner filter_category;
    private Spinner filter_per_page;
    private Spinner filter_discount;
    private Spinner filter_expires;
    private Spinner filter_time;
    private Spinner filter_location;

    /**
     * Stores the screen type under "p1" in the arguments so it survives recreation; onCreate reads
     * it back.
     */
    public static DogodekListFragment newInstance(int param1) {
        DogodekListFragment fragment = new DogodekListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public DogodekListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }

        context = (DogodekMenuActivity) getActivity();
        // Keeps this instance and its fields across configuration changes; onCreateView still
        // rebuilds the list from AppController each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_dogodek_list, container, false);

        listView = (ListView) view.findViewById(R.id.DogodekListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (AppController.infoHubData.Dogodki != null && dogodekList != null) {
                    // Runs only after the events are loaded; the row position indexes dogodekList
                    // directly, and the string ID is parsed as an integer for the details screen.
                    context.NavigateToEventDetails(Integer.parseInt(dogodekList.get(position).ID));
                }
            }
        });

        srl = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        // Pulling down only reapplies the current filter to the backup list; it does not reload
        // events, and RefreshNotifications stops the spinner.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh content
                RefreshNotifications();
            }
        });

        confirm = (Button) view.findViewById(R.id.confirm);

        progress = (FrameLayout) view.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) view.findViewById(R.id.notTypeText);

        filterImg = (ImageView) view.findViewById(R.id.filterImg);
        closeFilter = (ImageView) view.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // Lets the panel judge the scroll position of its NestedScrollView content; see
        // NestedScrollableViewHelper.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        providersSpinner = (MultiSpinner) view.findViewById(R.id.filter_provider);
        filter_time = (Spinner) view.findViewById(R.id.filter_time);
        filter_discount = (Spinner) view.findViewById(R.id.filter_discount);
        filter_location = (Spinner) view.findViewById(R.id.filter_location);
        filter_expires = (Spinner) view.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner) view.findViewById(R.id.filter_per_page);
        removeFilter = (Button) view.findViewById(R.id.removeFilter);

        //Pobude Filteri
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
        // With touch off, the panel opens and closes only through filterImg, closeFilter, confirm
        // and removeFilter.
        mLayout.setTouchEnabled(false);

        if (AppController.infoHubData.Dogodki != null) {

            dogodekList = new ArrayList<>();

            // Walks the source from its end, so the list is in reverse order; for example, with 3
            // source events, source index 2 becomes row 0 and index 0 becomes row 2.
            for (int x = AppController.infoHubData.Dogodki.size() - 1; x >= 0; x--) {
                // An event is shown only if its Status contains "2" and it is Visible; others
                // become the placeholder, which keeps the row count equal to the source size.
                if (AppController.infoHubData.Dogodki.get(x).Status.contains("2") && AppController.infoHubData.Dogodki.get(x).Visible)
                    dogodekList.add(AppController.infoHubData.Dogodki.get(x));
                else
                    dogodekList.add(nullDogodek);
            }

            // Snapshot taken before any filter is applied; later filtering rebuilds dogodekList
            // from this copy.
            dogodekListBackup = new ArrayList<>();
            dogodekListBackup.addAll(dogodekList);

            refreshFilterIcon();
            adapter = new DogodekAdapter(context, dogodekList, context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });

            // Wraps the adapter so each row's toggle button expands its expandable section; the
            // ListView gets the wrapper, not DogodekAdapter.
            slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Runs even when no events are loaded; the filter listeners then only record choices,
        // because RefreshNotifications does nothing while dogodekList is null.
        InitFilters();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the activity's search on for this screen; DogodekMenuFragment turns it off again
        // on its own resume.
        context.SetSearchVisible(true);
        ((DogodekMenuActivity) getActivity()).ChangeSettingsTitle("Seznam dogodkov");
    }

    private void InitFilters() {
        providersSpinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // Spinner entries follow the order of AppController.providers, which onSelectedListener
        // relies on to map the selected flags back to providers.
        if (AppController.providers != null) {
            for (Provider p : AppController.providers)
                providersSpinnerAdapter.add(p.Title);

            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            // Restores earlier provider choices from the shared filter, so reopening the screen
            // shows them.
            if (context.filter.selectedProv != null)
                providersSpinner.setSelected(context.filter.selectedProv);
        }

        filter_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android spinners report their initial selection after layout, so this also runs
                // once when the view appears and applies the stored status.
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

        // Holds the AppController list itself, with every category including repeated names; the
        // category listener searches it for all IDs that share a chosen name.
        LoadedKategorije2 = AppController.infoHubData.kategorijeDogodki;

        // Position 0 always means no category filter.
        PobudeCategoryList.add("Vse kategorije");

        count = 0;

        if (AppController.infoHubData.kategorijeDogodki != null
                && AppController.infoHubData.kategorijeDogodki.size() > 0) {

            // Adds each name once: the inner loop counts earlier entries equal to it, and only a
            // count of 0 adds it. For example, A(1), B(2), A(3) gives the entries "Vse
            // kategorije", "A", "B" and LoadedKategorije A(1), B(2).
            for (int a = 0; a < AppController.infoHubData.kategorijeDogodki.size(); a++) {
                for (String str : PobudeCategoryList) {
                    if (str.equals(AppController.infoHubData.kategorijeDogodki.get(a).Name)) {
                        count++;
                    }
                }
                if (count == 0) {
                    PobudeCategoryList.add(AppController.infoHubData.kategorijeDogodki.get(a).Name);
                    LoadedKategorije.add(AppController.infoHubData.kategorijeDogodki.get(a));
                }

                count = 0;
            }
        }
        arraySpinner = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);

        pobudeCategoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_category.setAdapter(pobudeCategoryAdapter);

        filter_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // When the category source is null or empty, the spinner has only position 0, so
                // this branch never reads LoadedKategorije2 in that case.
                if (position != 0)
                {
                    listID = new ArrayList<>();

                    // Collects the IDs of every category with the chosen name; with A(1), B(2),
                    // A(3), picking "A" at position 1 gives the IDs of both A entries, 1 and 3.
                    for (Kategorija kat : LoadedKategorije2) {

                        if (kat.Name.equals(
                                LoadedKategorije.get(position - 1).Name)) {
                            listID.add(kat.ID);
                        }
                    }

                    context.filter.setCategorySelected(listID);

                } else {
                    // vse kategorije selected
                    listID = new ArrayList<>();
                    // An empty ID list clears the category filter.
                    context.filter.setCategorySelected(listID);
                }

                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Set before the listener is attached, which restores the stored page-size choice.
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
                context.filter.clear();
                // Restores the full backup directly rather than asking the cleared filter, then
                // updates the icon.
                GetOldNotifications();
            }
        });

    }

    /**
     * Undoes any filter or search by copying the backup back; the adapter sees the change because
     * the same list object is kept.
     */
    private void GetOldNotifications() {
        // nothing loaded yet
        if (dogodekList == null)
            return;
        dogodekList.clear();
        dogodekList.addAll(dogodekListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }

    /**
     * Rebuilds the shown list from the backup through the shared filter, so filters never narrow
     * an already filtered list; does nothing until events are loaded.
     */
    private void RefreshNotifications() {
        if (dogodekList != null) {
            dogodekList.clear();

            dogodekList.addAll(context.filter.getFilteredDogodek(dogodekListBackup));
            adapter.notifyDataSetChanged();
            // Ends the pull-to-refresh animation started by onRefresh.
            srl.setRefreshing(false);
            refreshFilterIcon();
        }
    }

    private void refreshFilterIcon() {
        // Any exception while reading the filter or setting the image is swallowed, and the icon
        // stays as it was.
        try {
            if (context.filter.isFilterActive)
                filterImg.setImageResource(R.drawable.filteron);
            else
                filterImg.setImageResource(R.drawable.filteroff);
        } catch (Exception e) {
        }
    }

    /**
     * Maps typeOfNot 1 to 4 to a title string; any other value falls back to the same string as 1.
     */
    private String getNotificationType() {
        switch (typeOfNot) {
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

    private void LikePost(int position) {

        Dogodek dogodek = dogodekList.get(position);

        // Notifies the wrapping adapter that the ListView uses, so the rows are redrawn.
        slideAdapter.notifyDataSetChanged();
    }

    private List<Notification> GetByType(List<Notification> notList) {
        List<Notification> returnList = new ArrayList<>();

        // Works on a copy because CollectionUtils.filter removes items in place, and the caller's
        // list must stay intact.
        returnList.addAll(notList);

        // Keeps only visible notifications of the types for typeOfNot: 1 keeps type 0; 2 keeps
        // types 1, 3, 5 and 6; 3 keeps type 2; 4 keeps type 4; 5 keeps system messages. Any other
        // value keeps everything, hidden ones included.
        switch (typeOfNot) {
            case 1:
                CollectionUtils.filter(returnList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        return notification.TypeOfNotification == 0 && notification.Visible;
                    }
                });
                break;
            case 2:
                CollectionUtils.filter(returnList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        return (notification.TypeOfNotification == 1
                                || notification.TypeOfNotification == 3
                                || notification.TypeOfNotification == 5
                                || notification.TypeOfNotification == 6) && notification.Visible;
                    }
                });
                break;
            case 3:
                CollectionUtils.filter(returnList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        return notification.TypeOfNotification == 2 && notification.Visible;
                    }
                });
                break;
            case 4:
                CollectionUtils.filter(returnList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        return notification.TypeOfNotification == 4 && notification.Visible;
                    }
                });
                break;
            case 5:
                CollectionUtils.filter(returnList, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification notification) {
                        return notification.isSystemMessage && notification.Visible;
                    }
                });
                break;
            default:
                break;
        }

        // Comparing rhs to lhs reverses Notification's natural order, so the largest sorts first.
        Collections.sort(returnList, new Comparator<Notification>() {
            @Override
            public int compare(Notification lhs, Notification rhs) {
                return rhs.compareTo(lhs);
            }
        });

        return returnList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity reference after each attach, since a retained instance outlives
        // the activity it was created with.
        this.context = (DogodekMenuActivity) context;

        if (adapter != null)
            adapter.notifyDataSetChanged();

        // Registered on attach and removed in onDetach, so broadcasts arrive only while attached;
        // on the first attach this happens before onCreateView, while the views are still null.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mPobudeReceiver,
                        new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses the field, which onAttach set to the same activity the receiver was registered
        // with.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mPobudeReceiver);
    }

    public void UpdateSearch(final CharSequence s) {
        // Starts from the full backup, so each search replaces the previous one instead of
        // narrowing it, and any filter result is dropped.
        ClearDropSearch();

        // Empty text leaves the full backup shown.
        if (dogodekList != null && s.length() > 0) {
            // Filters in place; entries with a null ID are removed, and the rest must contain the
            // text in SegmentTitle, Title or Content, ignoring case, so "koncert" matches a Title
            // "Koncert v parku".
            CollectionUtils.filter(dogodekList, new Predicate<Dogodek>() {
                @Override
                public boolean evaluate(Dogodek dogodek) {
                    return dogodek.ID != null && (
                            dogodek.SegmentTitle.toLowerCase().contains(s.toString().toLowerCase())
                                    || dogodek.Title.toLowerCase().contains(s.toString().toLowerCase())
                                    || dogodek.Content.toLowerCase().contains(s.toString().toLowerCase()));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    public void UpdateDropSearch(Integer integer, final Integer categoryId) {
        ClearDropSearch();

        // An integer of 0 means no selection and leaves the full backup.
        if (dogodekList != null && integer != 0) {
            CollectionUtils.filter(dogodekList, new Predicate<Dogodek>() {
                @Override
                public boolean evaluate(Dogodek dogodek) {
                    // CategoryID is a string, so the number is converted: categoryId 7 keeps only
                    // events whose CategoryID is "7".
                    return dogodek.ID != null && dogodek.CategoryID != null && dogodek.CategoryID.equals(Integer.toString(categoryId));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets to the backup, then keeps only entries whose Status contains "2".
     */
    public void UpdateDefaultSearch() {
        ClearDropSearch();

        if (dogodekList != null) {
            CollectionUtils.filter(dogodekList, new Predicate<Dogodek>() {
                @Override
                public boolean evaluate(Dogodek dogodek) {
                    return dogodek.Status.contains(Integer.toString(2));
                }
            });
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared reset used by every search method; it does not touch the filter icon.
     */
    public void ClearDropSearch() {
        // nothing loaded yet
        if (dogodekList == null)
            return;
        dogodekList.clear();
        dogodekList.addAll(dogodekListBackup);
        adapter.notifyDataSetChanged();
    }

    // define your own ScrollableViewHelper class
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            // Tells the sliding panel how far the NestedScrollView is scrolled; when sliding up,
            // this is scrollY, where 0 means the view is at the top.
            if (scrollableView instanceof NestedScrollView) {
                if (isSlidingUp) {
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    // Distance left to the bottom: child bottom 1500, view height 1000 and scrollY
                    // 300 give 200, and 0 means fully scrolled down.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                // Any other view is reported as scrolled to 0.
                return 0;
            }
        }
    }

    /**
     * Maps the MultiSpinner's flags back to providers by index, relying on the adapter having been
     * filled from AppController.providers in the same order; flags [true, false, true] pick
     * providers 0 and 2.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {
            List<Provider> selectedProvider = new ArrayList<>();

            for (int i = 0; i < AppController.providers.size(); i++) {
                if (selected[i])
                    selectedProvider.add(AppController.providers.get(i));
            }
            // Passes both the chosen providers and the raw flags to the filter.
            context.filter.setProviders(selectedProvider, selected);

            RefreshNotifications();
        }
    };

    /**
     * Rebuilds the list and a new adapter from AppController whenever "notifications-event"
     * arrives; the current filter and search are not reapplied to the new list.
     */
    private BroadcastReceiver mPobudeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppController.infoHubData.Dogodki != null) {
                // Any exception during the rebuild, such as one raised before the views exist, is
                // swallowed silently.
                try {
                    dogodekList = new ArrayList<>();

                    for (int x = AppController.infoHubData.Dogodki.size() - 1; x >= 0; x--) {
                        // Same placeholder scheme as onCreateView, but here Status must equal "2",
                        // while onCreateView accepts any Status containing "2".
                        if (AppController.infoHubData.Dogodki.get(x).Status.equals("2") && AppController.infoHubData.Dogodki.get(x).Visible)
                            dogodekList.add(AppController.infoHubData.Dogodki.get(x));
                        else
                            dogodekList.add(nullDogodek);
                    }

                    // New backup, so later filters and searches work on the reloaded data.
                    dogodekListBackup = new ArrayList<>();
                    dogodekListBackup.addAll(dogodekList);

                    refreshFilterIcon();
                    // The handler's own context parameter hides the field, so the activity is
                    // reached through DogodekListFragment.this.
                    adapter = new DogodekAdapter(
                            DogodekListFragment.this.context,
                            dogodekList, DogodekListFragment.this.context,
                            new BtnClickListener() {
                                @Override
                                public void onBtnClick(int position) {
                                    LikePost(position);
                                }
                            });
                    slideAdapter = new SlideExpandableListAdapter(
                            adapter, R.id.expandable_toggle_button,
                            R.id.expandable);
                    listView.setAdapter(slideAdapter);
                    adapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    // Stops a pull-to-refresh animation if one is running.
                    srl.setRefreshing(false);
                } catch (Exception err) {
                }

            }
        }
    };
}
