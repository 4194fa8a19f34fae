package si.branevia.infohub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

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
import si.branevia.infohub.Models.Profile;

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

    private InfoHubApiStandIn api;
    private MainActivity main;

    @Before
    public void setUp() {
        api = StandIn.start();
        main = StandIn.openMainAsKnownClient().get();
        StandIn.idleUntil(() -> AppController.providers.size() == 2 && AppController.notifications != null);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T fromMenu(int button, Class<T> cls) {
        ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder))
                .getView().findViewById(button).performClick();
        return next(main, cls);
    }

    private static View page(ProvidersActivity p, Class<? extends Fragment> cls) {
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName());
    }

    private static List<String> titles(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.provider_item_title)).getText().toString());
        }
        return r;
    }

    private static void tapRowButton(ListView lv, String title) {
        int pos = titles(lv).indexOf(title);
        assertTrue(title, pos >= 0);
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.provider_item_add_btn).performClick();
        idle();
    }

    /** The message of the dialog shown last (framework or support AlertDialog). */
    @Test
    public void providersScreenListsSearchesAndFilters() {
        ProvidersActivity p = fromMenu(R.id.providersBtn, ProvidersActivity.class);
        ListView mine = page(p, MyProvidersFragment.class).findViewById(R.id.myPovidersListView);
        ListView all = page(p, AllProvidersFragment.class).findViewById(R.id.allProvidersListView);
        StandIn.idleUntil(() -> titles(all).size() == 3);
        assertEquals(Arrays.asList("Knjižnica Breg", "Občina Zelena Dolina"), titles(mine));

        ((EditText) p.findViewById(R.id.searchProviders)).setText("zelena");
        idle();
        assertEquals(Collections.singletonList("Občina Zelena Dolina"), titles(mine));
        assertEquals(Collections.singletonList("Občina Zelena Dolina"), titles(all));
        ((EditText) p.findViewById(R.id.searchProviders)).setText("");
        idle();
        assertEquals(3, titles(all).size());

        Spinner category = page(p, AllProvidersFragment.class).findViewById(R.id.filter_per_category);
        for (int i = 0; i < category.getCount(); i++) {
            if (category.getItemAtPosition(i).equals(p.getString(R.string.sport))) category.setSelection(i);
        }
        idle();
        assertEquals(Collections.singletonList("ŠD Orel"), titles(all));
    }

    @Test
    public void subscribeChoosesAllGroupsAndUnsubscribeAsksFirst() {
        ProvidersActivity p = fromMenu(R.id.providersBtn, ProvidersActivity.class);
        ListView all = page(p, AllProvidersFragment.class).findViewById(R.id.allProvidersListView);
        StandIn.idleUntil(() -> titles(all).size() == 3);
        tapRowButton(all, "ŠD Orel");
        // After the providers reload, CheckUserGroupsTask puts the new subscriber in all groups.
        StandIn.idleUntil(() -> AppController.providers.size() == 3);
        StandIn.idleUntil(() -> get("GetMyUserGroups?cid=1&sid=2").split("GroupName").length == 3);

        ListView mine = page(p, MyProvidersFragment.class).findViewById(R.id.myPovidersListView);
        StandIn.idleUntil(() -> titles(mine).contains("ŠD Orel"));
        tapRowButton(mine, "ŠD Orel");
        assertEquals("Ali se res želite odjaviti od te občine?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> !get("Subscriptions/1/demo").contains("Orel"));
        StandIn.idleUntil(() -> !titles(mine).contains("ŠD Orel"));
    }

    @Test
    public void providerDetailsContactsGroupsAndDataEntry() {
        ProvidersActivity p = fromMenu(R.id.providersBtn, ProvidersActivity.class);
        ListView mine = page(p, MyProvidersFragment.class).findViewById(R.id.myPovidersListView);
        int row = titles(mine).indexOf("Občina Zelena Dolina");
        mine.performItemClick(mine.getAdapter().getView(row, null, mine), row, row);
        ProviderDetailsActivity d = next(p, ProviderDetailsActivity.class);
        assertEquals("Občina Zelena Dolina", ((TextView) d.findViewById(R.id.provider_item_title)).getText().toString());
        assertEquals("012345678", ((TextView) d.findViewById(R.id.provider_item_phone)).getText().toString());

        d.findViewById(R.id.phoneBtn).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(d).getNextStartedActivity().getAction());
        d.findViewById(R.id.provider_item_address_layout).performClick();
        Intent toMap = shadowOf(d).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals("Glavni trg 1, Zelena Dolina", toMap.getStringExtra("address"));

        // Group dialog: client 1 is in "Krajani"; add "Upokojenci".
        StandIn.idleUntil(() -> !d.ids.isEmpty());
        d.findViewById(R.id.groupEntryBtn).performClick();
        android.support.v7.app.AlertDialog groups = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        groups.findViewById(R.id.mySpinner).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = choice.getListView();
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((Button) groups.findViewById(R.id.myButton)).performClick();
        StandIn.idleUntil(() -> get("GetMyUserGroups?cid=1&sid=1").contains("Upokojenci"));

        // Data entry opens the profile for this provider.
        d.findViewById(R.id.dataEntryBtn).performClick();
        ProfileActivity profile = next(d, ProfileActivity.class);
        Spinner target = profile.findViewById(R.id.filter_per_segmentProvider);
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
        assertFalse(StandIn.pref().getBoolean("pushSound", true));
        EditText allLimit = s.findViewById(R.id.allLimit);
        assertEquals("1000", allLimit.getText().toString());
        allLimit.setText("50");
        allLimit.getOnFocusChangeListener().onFocusChange(allLimit, false);
        assertEquals(50, AppController.credentials.NotLimit);
        ListView push = s.findViewById(R.id.providersPushList);
        EditText limit = push.getAdapter().getView(0, null, push).findViewById(R.id.provider_push_item_limit);
        limit.setText("7");
        limit.getOnFocusChangeListener().onFocusChange(limit, false);
        StandIn.idleUntil(() -> get("Subscriptions/1/demo").contains("\"NotificationsLimit\":7"));

        s.findViewById(R.id.helpBtn).performClick();
        HelpActivity help = next(s, HelpActivity.class);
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
            shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), Activity.RESULT_OK, shadowOf(s).getResultIntent());
            assertTrue(main.isFinishing());
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(l[2], ((Button) main.findViewById(R.id.messagesBtn)).getText().toString());
            s = fromMenu(R.id.settingsBtn, SettingsActivity.class);
        }
    }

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
        target.setSelection(2);
        idle();
        assertEquals("Knjižnica Breg", target.getSelectedItem().toString());
        p.findViewById(R.id.profileConfirm).performClick();
        StandIn.idleUntil(() -> dialogMessage().equals(p.getString(R.string.osebniPodatkiPoslani1)));
        Profile saved = new com.google.gson.Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(p)
                .getString("Profile", ""), Profile.class);
        assertEquals("Ana", saved.Name);
        assertEquals(1, saved.GenderIndex);
        // The library now knows the client; the municipality does not.
        assertTrue(post("IsUserActivatedPost/", "cID=1&sID=3&Hash=demo").contains("Ana Novak"));
        assertEquals("0", post("IsUserActivatedPost/", "cID=1&sID=1&Hash=demo"));
    }

    @Test
    public void profileConfirmChecksConsentRequiredFieldsAndEmail() {
        ProfileActivity p = fromMenu(R.id.profileBtn, ProfileActivity.class);
        fill(p, "Ana", "Novak", "Breg", "", "ana@mail.si");
        p.findViewById(R.id.profileConfirm).performClick();
        assertEquals(p.getString(R.string.napacenCheck), dialogMessage());
        ((CheckBox) p.findViewById(R.id.checkbox_gdpr)).setChecked(true);
        p.findViewById(R.id.profileConfirm).performClick();
        assertEquals("Izpolnite obvezna polja označena z (*).", dialogMessage());
        fill(p, "Ana", "Novak", "Breg", "040111222", "ana@Mail.si");
        p.findViewById(R.id.profileConfirm).performClick();
        assertEquals("Popravite vnešen Epoštni naslov", dialogMessage());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(p).getString("Profile", ""));
        // With "Nobena" chosen, a valid form is only saved.
        ((EditText) p.findViewById(R.id.profileEmail)).setText("ana@mail.si");
        p.findViewById(R.id.profileConfirm).performClick();
        assertTrue(p.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(p).getString("Profile", "").contains("040111222"));
    }

    @Test
    public void profileEditFromTicketScreenReachesTheProfile() {
        Intent ticket = new Intent(main, TicketActivity.class).putExtra("UserInfo", "\"1|Ana Novak|Obala 3|ana@mail.si|040111222|123456|true\"");
        TicketActivity t = Robolectric.buildActivity(TicketActivity.class, ticket).setup().get();
        t.findViewById(R.id.profileEdit).performClick();
        editProfileActivity e = next(t, editProfileActivity.class);
        fill(e, "Ana", "Kos", "Breg", "040999888", "ana@mail.si");
        ((Spinner) e.findViewById(R.id.profileGender)).setSelection(1);
        idle();
        e.findViewById(R.id.profileConfirm).performClick();
        assertTrue(e.isFinishing());

        ProfileActivity p = fromMenu(R.id.profileBtn, ProfileActivity.class);
        assertEquals("Kos", ((EditText) p.findViewById(R.id.profileSurname)).getText().toString());
        assertEquals("040999888", ((EditText) p.findViewById(R.id.profilePhone)).getText().toString());
        assertEquals(1, ((Spinner) p.findViewById(R.id.profileGender)).getSelectedItemPosition());
    }
}
