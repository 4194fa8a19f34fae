/*
 * Shows the notifications of one category, chosen by the "p1" argument, and lets the user narrow
 * them with a sliding filter panel and a search string. GetByType builds the full category list
 * from AppController.notifications, and the result is kept in notificationListBackup.
 * notificationList holds what the adapter shows; it is refilled from the backup through the
 * activity's shared filter object whenever a filter spinner changes, the filter is removed or a
 * search is typed. The list is built in onCreateView when notifications are already loaded, or
 * later by the "notifications-event" receiver registered in onAttach and removed in onDetach.
 * Tapping an item opens its details by ID, and tapping its like button toggles its liked flag.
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

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Adapters.NotificationsAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class NotificationListFragment extends Fragment {

    /**
     * The hosting activity, which holds the shared filter state, the location and the navigation
     * calls used throughout. It is set in onCreate and again in onAttach.
     */
    private MainActivity context;
    private NotificationsAdapter adapter;
    /**
     * The list handed to the adapter. Filter, search and reset code refill this same object rather
     * than reassigning it, so the adapter keeps showing it. Only the broadcast receiver replaces
     * it, and it builds a new adapter at the same time.
     */
    private List<Notification> notificationList;
    /**
     * Every notification of this fragment's category, in display order, before filters and search
     * are applied. notificationList is rebuilt from this list.
     */
    private List<Notification> notificationListBackup;
    private ListView listView;

    private SwipeRefreshLayout srl;
    /**
     * Category number from the "p1" argument. Values 1 to 5 select the groups in GetByType; any
     * other value, including 0 when no argument was given, applies no type filtering.
     */
    private int typeOfNot;
    private TextView notTypeText;
    private FrameLayout progress;
    private Button PnotButton;

    private ImageView filterImg;
    private ImageView closeFilter;
    public SlidingUpPanelLayout mLayout;

    private Button confirm;
    private SlideExpandableListAdapter slideAdapter;
    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;

    private Spinner filter_time;
    private Spinner filter_discount;
    private Spinner filter_location;
    private Spinner filter_expires;
    private Spinner filter_per_page;

    private Button removeFilter;

    /**
     * Called by the provider multi-spinner with one flag per entry. InitFilters added the entries
     * in AppController.providers order, so flag i matches provider i; for example, flags
     * {true,false,true} keep providers 0 and 2. Both the chosen providers and the raw flags go to
     * the filter, so the selection can be restored later.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = selected -> {

        List<Provider> temp = new ArrayList<>();
        for (int i = 0; i < AppController.providers.size(); i++){
            if (selected[i]){
                temp.add(AppController.providers.get(i));
            }
        }
        context.filter.setProviders(temp, selected);
        RefreshNotifications();

    };

    public NotificationListFragment() {
        // Required empty public constructor
    }
    /**
     * Stores the category number under "p1" so it survives fragment re-creation; onCreate reads it
     * back.
     */
    public static NotificationListFragment newInstance(int p1) {
        NotificationListFragment fragment = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putInt("p1", p1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("p1");
        }
        context = (MainActivity)getActivity();
        // Retaining the instance keeps the built lists and adapters when the activity is
        // re-created; onAttach refreshes the activity reference.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_push_notification_list, container, false);


        srl = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeView);
        // A pull-to-refresh asks the activity to reload. The spinner it starts is stopped only in
        // the broadcast receiver.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                context.RefreshNotifications();
            }
        });

        listView = (ListView)rootView.findViewById(R.id.notListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView Clicked item index
                int itemPosition     = position;

              // The list is null until notifications have loaded, so taps before then are ignored.
              // The position indexes notificationList directly because that is the list the
              // adapter shows.
              if (notificationList != null) {
                  int itemID = notificationList.get(itemPosition).ID;
                  context.NavigateToNotificationDetails(itemID);
              }
            }
        });

        confirm = (Button)rootView.findViewById(R.id.confirm);
        progress = (FrameLayout)rootView.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) rootView.findViewById(R.id.notTypeText);
        notTypeText.setText(getNotificationType());

        filterImg = (ImageView) rootView.findViewById(R.id.filterImg);
        closeFilter = (ImageView) rootView.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // The panel content scrolls inside a NestedScrollView, so a custom helper reports its
        // scroll position to the panel.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        providersSpinner = (MultiSpinner)rootView.findViewById(R.id.filter_provider);
        filter_time = (Spinner)rootView.findViewById(R.id.filter_time);
        filter_discount = (Spinner)rootView.findViewById(R.id.filter_discount);
        filter_location = (Spinner)rootView.findViewById(R.id.filter_location);
        filter_expires = (Spinner)rootView.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner)rootView.findViewById(R.id.filter_per_page);
        removeFilter = (Button)rootView.findViewById(R.id.removeFilter);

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
        // Dragging cannot move the panel. It opens only from the filter icon and closes from the
        // close icon, the confirm button or the remove-filter button.
        mLayout.setTouchEnabled(false);
        // If notifications are not loaded yet, the progress overlay stays visible and no adapter
        // is set; the broadcast receiver builds both later.
        if (AppController.notifications != null) {
            notificationList = GetByType(AppController.notifications);
            notificationListBackup = new ArrayList<>();
            notificationListBackup.addAll(notificationList);
            // Runs the activity's current filter over the backup, so filters chosen before the
            // view was re-created still apply.
            notificationList = context.filter.getFilteredNotifications(notificationListBackup);

            refreshFilterIcon();

            adapter = new NotificationsAdapter(context, notificationList,context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                    LikePost(position);
                }
            });
            // Wraps the adapter so that tapping a row's expandable_toggle_button expands that
            // row's view with id expandable.
            slideAdapter = new SlideExpandableListAdapter(
                    adapter,
                    R.id.expandable_toggle_button,
                    R.id.expandable
            );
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
        // Runs after the list and adapter are set up, because the listeners installed there call
        // RefreshNotifications, which uses them.
        InitFilters();
        return rootView;
    }

    /**
     * Fills the provider multi-spinner and restores each spinner's position from the activity's
     * filter. It then connects every spinner so that a new choice is stored in the filter and the
     * list is rebuilt. The remove button clears the filter and shows the whole backup.
     */
    private void InitFilters() {

        providersSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);

        if (AppController.providers != null) {
            for (Provider prof : AppController.providers) {
                providersSpinnerAdapter.add(prof.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);
            // Restores the provider flags saved by onSelectedListener when the view is created
            // again.
            if (context.filter.selectedProv != null) {
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }

        filter_time.setSelection(context.filter.sentTimePos);

        filter_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                context.filter.setSentTimeSelected(position);
                RefreshNotifications();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        filter_discount.setSelection(context.filter.discountPos);
        filter_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                context.filter.setDiscountSelected(position);
                RefreshNotifications();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        filter_location.setSelection(context.filter.distancePos);
        filter_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Distance filtering uses the activity's lat and lon as they are when the choice
                // is made.
                context.filter.setDistanceSelected(position, context.lat, context.lon);
                RefreshNotifications();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        filter_expires.setSelection(context.filter.expiratiPos);
        filter_expires.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                context.filter.setExpirationTimeSelected(position);
                RefreshNotifications();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                context.filter.setPerPageSelected(position);
                RefreshNotifications();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // The filter is cleared before GetOldNotifications refreshes the icon, so the icon
                // shows the inactive state.
                context.filter.clear();
                GetOldNotifications();
            }
        });
    }
    /**
     * Shows the whole backup without running the filter. Does nothing before notifications have
     * loaded.
     */
    private void GetOldNotifications() {
        if (notificationList == null) {
            return;
        }
        notificationList.clear();
        notificationList.addAll(notificationListBackup);
        adapter.notifyDataSetChanged();
        refreshFilterIcon();
    }
    /**
     * Rebuilds the visible list from the backup with the current filter, and does nothing before
     * notifications have loaded. Any search narrowing is dropped because the backup is the source.
     */
    private void RefreshNotifications() {
        if (notificationList != null) {
            notificationList.clear();
            notificationList.addAll(context.filter.getFilteredNotifications(notificationListBackup));
            adapter.notifyDataSetChanged();
            refreshFilterIcon();
        }

    }

    /**
     * The icon follows the filter's isFilterActive flag. Any exception here is caught and ignored,
     * and the icon stays as it was.
     */
    private void refreshFilterIcon(){
        try {
            if (context.filter.isFilterActive) {
                filterImg.setImageResource(R.drawable.filteron);
            } else {
                filterImg.setImageResource(R.drawable.filteroff);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the activity's search and back controls are shown.
        context.SetSearchVisible(true);
        context.SetBackVisible(true);
    }


    /**
     * Tells the sliding panel how far the NestedScrollView content is from its edge in the
     * direction of the slide. Any other kind of view reports 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if(isSlidingUp){
                    return scrollableView.getScrollY();
                } else {
                    // When not sliding up, the value is the content still hidden below the visible
                    // area. With a child bottom of 1200, a view height of 800 and scrollY 300, it
                    // returns 100; 0 means the bottom is reached.
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    return (child.getBottom() - (nsv.getHeight() + nsv
                            .getScrollY()));
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Header text. Categories 1 to 4 each have their own string; every other number, including 5,
     * uses the same text as 1.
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

    /**
     * The parameter is a row position in notificationList, not a notification ID. The liked flag
     * is flipped on the object in memory, and the wrapping slideAdapter is told to redraw.
     */
    private void LikePost(int id) {
        Notification temp = notificationList.get(id);
        temp.isLiked = !temp.isLiked;
        slideAdapter.notifyDataSetChanged();
    }

    // Keeps only the visible notifications of this fragment's type, newest first
    private List<Notification> GetByType(List<Notification> list) {

        List<Notification> temp = new ArrayList<>();
        // The list is copied first because CollectionUtils.filter removes items from the list it
        // is given, and the shared AppController list must stay intact.
        temp.addAll(list);

        // Mapping from category to TypeOfNotification: 1 keeps type 0; 2 keeps types 1, 3, 5 and
        // 6; 3 keeps type 2; 4 keeps type 4; 5 keeps items flagged isSystemMessage, whatever their
        // type. Each case also drops items not marked Visible. Any other category skips this step,
        // so hidden items stay in the list.
        switch (typeOfNot){
            case 1:
                CollectionUtils.filter(temp, new Predicate<Notification>() {
                    public boolean evaluate(Notification no) {
                    return no.TypeOfNotification == 0 && no.Visible;
                    }
                });
                break;
            case 2:
                CollectionUtils.filter(temp, new Predicate<Notification>() {
                    public boolean evaluate(Notification no) {
                        return (no.TypeOfNotification == 1 ||
                                no.TypeOfNotification == 3 ||
                                no.TypeOfNotification == 5 ||
                            no.TypeOfNotification == 6) && no.Visible;
                    }
                });
                break;
            case 3:
                CollectionUtils.filter(temp, new Predicate<Notification>() {
                    public boolean evaluate(Notification no) {
                        return no.TypeOfNotification == 2 && no.Visible;
                    }
                });
                break;
            case 4:
                CollectionUtils.filter(temp, new Predicate<Notification>() {
                    public boolean evaluate(Notification no) {
                        return no.TypeOfNotification == 4 && no.Visible;
                    }
                });

                break;
            case 5:
                CollectionUtils.filter(temp, new Predicate<Notification>() {
                    public boolean evaluate(Notification no) {
                        return no.isSystemMessage && no.Visible;
                    }
                });
                break;
        }
        // Comparing o2 to o1 reverses Notification's natural order.
        Collections.sort(temp, new Comparator<Notification>() {
            public int compare(Notification o1, Notification o2) {
                return o2.compareTo(o1);
            }
        });
        return temp;


    }

    /**
     * The context field is taken here too, because onCreate does not run again when a retained
     * instance is attached to a new activity. The adapter exists here only in that case.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (MainActivity) context;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Registered on every attach and removed in onDetach, so the fragment receives the event
        // only while it is attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(mNotificationsReceiver,
                new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mNotificationsReceiver);
    }

    // Rebuilds the list whenever a "notifications-event" broadcast is received.
    private BroadcastReceiver mNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the onCreateView build with fresh lists and a new adapter, so the data from
            // before the event is replaced. Any exception during the rebuild is caught, and that
            // event is dropped.
            if (AppController.notifications != null) {
                try {
                    notificationList = GetByType(AppController.notifications);
                    notificationListBackup = new ArrayList<>();
                    notificationListBackup.addAll(notificationList);
                    // The outer class name is needed because the receiver's context parameter
                    // hides the activity field.
                    notificationList = NotificationListFragment.this.context.filter.getFilteredNotifications(notificationListBackup);
                    refreshFilterIcon();
                    adapter = new NotificationsAdapter(NotificationListFragment.this.context, notificationList,NotificationListFragment.this.context, new BtnClickListener() {
                        @Override
                        public void onBtnClick(int position) {
                            LikePost(position);
                        }
                    });
                    slideAdapter = new SlideExpandableListAdapter(
                            adapter,
                            R.id.expandable_toggle_button,
                            R.id.expandable
                    );
                    listView.setAdapter(slideAdapter);

                    adapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    // Ends the pull-to-refresh animation started by a swipe.
                    srl.setRefreshing(false);
                } catch (Exception ex){
                }

            }
        }
    };
    /**
     * Keeps only items whose ProviderName, Title or Content contains the text, ignoring case; for
     * example, "piz" keeps an item titled "Pizza". It works on the current list, so each longer
     * string narrows the previous result further. An empty string restores the whole backup
     * without the active filter. Nothing happens before notifications have loaded.
     */
    public void UpdateSearch(final CharSequence seq){
        if (notificationList != null){
            if (seq.length() > 0) {
                CollectionUtils.filter(notificationList, new Predicate<Notification>() {
                    public boolean evaluate(Notification no) {
                        return  no.ProviderName.toLowerCase().contains(seq.toString().toLowerCase()) ||
                                no.Title.toLowerCase().contains(seq.toString().toLowerCase()) ||
                                no.Content.toLowerCase().contains(seq.toString().toLowerCase());
                    }
                });
                adapter.notifyDataSetChanged();
            } else {
                notificationList.clear();
                notificationList.addAll(notificationListBackup);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
