/*
 * Robolectric tests for the neighbour-message module reached from the home menu's sosedBtn, run
 * against the API served by StandIn. Before each test, setup posts one message as client 1 and
 * opens MainActivity as a known client. It pauses and resumes that activity so the data is
 * fetched, waits for both the messages and their categories, and then opens SosedMenuActivity. The
 * helpers act on the menu field: tap clicks and settles, shown reads the fragment in the
 * placeholder, and served reads back what the server stores for segment 1. The tests change the
 * static AppController.infoHubData and AppController.providers directly, so the order of steps
 * inside each test matters.
 */
package si.branevia.infohub;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.SosedActivity;
import si.branevia.infohub.Activities.SosedMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.InfoSosedFragment;
import si.branevia.infohub.Fragments.SosedDetailsFragment;
import si.branevia.infohub.Fragments.SosedListFragment;
import si.branevia.infohub.Fragments.SosedMenuFragment;
import si.branevia.infohub.Fragments.SosedMyListFragment;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.OzavescenTest.rows;
import static si.branevia.infohub.OzavescenTest.select;
import static si.branevia.infohub.OzavescenTest.settle;
import static si.branevia.infohub.StandIn.dialogMessage;
import static si.branevia.infohub.StandIn.press;

/** Issue 11: neighbour messages (Sosed sosedu) from the home menu's sosedBtn against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SosedTest {

    /**
     * Started fresh for each test and stopped in stop(), so messages posted in one test never
     * reach another.
     */
    private InfoHubApiStandIn api;
    /**
     * Every helper reads views through this field; listsStillOpenMessagesAfterRotation reassigns
     * it to each new activity instance so taps reach the live screen.
     */
    private SosedMenuActivity menu;

    @Before
    public void openModuleFromHome() throws Exception {
        api = StandIn.start();
        // Client 1 (subscribed to providers 1 and 3) posted a message earlier; 501 and 502 are others'.
        post("SendSosedSoseduPost", "cID", "1", "Hash", "demo", "sID", "1", "Title", "Iščem pomoč pri selitvi",
                "Content", "V soboto potrebujem dva para rok.", "Location", "Lipova ulica 9", "Name", "Ana Novak",
                "Phone", "040111222", "CategoryID", "46", "PobudaCategory", "46", "Latitude", "46,05", "Longitude", "14,51");
        // The pause and resume below make MainActivity fetch module data for the subscribed
        // providers; without them the wait below would not end.
        ActivityController<MainActivity> controller = StandIn.openMainAsKnownClient();
        // Back in the app, MainActivity fetches the module data of the subscribed providers.
        controller.pause().resume();
        // Both lists must be non-empty before the menu opens: the list tests read the messages,
        // and the category spinner and the form read kategorijeSosedSosedu.
        StandIn.idleUntil(() -> AppController.infoHubData.Sosed != null && !AppController.infoHubData.Sosed.isEmpty()
                && AppController.infoHubData.kategorijeSosedSosedu != null && !AppController.infoHubData.kategorijeSosedSosedu.isEmpty());
        // Clicks sosedBtn on the home screen and returns the SosedMenuActivity it starts, which
        // all later steps use.
        menu = StandIn.openFromMenu(controller.get(), R.id.sosedBtn, SosedMenuActivity.class);
    }

    @After
    public void stop() {
        api.stop();
    }

    /**
     * Takes alternating key and value arguments, so an odd count would throw on kv[i + 1]. Only
     * values are URL-encoded: post("X", "a", "1", "b", "x y") sends "a=1&b=x+y" to "X/".
     */
    private static String post(String call, String... kv) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        return StandIn.post(call + "/", body.toString());
    }

    /**
     * Parses the server's segment 1 list with Gson and returns the first message whose title
     * matches, or null. Tests use it to check what reached the server rather than what the app
     * holds.
     */
    private Sosed served(String title) {
        List<Sosed> all = new com.google.gson.Gson().fromJson(StandIn.get("GetSosedSoseduBySegment/1"),
                new com.google.gson.reflect.TypeToken<List<Sosed>>() {}.getType());
        for (Sosed o : all) if (title.equals(o.Title)) return o;
        return null;
    }

    /**
     * Settling after the click lets fragment transactions and pending main-looper work finish, so
     * shown() and title() see the new screen.
     */
    private void tap(int id) {
        menu.findViewById(id).performClick();
        settle();
    }

    private Fragment shown() {
        return menu.getSupportFragmentManager().findFragmentById(R.id.pobude_placeholder);
    }

    private String title() {
        return ((TextView) menu.findViewById(R.id.settingsTitle)).getText().toString();
    }

    /**
     * Throws instead of returning null so a missing own message fails with a clear reason and not
     * a NullPointerException later.
     */
    private Sosed mine() {
        for (Sosed s : AppController.infoHubData.Sosed) if ("1".equals(s.ClientID)) return s;
        throw new AssertionError("no own message");
    }

    /** Client 1 sends its profile to provider 1 (the profile job) and keeps it on the device. */
    private void activate() throws Exception {
        // Registers the profile with provider 1 on the server. The activation check reads it from
        // there, while the form reads the "Profile" preference.
        post("SendClientInformationPost", "cID", "1", "Hash", "demo", "sID", "1", "Name", "Ana", "Surname", "Novak",
                "Email", "ana@example.org", "Phone", "040111222");
        // commit() writes synchronously, so the form opened right after already sees the profile.
        PreferenceManager.getDefaultSharedPreferences(menu).edit()
                .putString("Profile", "{\"Name\":\"Ana\",\"Surname\":\"Novak\",\"Phone\":\"040111222\",\"Email\":\"ana@example.org\"}").commit();
    }

    /** Opens a list with the messages not loaded yet, removes its filter, then lets the messages arrive. */
    private void openBeforeTheMessagesLoad(int button) {
        // Clearing the messages first opens the list with no data, and removeFilter is clicked
        // while the list is empty.
        List<Sosed> loaded = AppController.infoHubData.Sosed;
        AppController.infoHubData.Sosed = null;
        tap(button);
        menu.findViewById(R.id.removeFilter).performClick();
        // Restores the data and sends the same "notifications-event" broadcast a real refresh
        // uses, so the fragment must rebuild itself from data that arrived late.
        AppController.infoHubData.Sosed = loaded;
        LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("notifications-event"));
        settle();
    }

    /**
     * The activity start is awaited because the activation check runs before the form opens.
     */
    private SosedActivity openForm() {
        tap(R.id.createPobudo);
        return StandIn.awaitStarted(menu, SosedActivity.class);
    }

    @Test
    public void moduleOpensOnItsMenuAndShowsTheTerms() {
        assertTrue(shown() instanceof SosedMenuFragment);
        // The module title is set on the menu activity, not in the fragment, so title() reads it
        // for every screen.
        assertEquals("Sosed sosedu", title());
        tap(R.id.infoPobude);
        assertTrue(shown() instanceof InfoSosedFragment);
        assertEquals("Splošni pogoji", title());
    }

    @Test
    public void allMessagesFilterSearchRefreshAndOpen() {
        // Uses the late-loading path, so the rows checked below come from the rebuild after the
        // broadcast.
        openBeforeTheMessagesLoad(R.id.listPobud);
        assertTrue(shown() instanceof SosedListFragment);
        ListView list = menu.findViewById(R.id.pobudeListView);
        // Newest first by provider order (3, then 1).
        List<String> all = Arrays.asList("Iščem pomoč pri selitvi", "Podarim otroško kolo", "Menjam kriminalke");
        // Three rows: the own message from setup and the two other messages, in this order.
        assertEquals(all, rows(list));

        Spinner categories = menu.findViewById(R.id.filter_per_pobudeKatF);
        // Position 3 of the category spinner holds "Podarim", and selecting it leaves one row.
        assertEquals("Podarim", categories.getItemAtPosition(3));
        select(categories, 3);
        assertEquals(Arrays.asList("Podarim otroško kolo"), rows(list));
        menu.findViewById(R.id.removeFilter).performClick();
        assertEquals(all, rows(list));

        // The search field is shown first; setting its text filters the rows as the text changes.
        tap(R.id.searchImagePobude);
        ((EditText) menu.findViewById(R.id.editSearch)).setText("kriminalke");
        assertEquals(Arrays.asList("Menjam kriminalke"), rows(list));
        ((EditText) menu.findViewById(R.id.editSearch)).setText("");

        // A data refresh rebuilds the list without repeating its rows.
        LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("notifications-event"));
        // The list view is looked up again after the broadcast, because a rebuild may replace the
        // one held before.
        settle();
        list = menu.findViewById(R.id.pobudeListView);
        // Same three rows again, so a refresh does not append the data a second time.
        assertEquals(all, rows(list));

        // Position 1 is the second row, "Podarim otroško kolo", whose title then appears in the
        // details header.
        list.performItemClick(null, 1, 1);
        settle();
        assertTrue(shown() instanceof SosedDetailsFragment);
        assertEquals("Sporočilo: Podarim otroško kolo", title());
    }

    @Test
    public void searchSkipsTheRowOfAHiddenMessage() {
        // Hidden earlier from its details: the list keeps an empty placeholder row for it.
        for (Sosed o : AppController.infoHubData.Sosed) o.Visible = !"Menjam kriminalke".equals(o.Title);
        // 501 was read earlier from its details, and a neighbour has read the own message.
        menu.GetSosed(501).isRead = true;
        // Sets a read count on the own message, so row 0 is expected to show the new marker below.
        mine().NumberRead = "1";
        tap(R.id.listPobud);
        // One row view recycled up the list: placeholder, then the read message, then the unread own one.
        ListView list = menu.findViewById(R.id.pobudeListView);
        // Position 2 is the hidden "Menjam kriminalke": its row keeps the slot but hides the
        // header.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.headerBC).getVisibility());
        // The same row view is passed back as convertView for each position, so every visibility
        // the adapter sets must be reset for the next message: row 1 shows header and expand views
        // but no new marker or breaker.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.headerBC).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_item_sosed_expendable).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.not_item_new).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.not_breakerL).getVisibility());
        // Row 0 is the own message and must turn the marker and breaker back on in the reused
        // view.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_item_new).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_breakerL).getVisibility());
        tap(R.id.searchImagePobude);
        ((EditText) menu.findViewById(R.id.editSearch)).setText("kolo");
        // The search result skips the hidden message's placeholder row and lists only the match.
        assertEquals(Arrays.asList("Podarim otroško kolo"), rows(menu.findViewById(R.id.pobudeListView)));
    }

    @Test
    public void myMessagesDetailsAndCloseOwnMessage() throws Exception {
        // The own list does not depend on the initiatives (Pobude) data.
        AppController.infoHubData.Pobude = null;
        // Pobude is nulled just before this, so the own list must build without it.
        openBeforeTheMessagesLoad(R.id.listMyPobud);
        assertTrue(shown() instanceof SosedMyListFragment);
        ListView list = menu.findViewById(R.id.DogodekListView);
        // rows() returns the own message's title followed by two null entries for this list.
        assertEquals(Arrays.asList("Iščem pomoč pri selitvi", null, null), rows(list));
        list.performItemClick(null, 0, 0);
        settle();
        assertTrue(shown() instanceof SosedDetailsFragment);

        Sosed mine = mine();
        // Opening the details marks the message read on the device. The server's NumberRead of "1"
        // shows the read was also reported.
        StandIn.idleUntil(() -> mine.isRead);
        assertEquals("1", served(mine.Title).NumberRead);
        assertEquals("Pomoč", ((TextView) menu.findViewById(R.id.not_item_details)).getText().toString());
        menu.findViewById(R.id.locationBtn).performClick();
        // The coordinates were posted as "46,05" and "14,51"; the map search uses them with dots.
        assertEquals("https://www.google.com/maps/search/?api=1&query=46.05,14.51", shadowOf(menu).getNextStartedActivity().getDataString());

        assertTrue(menu.findViewById(R.id.deleteMessage).isShown());
        menu.findViewById(R.id.deleteMessage).performClick();
        // The close button shows only for the own message and asks for confirmation before
        // anything is sent.
        assertEquals("Ali želite, da sporočilo ni več aktualno?", dialogMessage());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        StandIn.idleUntil(() -> dialogMessage().equals("Sporočilo zaključeno."));
        // Status "2" on the server is what closing sets; the second dialog then leads back to
        // MainActivity.
        assertEquals("2", served(mine.Title).Status);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void othersMessageShowsContactsPictureButOnlyHides() {
        // Gives message 501 a first picture and an empty second one. The flipper must end with one
        // child, so the empty text is skipped.
        menu.GetSosed(501).ImageBytes = android.util.Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, android.util.Base64.DEFAULT);
        // The second picture comes as an empty text, as parsed from the server.
        menu.GetSosed(501).ImageBytes2 = new com.google.gson.Gson().fromJson("\"\"", String.class);
        tap(R.id.listPobud);
        ((ListView) menu.findViewById(R.id.pobudeListView)).performItemClick(null, 1, 1);
        settle();
        assertEquals(1, ((android.widget.ViewFlipper) menu.findViewById(R.id.image_flipperP)).getChildCount());
        // The served empty e-mail and answer show no e-mail row and no answer.
        assertFalse(menu.findViewById(R.id.emailLayout).isShown());
        // Empty e-mail and answer fields from the server hide the e-mail row and show the
        // no-answer text.
        assertEquals("Ni odgovora", ((TextView) menu.findViewById(R.id.datumOdgovor)).getText().toString());
        // 501 is someone else's: it can be hidden here but not closed.
        assertFalse(menu.findViewById(R.id.deleteMessage).isShown());
        // The phone row both shows the number and starts a tel: intent with it.
        assertEquals("031444555", ((TextView) menu.findViewById(R.id.phoneText)).getText().toString());
        menu.findViewById(R.id.phoneLayout).performClick();
        assertEquals("tel:031444555", shadowOf(menu).getNextStartedActivity().getDataString());

        // deleteMessage2 hides the message only on the device (Visible false) and returns to the
        // list.
        menu.findViewById(R.id.deleteMessage2).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(menu.GetSosed(501).Visible);
        assertTrue(shown() instanceof SosedListFragment);

        // A message no longer in the data opens an empty details screen.
        AppController.infoHubData.Sosed.removeIf(o -> "502".equals(o.ID));
        ((ListView) menu.findViewById(R.id.pobudeListView)).performItemClick(null, 2, 2);
        // Position 2 now names a message removed from the data, and details still open, without
        // the close button.
        settle();
        assertTrue(shown() instanceof SosedDetailsFragment);
        assertFalse(menu.findViewById(R.id.deleteMessage).isShown());
    }

    @Test
    @Config(shadows = StandIn.HostGeocoder.class)
    public void createMessageBehindTheActivationChecks() throws Exception {
        // Without providers nothing is asked, and the wait dialog does not stay.
        List<Provider> subscribed = AppController.providers;
        // With no providers the check has nobody to ask; the wait dialog must be dismissed and not
        // left open.
        AppController.providers = new ArrayList<>();
        tap(R.id.createPobudo);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restored before the next tap, which runs the activation check against the real
        // subscriptions.
        AppController.providers = subscribed;

        // Without personal data sent to a provider the form does not open.
        tap(R.id.createPobudo);
        // Client 1 has not yet sent a profile to any provider, so a warning appears instead of the
        // form.
        StandIn.idleUntil(() -> dialogMessage().startsWith("Za posredovanje sporočil SosedSosedu"));
        assertNull(StandIn.started(menu, SosedActivity.class));

        activate();
        // The library, listed first, names the town in its title; the message still goes to the town.
        for (Provider p : AppController.providers) if (p.ID == 3) p.Title = "Knjižnica Breg, Občina Zelena Dolina";
        // The activation done just before lets the form open.
        SosedActivity form = openForm();
        Spinner providers = form.findViewById(R.id.filter_per_segmentProvider);
        // The two subscribed providers give a single entry after the hint, and the town part of
        // the library's title is listed, so the count is 2.
        assertEquals(Arrays.asList("Izberite občino", "Občina Zelena Dolina"),
                Arrays.asList(providers.getItemAtPosition(0), providers.getItemAtPosition(1)));
        assertEquals(2, providers.getCount());
        select(providers, 1);
        select(form.findViewById(R.id.filter_per_ticketCategory), 0);
        // Duration position 2 is checked below as an end date three days from today.
        select(form.findViewById(R.id.filter_per_duration), 2);
        assertEquals("Ana Novak", ((TextView) form.findViewById(R.id.profileName)).getText().toString());
        ((EditText) form.findViewById(R.id.pobudaTitle)).setText("Posodim lestev");
        ((EditText) form.findViewById(R.id.ticketContent)).setText("Lestev 4 m, za en dan.");
        ((EditText) form.findViewById(R.id.pobudaAdressVV)).setText("Lipova ulica 9");
        ((EditText) form.findViewById(R.id.pobudaAdressV)).setText("https://lestev.example");
        ((com.google.android.libraries.places.widget.AutocompleteSupportFragment) form.getSupportFragmentManager()
                .findFragmentById(R.id.autocomplete_fragment)).selectPlace("Lipova ulica 9");
        // Adds the pictures that are later expected on the server as ImageBytes and ImageBytes2.
        OzavescenTest.addPictures(form);
        ((CheckBox) form.findViewById(R.id.pogojiChecked)).setChecked(true);

        form.findViewById(R.id.profileConfirm).performClick();
        // Sending first asks to confirm that the profile goes to the chosen town; the positive
        // button starts the upload.
        StandIn.idleUntil(() -> dialogMessage().startsWith("Vaši podatki bodo posredovani izbrani občini."));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        StandIn.idleUntil(() -> dialogMessage().equals("Sporočilo poslano."));

        Sosed sent = served("Posodim lestev");
        assertNotNull(sent);
        assertEquals("46", sent.CategoryID);
        assertEquals("https://lestev.example", sent.URL);
        // "46,06" comes from the geocoder shadow set on this test, not from the message posted in
        // setup.
        assertEquals("46,06", sent.Latitude);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 3);
        // Only the first ten characters, dd.MM.yyyy, are compared. Calendar.add carries over month
        // and year ends, so the expected date is correct on any day.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(c.getTime()), sent.Duration.substring(0, 10));
        assertNotNull("the pictures went through the upload host", sent.ImageBytes);
        assertNotNull(sent.ImageBytes2);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on the sent dialog closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void providerWithoutCategoriesGetsTheFormsOwnError() throws Exception {
        activate();
        // Provider 1 loses its categories, so choosing the town leaves the category spinner empty.
        AppController.infoHubData.kategorijeSosedSosedu.removeIf(k -> k.sID.equals("1"));
        SosedActivity form = openForm();
        select(form.findViewById(R.id.filter_per_segmentProvider), 1);
        assertEquals(0, ((Spinner) form.findViewById(R.id.filter_per_ticketCategory)).getCount());
        ((EditText) form.findViewById(R.id.pobudaTitle)).setText("Brez kategorije");
        ((EditText) form.findViewById(R.id.ticketContent)).setText("Vsebina");
        ((EditText) form.findViewById(R.id.pobudaAdressVV)).setText("Trg");
        ((CheckBox) form.findViewById(R.id.pogojiChecked)).setChecked(true);
        form.findViewById(R.id.profileConfirm).performClick();
        // The form's own validation reports the missing category and sends nothing, as served()
        // then confirms.
        StandIn.idleUntil(() -> dialogMessage().equals("Kategorija \n"));
        assertNull(served("Brez kategorije"));
    }

    @Test
    public void listsStillOpenMessagesAfterRotation() {
        // A second menu instance built from the same intent, so recreate() can rotate it while the
        // first one stays as it is.
        ActivityController<SosedMenuActivity> c = Robolectric.buildActivity(SosedMenuActivity.class, menu.getIntent()).setup();
        int[][] lists = {{R.id.listPobud, R.id.pobudeListView}, {R.id.listMyPobud, R.id.DogodekListView}};
        for (int[] l : lists) {
            // Each list starts from the current instance, which after the first pass is the
            // recreated one.
            menu = c.get();
            tap(l[0]);
            // Turned, the list stays and opens its messages in the turned screen.
            menu = c.recreate().get();
            settle();
            ((ListView) menu.findViewById(l[1])).performItemClick(null, 0, 0);
            settle();
            assertTrue(shown() instanceof SosedDetailsFragment);
            // Two back presses are expected to leave the details and then the list, so the next
            // pass finds the menu buttons again.
            menu.onBackPressed();
            menu.onBackPressed();
            settle();
        }
    }
}
