/*
 * Inflates the home menu, lets MainActivity set up its lock overlays on the new view, and wires
 * the module buttons. The ticket button defers to the activity's activation check. The list
 * buttons replace whatever is in MainActivity's fragment_placeholder and push that change onto the
 * back stack. Each onResume hides the activity's search and back controls and re-reads
 * AppController's static credentials and providers to decide which overlays to hide. The host must
 * be MainActivity, because onCreateView casts to it.
 */
package si.branevia.infohub.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.R;

/**
 * The home menu. Its module buttons call MainActivity's handlers through android:onClick in
 * fragment_menu. The overlays that lock the modules hide once providers exist.
 */
public class MenuFragment extends Fragment {

    private View view;
    private MainActivity context;

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        // This cast fails with a ClassCastException if the fragment is attached to any other
        // activity.
        context = (MainActivity) getActivity();
        // This runs on every new view, because returning from the back stack inflates the menu
        // again.
        context.SetOverlays(view);

        // Ticket entry: the activation check opens TicketActivity or PobudeActivity.
        view.findViewById(R.id.ticketBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.isUserActivated();
            }
        });

        // My tickets list, put in the placeholder like the other lists.
        view.findViewById(R.id.myTicketsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new TicketListFragment());
            }
        });

        // Offers, loyalty cards and happy hours: NotificationListFragment types 2, 3 and 4.
        int[] offerButtons = {R.id.offersBtn, R.id.loyaltyCardsBtn, R.id.happyHourBtn};
        for (int i = 0; i < offerButtons.length; i++) {
            // Each listener captures its own final copy, because the loop counter cannot be
            // captured. i = 0, 1 and 2 give the types 2, 3 and 4.
            final int type = i + 2;
            view.findViewById(offerButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(NotificationListFragment.newInstance(type));
                }
            });
        }

        return view;
    }

    private void show(Fragment fragment) {
        FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
        // With the back stack, Back returns to this menu, and onResume then runs again and
        // refreshes the overlays.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        context.SetSearchVisible(false);
        context.SetBackVisible(false);

        // Overlays are only ever hidden here, never shown again, so a view keeps them hidden even
        // if providers later becomes empty.
        if (AppController.credentials != null) {
            view.findViewById(R.id.sporocilaOverlay).setVisibility(View.GONE);
        }
        if (AppController.providers != null && !AppController.providers.isEmpty()) {
            view.findViewById(R.id.dogodekOverlay).setVisibility(View.GONE);
            view.findViewById(R.id.pobudeOverlay).setVisibility(View.GONE);
            view.findViewById(R.id.povezaveOverlay).setVisibility(View.GONE);
            view.findViewById(R.id.ozavescenOverlay).setVisibility(View.GONE);
            view.findViewById(R.id.sosedSoseduOverlay).setVisibility(View.GONE);
        }
    }
}
