/*
 * Shows the tickets from the shared AppController.tickets, sorted in place by unread message
 * count, along with a sliding filter panel whose spinners write each choice into the activity's
 * filter object. onCreateView builds the list from any tickets already loaded. The local
 * "notifications-event" broadcast, received between onAttach and onDetach, rebuilds the list after
 * a swipe-refresh or any other send. Both paths keep two copies: ticketList, which the adapter
 * shows and UpdateSearch narrows in place, and ticketListBackup, which restores it on an empty
 * query. The host must be a MainActivity, since the fragment casts to it for navigation, search
 * visibility, filter state and location.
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
import si.branevia.infohub.Adapters.TicketAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Ticket;
import si.branevia.infohub.Tasks.GetTicketsTask;
import si.branevia.infohub.R;

public class TicketListFragment extends Fragment {
    /**
     * Host activity, set in onCreate and again in onAttach. A retained instance gets no new
     * onCreate, so onAttach is what points this at a rebuilt activity.
     */
    private MainActivity context;
    /**
     * The list object the adapter holds. Search filters and refills it in place, so
     * notifyDataSetChanged is enough and the adapter need not be rebuilt.
     */
    private List<Ticket> ticketList;
    /**
     * Full copy taken each time the list is built, which UpdateSearch uses to undo its filtering.
     */
    private List<Ticket> ticketListBackup;
    private ListView listView;
    private TicketAdapter adapter;
    private SwipeRefreshLayout srl;
    private SlideExpandableListAdapter slideAdapter;
    private TextView notTypeText;
    /**
     * Read from the "t1" argument and stays 0 without arguments. It picks the header text in
     * getNotificationType.
     */
    private int typeOfNot;
    /**
     * Loading overlay, hidden only once a ticket list has been given to the list view.
     */
    private FrameLayout progress;

    // SLIDE UP LAYOUT
    public SlidingUpPanelLayout mLayout;

    private ImageView filterImg;
    private ImageView closeFilter;

    private MultiSpinner providersSpinner;
    private ArrayAdapter<String> providersSpinnerAdapter;
    private Spinner filter_time;
    private Spinner filter_discount;
    private Spinner filter_location;
    private Spinner filter_expires;
    private Spinner filter_per_page;

    private Button removeFilter;


    /**
     * Gets one flag per spinner entry. InitFilters added the entries in AppController.providers
     * order, so flag i means provider i. Example: providers [A, B, C] with selected [true, false,
     * true] passes [A, C] plus the raw flags. The loop reads selected[i] for every provider, so
     * the array must be at least as long as the provider list.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {

            List<Provider> filteredList = new ArrayList<>();

            for (int i = 0; i < AppController.providers.size(); i++) {
                if (selected[i]) {
                    filteredList.add(AppController.providers.get(i));
                }
            }

            context.filter.setProviders(filteredList, selected);
        }
    };

    /**
     * Stores the type under the "t1" key that onCreate reads back, so a fragment the framework
     * rebuilds from its arguments keeps the same type.
     */
    public static TicketListFragment newInstance(int typeOfNotification) {
        TicketListFragment fragment = new TicketListFragment();
        Bundle args = new Bundle();
        args.putInt("t1", typeOfNotification);
        fragment.setArguments(args);
        return fragment;
    }

    public TicketListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeOfNot = getArguments().getInt("t1");
        }
        context =(MainActivity) getActivity();

        // The instance is kept across configuration changes, so typeOfNot and both lists outlive
        // the activity. onAttach then refreshes context.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket_list, container, false);

        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeView);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner stops when the tickets' "notifications-event" broadcast arrives.
                new GetTicketsTask(context, AppController.credentials, false).execute();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.ticketListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes ticketList, so it follows any search narrowing. The list is
                // null only while no tickets have loaded. Integer.parseInt throws
                // NumberFormatException if a TicketID is not a plain integer.
                if (ticketList != null) {
                    context.NavigateToTicketDetails(Integer.parseInt(ticketList.get(position).TicketID));
                }
            }
        });
        progress = (FrameLayout) rootView.findViewById(R.id.not_list_progress);
        notTypeText = (TextView) rootView.findViewById(R.id.notTypeText);
        notTypeText.setText(getNotificationType());

        // SETTING UP FILTER
        filterImg = (ImageView) rootView.findViewById(R.id.filterImg);
        closeFilter = (ImageView) rootView.findViewById(R.id.closeFilter);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // The panel asks this helper for the scroll position of its scrollable child; see
        // NestedScrollableViewHelper.
        mLayout.setScrollableViewHelper(new NestedScrollableViewHelper());

        providersSpinner = (MultiSpinner) rootView.findViewById(R.id.filter_provider);
        filter_time = (Spinner) rootView.findViewById(R.id.filter_time);
        filter_discount = (Spinner) rootView.findViewById(R.id.filter_discount);
        filter_location = (Spinner) rootView.findViewById(R.id.filter_location);
        filter_expires = (Spinner) rootView.findViewById(R.id.filter_expires);
        filter_per_page = (Spinner) rootView.findViewById(R.id.filter_per_page);
        removeFilter = (Button) rootView.findViewById(R.id.removeFilter);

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
        // With touch off the panel can't be dragged. It opens only through filterImg and closes
        // through closeFilter or removeFilter.
        mLayout.setTouchEnabled(false);

        // If tickets aren't loaded yet, the list stays empty and the progress overlay stays up
        // until the broadcast receiver fills them.
        if (AppController.tickets != null) {
            // ticketList starts as the same list object as AppController.tickets, so sorting here
            // sorts that shared list too.
            ticketList = AppController.tickets;

            if (ticketList != null) {
                // SORT BY UNREAD MESSAGES !
                boolean sorted = false;
                 // Bubble sort, descending by UnreadMessageCount, done in place. A swap happens
                 // only when the count is strictly lower, so tickets with equal counts keep their
                 // order. Example: counts [0,3,1]
                 // become [3,0,1] and then [3,1,0]; the next pass swaps nothing and the loop ends.
                 // An empty or one-item list ends after a single pass.
                 while (!sorted)    {
                     int swapped = 0;
                     for (int i = 0; i < ticketList.size() - 1; i++) {
                         Ticket ticket = ticketList.get(i);
                         Ticket next = ticketList.get(i + 1);
                         if (ticket.UnreadMessageCount < next.UnreadMessageCount)   {
                             ticketList.set(i, next);
                             ticketList.set(i + 1, ticket);
                             swapped = 1;
                         }
                     }
                     if (swapped == 0) {
                         sorted = true;
                     }
                 }
            }

            // The search filter in UpdateSearch works on a copy, so the shared list stays whole.
            ticketList = new ArrayList<>(ticketList);
            ticketListBackup = new ArrayList<>();
            ticketListBackup.addAll(ticketList);
            adapter = new TicketAdapter(context, ticketList, context, new BtnClickListener() {
                @Override
                public void onBtnClick(int position) {
                }
            });

            // The slide adapter wraps the ticket adapter and uses the two given view ids in each
            // row as toggle button and expanding area.
            this.slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
            listView.setAdapter(slideAdapter);
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
        }
        // Runs on every view creation, so the spinners again show the choices kept in
        // context.filter after the view is rebuilt.
        InitFilters();

        return rootView;
    }

    /**
     * Reports to the sliding panel how far a NestedScrollView is scrolled. Any other view is
     * reported as 0.
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {

        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            if (scrollableView instanceof NestedScrollView) {
                if(isSlidingUp){
                    // Sliding up: the distance already scrolled from the top.
                    return scrollableView.getScrollY();
                } else {
                    NestedScrollView nsv = ((NestedScrollView) scrollableView);
                    View child = nsv.getChildAt(0);
                    // Otherwise, the distance left to the end of the content. Example: child
                    // bottom 1000, view height 400 and scrollY 500 give 1000 - 900 = 100; at
                    // scrollY 600 it is 0. This reads child 0, so the scroll view needs one.
                    return (child.getBottom() - (nsv.getHeight() + nsv.getScrollY()));
                }
            } else {
                return 0;
            }
        }
    }

    /**
     * Fills the provider spinner and restores every spinner from the positions kept in
     * context.filter. Then it wires each spinner so a new choice is written back there, which lets
     * the choices outlive this view.
     */
    private void InitFilters() {
        providersSpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);

        // Without providers the multi-spinner gets no adapter, but the other spinners are still
        // restored.
        if (AppController.providers != null) {
            for (Provider p : AppController.providers) {
                providersSpinnerAdapter.add(p.Title);
            }
            providersSpinner.setAdapter(providersSpinnerAdapter, false, onSelectedListener);

            if (context.filter.selectedProv != null)    {
                // Restores the checks from stored flags, which are read against the current
                // provider order.
                providersSpinner.setSelected(context.filter.selectedProv);
            }
        }

        filter_time.setSelection(context.filter.sentTimePos);
        filter_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                context.filter.setSentTimeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        filter_discount.setSelection(context.filter.discountPos);
        filter_discount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                context.filter.setDiscountSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        filter_location.setSelection(context.filter.distancePos);
        filter_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Passes the activity's location as it is at the moment of selection; this
                // listener doesn't reapply the filter when the location changes later.
                context.filter.setDistanceSelected(position, context.lat, context.lon);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        filter_expires.setSelection(context.filter.expiratiPos);
        filter_expires.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                context.filter.setExpirationTimeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        filter_per_page.setSelection(context.filter.perPagePos);
        filter_per_page.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                context.filter.setPerPageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        removeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                // Clears the filter held by the activity; this listener does not reset the
                // spinners here.
                context.filter.clear();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        context.SetSearchVisible(true);
    }

    /**
     * Maps typeOfNot to the header string. Values 1 to 4 each have their own resource, and 0 or
     * any other value gets the sporocilo string.
     */
    private String getNotificationType() {
        String res = "";

        switch (typeOfNot) {
            case 1:
                res = context.getResources().getString(R.string.obvestila);
                break;
            case 2:
                res = context.getResources().getString(R.string.ponudbe);
                break;
            case 3:
                res = context.getResources().getString(R.string.karticaZvestobe);
                break;
            case 4:
                res = context.getResources().getString(R.string.happyHour);
                break;
            default:
                res = context.getResources().getString(R.string.sporocilo);
                break;
        }

        return res;
    }

    private List<Notification> GetByType(List<Notification> list) {
        List<Notification> result = new ArrayList<>();
        result.addAll(list);

        switch (typeOfNot) {
            case 1:
                CollectionUtils.filter(result, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return ((not.TypeOfNotification == 0) && (not.Visible == true));
                    }
                });
                break;
            case 2:
                CollectionUtils.filter(result, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return ((not.TypeOfNotification == 1 || not.TypeOfNotification == 3 || not.TypeOfNotification == 5 || not.TypeOfNotification == 6) && (not.Visible == true));
                    }
                });
                break;
            case 3:
                CollectionUtils.filter(result, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return ((not.TypeOfNotification == 2) && (not.Visible == true));
                    }
                });
                break;
            case 4:
                CollectionUtils.filter(result, new Predicate<Notification>() {
                    @Override
                    public boolean evaluate(Notification not) {
                        return ((not.TypeOfNotification == 4) && (not.Visible == true));
                    }
                });
                break;
        }

        Collections.sort(result, new Comparator<Notification>() {
            public int compare(Notification o1, Notification o2) {
                return o2.compareTo(o1);
            }
        });

        return result;
    }

    /**
     * Runs on the local "notifications-event" broadcast. It shows a copy of AppController.tickets,
     * with a fresh backup copy, in a new adapter, without re-sorting it. Any exception in the refresh is swallowed, and
     * the list then stays as it was.
     */
    private BroadcastReceiver mNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppController.tickets != null) {
                try {
                    ticketList = new ArrayList<>(AppController.tickets);
                    ticketListBackup = new ArrayList<>();
                    ticketListBackup.addAll(ticketList);
                    // The onReceive parameter named context hides the field, so the activity is
                    // reached through TicketListFragment.this.context.
                    adapter = new TicketAdapter(TicketListFragment.this.context, ticketList, TicketListFragment.this.context, null);

                    slideAdapter = new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable);
                    listView.setAdapter(slideAdapter);
                    adapter.notifyDataSetChanged();
                    progress.setVisibility(View.GONE);
                    srl.setRefreshing(false);
                } catch (Exception e) {}
            }
        }
    };

    @Override
    public void onAttach(Context con) {
        super.onAttach(con);
        context =(MainActivity) getActivity();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Registers the receiver on each attach. Broadcasts sent while the fragment is detached
        // are not received.
        LocalBroadcastManager.getInstance(con).registerReceiver(mNotificationsReceiver,
                new IntentFilter("notifications-event"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the receiver registered in onAttach, so later broadcasts don't touch the views
        // of a detached fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mNotificationsReceiver);
    }

    /**
     * Maps a category code "0" to "15" to its string resource. Any other code gives "", and a null
     * code throws NullPointerException from the string switch.
     */
    public String getCategory(String category) {
        String res = "";

        switch (category) {
            case "0":
                res = context.getResources().getString(R.string.kategorija0);
                break;
            case "1":
                res = context.getResources().getString(R.string.kategorija1);
                break;
            case "2":
                res = context.getResources().getString(R.string.kategorija2);
                break;
            case "3":
                res = context.getResources().getString(R.string.kategorija3);
                break;
            case "4":
                res = context.getResources().getString(R.string.kategorija4);
                break;
            case "5":
                res = context.getResources().getString(R.string.kategorija5);
                break;
            case "6":
                res = context.getResources().getString(R.string.kategorija6);
                break;
            case "7":
                res = context.getResources().getString(R.string.kategorija7);
                break;
            case "8":
                res = context.getResources().getString(R.string.kategorija8);
                break;
            case "9":
                res = context.getResources().getString(R.string.kategorija9);
                break;
            case "10":
                res = context.getResources().getString(R.string.kategorija10);
                break;
            case "11":
                res = context.getResources().getString(R.string.kategorija11);
                break;
            case "12":
                res = context.getResources().getString(R.string.kategorija12);
                break;
            case "13":
                res = context.getResources().getString(R.string.kategorija13);
                break;
            case "14":
                res = context.getResources().getString(R.string.kategorija14);
                break;
            case "15":
                res = context.getResources().getString(R.string.kategorija15);
                break;
        }

        return res;
    }

    /**
     * An empty query restores ticketList from ticketListBackup. A non-empty query removes, in
     * place, every ticket whose ID, category name or content does not contain it, ignoring case.
     * It starts from what ticketList holds now, so earlier removals stay. Example: with IDs "12"
     * and "34", the query "3" keeps ticket 34 and drops 12 unless its category name or content
     * holds "3". A null ID, category or content throws. Nothing happens before tickets load.
     */
    public void UpdateSearch(final CharSequence query) {
        if (ticketList != null) {
            if (query.length() > 0) {

                CollectionUtils.filter(ticketList, new Predicate<Ticket>() {
                    @Override
                    public boolean evaluate(Ticket s) {
                        return (s.TicketID.toLowerCase().contains(query.toString().toLowerCase()) ||
                                getCategory(s.TicketCategory).toLowerCase().contains(query.toString().toLowerCase()) ||
                                s.TicketContent.toLowerCase().contains(query.toString().toLowerCase()));
                    }
                });

                adapter.notifyDataSetChanged();
            } else {
                ticketList.clear();
                ticketList.addAll(ticketListBackup);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
