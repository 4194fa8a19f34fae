/*
 * Robolectric tests, in the sl-rSI locale, for the providers screen, provider details, settings
 * with push limits, help, language change and the profile forms, each reached from the home menu.
 * setUp starts the API server, opens MainActivity as a known client and waits until both of its
 * providers and the notifications have loaded; tearDown stops the server. fromMenu and
 * controllerFromMenu click a MenuFragment button and return the started activity, the second
 * keeping its controller for rotation. List checks build each row's view from the adapter. Effects
 * are checked on screen, in preferences and by querying the server through get and post.
 */
package si.branevia.infohub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.HelpActivity;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.MapsActivity;
import si.branevia.infohub.Activities.ProfileActivity;
import si.branevia.infohub.Activities.ProviderDetailsActivity;
import si.branevia.infohub.Activities.ProvidersActivity;
import si.branevia.infohub.Activities.SettingsActivity;
import si.branevia.infohub.Activities.TicketActivity;
import si.branevia.infohub.Activities.editProfileActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.AllProvidersFragment;
import si.branevia.infohub.Fragments.MenuFragment;
import si.branevia.infohub.Fragments.MyProvidersFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.StandIn.dialogMessage;
import static si.branevia.infohub.StandIn.get;
import static si.branevia.infohub.StandIn.next;
import static si.branevia.infohub.StandIn.post;

/** Issue 5: providers, settings, help and profile, from the home menu (client 1: providers 1 and 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sl-rSI")
public class ProvidersSettingsProfileTest {

    /**
     * Server started per test in setUp and stopped in tearDown.
     */
    private InfoHubApiStandIn api;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        // The API server must run before MainActivity opens so its first loads have something to
        // reach.
        api = StandIn.start();
        mainController = StandIn.openMainAsKnownClient();
        main = mainController.get();
        // Waits for the two providers of client 1 and the notifications, so every test starts with
        // the home menu's data in place.
        StandIn.idleUntil(() -> AppController.providers.size() == 2 && AppController.notifications != null);
    }

    @After
    public void tearDown() {
        // Stops the server even when a test fails, so the next test starts its own.
        api.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, e.g. posted callbacks after a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the home menu fragment in main, clicks the button and returns the activity started as
     * cls.
     */
    private <T extends Activity> T fromMenu(int button, Class<T> cls) {
        ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder))
                .getView().findViewById(button).performClick();
        return next(main, cls);
    }

    /** The same, keeping the controller (for a rotation). */
    private <T extends Activity> ActivityController<T> controllerFromMenu(int button, Class<T> cls) {
        ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder))
                .getView().findViewById(button).performClick();
        // Reads the started intent instead of letting next() build the activity. The activity is
        // then built here and its controller is kept, so recreate() works.
        Intent i = StandIn.nextStarted(main);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /**
     * Returns the view of the first fragment of that class; when none is attached, the test fails
     * naming the class.
     */
    private static View page(ProvidersActivity p, Class<? extends Fragment> cls) {
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName());
    }

    private static List<String> titles(ListView lv) {
        List<String> r = new ArrayList<>();
        // A null adapter yields an empty list. Each row is inflated fresh (null convertView), so
        // no recycled state leaks into the titles.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.provider_item_title)).getText().toString());
        }
        return r;
    }

    private static void tapRowButton(ListView lv, String title) {
        // indexOf gives -1 for an absent title, which fails the assertion with the title as its
        // message.
        int pos = titles(lv).indexOf(title);
        assertTrue(title, pos >= 0);
        // Clicks the add/remove button inside the row rather than the row itself; idle() then lets
        // the click's work run.
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.provider_item_add_btn).performClick();
        idle();
    }

    /** The message of the dialog shown last (framework or support AlertDialog). */
    @Test
    public void providersScreenListsSearchesAndFilters() {
        ActivityController<ProvidersActivity> pc = controllerFromMenu(R.id.providersBtn, ProvidersActivity.class);
        ProvidersActivity p = pc.get();
        ListView mine = page(p, MyProvidersFragment.class).findViewById(R.id.myPovidersListView);
        ListView all = page(p, AllProvidersFragment.class).findViewById(R.id.allProvidersListView);
        // Waits until the all-providers list holds all 3 providers before comparing.
        StandIn.idleUntil(() -> titles(all).size() == 3);
        assertEquals(Arrays.asList("Knjižnica Breg", "Občina Zelena Dolina"), titles(mine));

        ((EditText) p.findViewById(R.id.searchProviders)).setText("zelena");
        idle();
        // One search box narrows both pages.
        assertEquals(Collections.singletonList("Občina Zelena Dolina"), titles(mine));
        assertEquals(Collections.singletonList("Občina Zelena Dolina"), titles(all));
        // Another term searches all providers again, not the ones the last term left.
        ((EditText) p.findViewById(R.id.searchProviders)).setText("orel");
        idle();
        // Had the search run on what "zelena" left, "orel" would find nothing; it finds ŠD Orel.
        assertEquals(Collections.singletonList("ŠD Orel"), titles(all));
        ((EditText) p.findViewById(R.id.searchProviders)).setText("");
        idle();
        assertEquals(3, titles(all).size());

        Spinner category = page(p, AllProvidersFragment.class).findViewById(R.id.filter_per_category);
        for (int i = 0; i < category.getCount(); i++) {
            // The sport category is found by its localized string, so the test does not depend on
            // the spinner's order.
            if (category.getItemAtPosition(i).equals(p.getString(R.string.sport))) category.setSelection(i);
        }
        idle();
        assertEquals(Collections.singletonList("ŠD Orel"), titles(all));

        // After a rotation the retained pages fill their new views: list, overlay and category spinners.
        pc.recreate();
        ProvidersActivity r = pc.get();
        View allPage = page(r, AllProvidersFragment.class);
        ListView allAfter = allPage.findViewById(R.id.allProvidersListView);
        StandIn.idleUntil(() -> !titles(allAfter).isEmpty());
        assertEquals(Collections.singletonList("ŠD Orel"), titles(allAfter));
        assertEquals(View.GONE, allPage.findViewById(R.id.providersProgress).getVisibility());
        assertEquals(category.getCount(), ((Spinner) allPage.findViewById(R.id.filter_per_category)).getCount());
        // The own page's category spinner holds 3 entries.
        assertEquals(3, ((Spinner) page(r, MyProvidersFragment.class).findViewById(R.id.filter_per_category)).getCount());
    }

    @Test
    public void subscribeChoosesAllGroupsAndUnsubscribeAsksFirst() {
        ProvidersActivity p = fromMenu(R.id.providersBtn, ProvidersActivity.class);
        ListView all = page(p, AllProvidersFragment.class).findViewById(R.id.allProvidersListView);
        StandIn.idleUntil(() -> titles(all).size() == 3);
        // Subscribes to ŠD Orel. The provider list grows to 3, and the server then lists two
        // groups for client 1 in segment 2.
        tapRowButton(all, "ŠD Orel");
        // After the providers reload, CheckUserGroupsTask puts the new subscriber in all groups.
        StandIn.idleUntil(() -> AppController.providers.size() == 3);
        // Splitting on "GroupName" gives 3 parts when the name occurs twice, i.e. two groups.
        StandIn.idleUntil(() -> get("GetMyUserGroups?cid=1&sid=2").split("GroupName").length == 3);

        ListView mine = page(p, MyProvidersFragment.class).findViewById(R.id.myPovidersListView);
        StandIn.idleUntil(() -> titles(mine).contains("ŠD Orel"));
        tapRowButton(mine, "ŠD Orel");
        // Unsubscribing first asks for confirmation. Only the positive button removes the
        // subscription on the server and the row from the own list.
        assertEquals("Ali se res želite odjaviti od te občine?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> !get("Subscriptions/1/demo").contains("Orel"));
        StandIn.idleUntil(() -> !titles(mine).contains("ŠD Orel"));
    }

    /** StandIn's host geocoder, noting whether it was asked on the main thread. */
    @Implements(Geocoder.class)
    public static class MainThreadNotingGeocoder extends StandIn.HostGeocoder {
        /**
         * volatile because the geocoder may be called off the main thread while the test reads the
         * flag on it.
         */
        static volatile boolean askedOnMainThread;

        @Override
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // |= keeps the flag true once any call ran on the main looper; the test resets it
            // before the lookup it checks.
            askedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            return super.getFromLocationName(name, max);
        }
    }

    /**
     * Opens the group dialog and returns it; it is a support AlertDialog, not a framework one.
     */
    private static android.support.v7.app.AlertDialog groupDialog(ProviderDetailsActivity d) {
        d.findViewById(R.id.groupEntryBtn).performClick();
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the multi-choice list behind mySpinner, toggles the given item and confirms with OK;
     * idle() lets the spinner text update.
     */
    private static void toggle(android.support.v7.app.AlertDialog groups, int item) {
        groups.findViewById(R.id.mySpinner).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = choice.getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    @Config(shadows = MainThreadNotingGeocoder.class)
    public void providerDetailsContactsGroupsAndDataEntry() {
        ProvidersActivity p = fromMenu(R.id.providersBtn, ProvidersActivity.class);
        ListView mine = page(p, MyProvidersFragment.class).findViewById(R.id.myPovidersListView);
        int row = titles(mine).indexOf("Občina Zelena Dolina");
        // performItemClick with the row's view opens the details for that provider.
        mine.performItemClick(mine.getAdapter().getView(row, null, mine), row, row);
        ProviderDetailsActivity d = next(p, ProviderDetailsActivity.class);
        assertEquals("Občina Zelena Dolina", ((TextView) d.findViewById(R.id.provider_item_title)).getText().toString());
        assertEquals("012345678", ((TextView) d.findViewById(R.id.provider_item_phone)).getText().toString());

        d.findViewById(R.id.phoneBtn).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(d).getNextStartedActivity().getAction());
        d.findViewById(R.id.provider_item_address_layout).performClick();
        Intent toMap = shadowOf(d).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        // The map screen gets the provider's address as an extra, not coordinates.
        assertEquals("Glavni trg 1, Zelena Dolina", toMap.getStringExtra("address"));
        // The address is looked up off the main thread; the map opens and the empty screen closes.
        MainThreadNotingGeocoder.askedOnMainThread = false;
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, toMap).setup().get();
        // The home screen's one-time location request may be started in between; it is passed over.
        assertEquals("https://www.google.com/maps/search/?api=1&query=46.05,14.51", StandIn.awaitView(map).getDataString());
        assertTrue(map.isFinishing());
        // Checks that the lookup did not run on the main looper.
        assertFalse(MainThreadNotingGeocoder.askedOnMainThread);

        // Group dialog: client 1 is in "Krajani"; add "Upokojenci".
        StandIn.idleUntil(() -> !d.ids.isEmpty());
        d.findViewById(R.id.groupEntryBtn).performClick();
        android.support.v7.app.AlertDialog groups = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        groups.findViewById(R.id.mySpinner).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = choice.getListView();
        // Item 2 is toggled on, and myButton sends the new choice to the server.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((Button) groups.findViewById(R.id.myButton)).performClick();
        StandIn.idleUntil(() -> get("GetMyUserGroups?cid=1&sid=1").contains("Upokojenci"));

        // Leave "Krajani": once the groups are fetched again, the dialog preselects only "Upokojenci".
        groupDialog(d).findViewById(R.id.cancleButton).performClick();
        // groupsstring puts a space before each group name, e.g. " Krajani Upokojenci" for two
        // groups.
        StandIn.idleUntil(() -> " Krajani Upokojenci".equals(d.groupsstring) && d.ids.contains(12L));
        groups = groupDialog(d);
        assertEquals("Krajani, Upokojenci", ((TextView) groups.findViewById(R.id.mySpinner)).getText().toString());
        // Item 1 is toggled off, leaving only Upokojenci selected before sending.
        toggle(groups, 1);
        ((Button) groups.findViewById(R.id.myButton)).performClick();
        StandIn.idleUntil(() -> !get("GetMyUserGroups?cid=1&sid=1").contains("Krajani"));
        groupDialog(d).findViewById(R.id.cancleButton).performClick();
        StandIn.idleUntil(() -> " Upokojenci".equals(d.groupsstring) && d.ids.contains(12L));
        // After the next fetch the dialog preselects only the remaining group.
        assertEquals("Upokojenci", ((TextView) groupDialog(d).findViewById(R.id.mySpinner)).getText().toString());

        // Data entry opens the profile for this provider.
        d.findViewById(R.id.dataEntryBtn).performClick();
        ProfileActivity profile = next(d, ProfileActivity.class);
        Spinner target = profile.findViewById(R.id.filter_per_segmentProvider);
        // The profile opened from the details has this provider preselected as the target.
        assertEquals("Občina Zelena Dolina", target.getSelectedItem().toString());
    }

    @Test
    public void settingsLanguagePushAndHelp() throws Exception {
        SettingsActivity s = fromMenu(R.id.settingsBtn, SettingsActivity.class);
        TextView title = s.findViewById(R.id.settingsTitle);
        assertEquals(s.getString(R.string.izbiraJezika), title.getText().toString());

        // Push settings: sound, the overall limit and a provider's limit.
        s.findViewById(R.id.pushSettingsBtn).performClick();
        idle();
        assertEquals(s.getString(R.string.potisnaSporocila), title.getText().toString());
        ((CheckBox) s.findViewById(R.id.pushCheckBox)).setChecked(false);
        // Unchecking the box stores pushSound as false in the preferences at once.
        assertFalse(StandIn.pref().getBoolean("pushSound", true));
        EditText allLimit = s.findViewById(R.id.allLimit);
        assertEquals("1000", allLimit.getText().toString());
        allLimit.setText("50");
        // The limit is saved only when the field loses focus, so the listener is called by hand
        // after setText.
        allLimit.getOnFocusChangeListener().onFocusChange(allLimit, false);
        assertEquals(50, AppController.credentials.NotLimit);
        ListView push = s.findViewById(R.id.providersPushList);
        View row = push.getAdapter().getView(0, null, push);
        EditText limit = row.findViewById(R.id.provider_push_item_limit);
        limit.setText("7");
        limit.getOnFocusChangeListener().onFocusChange(limit, false);
        // A provider's limit goes to the server; the loop waits until the subscription shows
        // NotificationsLimit 7.
        StandIn.idleUntil(() -> get("Subscriptions/1/demo").contains("\"NotificationsLimit\":7"));
        // The row recycled for a provider without a limit shows none; a number beyond int is ignored.
        EditText recycled = push.getAdapter().getView(1, row, push).findViewById(R.id.provider_push_item_limit);
        assertEquals("", recycled.getText().toString());
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), so the value is not taken and the
        // limit stays 0.
        recycled.setText("99999999999");
        recycled.getOnFocusChangeListener().onFocusChange(recycled, false);
        assertEquals(0, ((Provider) push.getAdapter().getItem(1)).Segment.NotificationsLimit);

        s.findViewById(R.id.helpBtn).performClick();
        HelpActivity help = next(s, HelpActivity.class);
        // Help loads a page whose URL ends in /HelpMobile/1.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.help_web_view)).getLastLoadedUrl().endsWith("/HelpMobile/1"));

        // Language: each choice restarts MainActivity, whose home menu is then in that language.
        Object[][] languages = {{R.id.lanEn, "en", "Messages"}, {R.id.lanDe, "de", "Nachrichten"}, {R.id.lanSl, "sl", "Sporočila"}};
        for (Object[] l : languages) {
            s.findViewById(R.id.languageBtn).performClick();
            idle();
            s.findViewById((int) l[0]).performClick();
            assertTrue(s.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
            assertEquals("Restart", shadowOf(s).getResultIntent().getStringExtra("result"));
            assertEquals(l[1], s.getResources().getConfiguration().locale.getLanguage());
            // The settings result is fed into main by hand; main then finishes and starts a new
            // MainActivity.
            shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK, shadowOf(s).getResultIntent());
            assertTrue(main.isFinishing());
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // main is replaced by the restarted activity, so fromMenu opens settings from the new
            // home menu.
            main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(l[2], ((Button) main.findViewById(R.id.messagesBtn)).getText().toString());
            s = fromMenu(R.id.settingsBtn, SettingsActivity.class);
        }
    }

    @Test
    public void providersReloadEndsWhenTheServerStalls() throws Exception {
        // A server that takes the request and never answers.
        try (ServerSocket stall = new ServerSocket(0)) {
            // Const.api is repointed so the reload on resume goes to the silent socket.
            Const.api = "http://127.0.0.1:" + stall.getLocalPort() + "/api/client/";
            int before = ShadowDialog.getShownDialogs().size();
            mainController.pause().resume();
            // The first progress the resume shows is the providers reload's.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Only dialogs shown after the resume are searched, and the first ProgressDialog among
            // them is the reload's.
            Dialog reload = shown.subList(before, shown.size()).stream()
                    .filter(d -> d instanceof ProgressDialog).findFirst().get();
            assertTrue(reload.isShowing());
            // Passes only if the reload ends on its own and dismisses its progress while the
            // server stays silent.
            StandIn.idleUntil(() -> !reload.isShowing());
        }
    }

    /**
     * Fills the five profile text fields in one call; used by the profile and edit-profile forms.
     */
    private static void fill(Activity a, String name, String surname, String city, String phone, String email) {
        ((EditText) a.findViewById(R.id.profileName)).setText(name);
        ((EditText) a.findViewById(R.id.profileSurname)).setText(surname);
        ((EditText) a.findViewById(R.id.profileCity)).setText(city);
        ((EditText) a.findViewById(R.id.profilePhone)).setText(phone);
        ((EditText) a.findViewById(R.id.profileEmail)).setText(email);
    }

    @Test
    public void profileIsSavedAndSentToTheChosenProvider() {
        ProfileActivity p = fromMenu(R.id.profileBtn, ProfileActivity.class);
        fill(p, "Ana", "Novak", "Breg", "040111222", "ana@mail.si");
        ((Spinner) p.findViewById(R.id.profileGender)).setSelection(1);
        ((CheckBox) p.findViewById(R.id.checkbox_gdpr)).setChecked(true);
        Spinner target = p.findViewById(R.id.filter_per_segmentProvider);
        // Position 2 of the target spinner is Knjižnica Breg.
        target.setSelection(2);
        idle();
        assertEquals("Knjižnica Breg", target.getSelectedItem().toString());
        p.findViewById(R.id.profileConfirm).performClick();
        // Waits for the "sent" dialog, then checks the profile saved as JSON in the default
        // preferences.
        StandIn.idleUntil(() -> dialogMessage().equals(p.getString(R.string.osebniPodatkiPoslani1)));
        Profile saved = new com.google.gson.Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(p)
                .getString("Profile", ""), Profile.class);
        assertEquals("Ana", saved.Name);
        assertEquals(1, saved.GenderIndex);
        // The library now knows the client; the municipality does not.
        assertTrue(post("IsUserActivatedPost/", "cID=1&sID=3&Hash=demo").contains("Ana Novak"));
        assertEquals("0", post("IsUserActivatedPost/", "cID=1&sID=1&Hash=demo"));

        // A provider whose title is part of an earlier one's ("Breg" in "Knjižnica Breg") gets its own copy.
        AppController.providers.get(1).Title = "Breg";
        ProfileActivity toBreg = fromMenu(R.id.profileBtn, ProfileActivity.class);
        ((CheckBox) toBreg.findViewById(R.id.checkbox_gdpr)).setChecked(true);
        Spinner bregTarget = toBreg.findViewById(R.id.filter_per_segmentProvider);
        // With provider 1 renamed, position 3 is "Breg". Sending to it must reach segment 1, not
        // the library whose name contains "Breg".
        bregTarget.setSelection(3);
        idle();
        assertEquals("Breg", bregTarget.getSelectedItem().toString());
        toBreg.findViewById(R.id.profileConfirm).performClick();
        StandIn.idleUntil(() -> post("IsUserActivatedPost/", "cID=1&sID=1&Hash=demo").contains("Ana Novak"));

        // "Vse občine" sends to each provider; OK on a result closes the screen only after the last one.
        ProfileActivity toAll = fromMenu(R.id.profileBtn, ProfileActivity.class);
        ((CheckBox) toAll.findViewById(R.id.checkbox_gdpr)).setChecked(true);
        ((Spinner) toAll.findViewById(R.id.filter_per_segmentProvider)).setSelection(1);
        idle();
        List<Runnable> sends = new ArrayList<>();
        // The executor is swapped so the sends are queued instead of run; it is reset right after
        // the click so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        toAll.findViewById(R.id.profileConfirm).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Position 1 ("Vse občine") starts one send per provider: 2 for this client.
        assertEquals(2, sends.size());
        sends.get(0).run();
        idle();
        assertEquals(p.getString(R.string.osebniPodatkiPoslani1), dialogMessage());
        StandIn.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // OK on the first result must leave the screen open while a send is still pending.
        assertFalse(toAll.isFinishing());
        sends.get(1).run();
        idle();
        assertEquals(p.getString(R.string.osebniPodatkiPoslani1), dialogMessage());
        StandIn.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // OK on the last result closes the screen.
        assertTrue(toAll.isFinishing());
    }

    @Test
    public void profileConfirmChecksConsentRequiredFieldsAndEmail() {
        ProfileActivity p = fromMenu(R.id.profileBtn, ProfileActivity.class);
        fill(p, "Ana", "Novak", "Breg", "", "ana@mail.si");
        p.findViewById(R.id.profileConfirm).performClick();
        // Without the consent box, confirming shows the napacenCheck message before any field
        // check.
        assertEquals(p.getString(R.string.napacenCheck), dialogMessage());
        ((CheckBox) p.findViewById(R.id.checkbox_gdpr)).setChecked(true);
        p.findViewById(R.id.profileConfirm).performClick();
        // The empty phone fails the required-field check once consent is given.
        assertEquals("Izpolnite obvezna polja označena z (*).", dialogMessage());
        fill(p, "Ana", "Novak", "Breg", "040111222", "ana@mail");
        p.findViewById(R.id.profileConfirm).performClick();
        assertEquals("Popravite vnešen Epoštni naslov", dialogMessage());
        // None of the failed attempts saved a profile.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(p).getString("Profile", ""));
        // With "Nobena" chosen, a valid form is only saved (subdomain, hyphen and capitals included).
        ((EditText) p.findViewById(R.id.profileEmail)).setText("Ana@Knjiznica.Zelena-Dolina.si");
        p.findViewById(R.id.profileConfirm).performClick();
        // With no provider chosen, a valid form is saved and the screen closes without sending.
        assertTrue(p.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(p).getString("Profile", "").contains("040111222"));
    }

    @Test
    public void profileEditFromTicketScreenReachesTheProfile() {
        // UserInfo is a quoted, pipe-separated record of the client's data that the ticket screen
        // reads.
        Intent ticket = new Intent(main, TicketActivity.class).putExtra("UserInfo", "\"1|Ana Novak|Obala 3|ana@mail.si|040111222|123456|true\"");
        TicketActivity t = Robolectric.buildActivity(TicketActivity.class, ticket).setup().get();
        t.findViewById(R.id.profileEdit).performClick();
        editProfileActivity e = next(t, editProfileActivity.class);
        fill(e, "Ana", "Kos", "Breg", "040999888", "ana@mail.si");
        ((Spinner) e.findViewById(R.id.profileGender)).setSelection(1);
        idle();
        // Saving the edit closes the screen; the new surname, phone and gender must show when the
        // profile is opened from the menu.
        e.findViewById(R.id.profileConfirm).performClick();
        assertTrue(e.isFinishing());

        ProfileActivity p = fromMenu(R.id.profileBtn, ProfileActivity.class);
        assertEquals("Kos", ((EditText) p.findViewById(R.id.profileSurname)).getText().toString());
        assertEquals("040999888", ((EditText) p.findViewById(R.id.profilePhone)).getText().toString());
        assertEquals(1, ((Spinner) p.findViewById(R.id.profileGender)).getSelectedItemPosition());
    }
}
