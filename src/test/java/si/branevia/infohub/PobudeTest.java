/*
 * Robolectric tests that drive the initiatives module from the home menu's pobudeBtn through the
 * all and own lists, their filters and search, the details page, hiding, the create form and its
 * failures. Every test runs on a DogodekTest instance started as a known client before the test
 * and stopped after it. The static helpers from DogodekTest and StandIn tap, type, select and idle
 * the main looper. Most tests call loadData before open() so the lists have rows; one test opens
 * the module first on purpose. Results are checked on screen and in what the server returns for a
 * segment through get.
 */
package si.branevia.infohub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import si.branevia.infohub.Activities.PobudeActivity;
import si.branevia.infohub.Activities.PobudeMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.InfoPobudeFragment;
import si.branevia.infohub.Fragments.PobudaDetailsFragment;
import si.branevia.infohub.Fragments.PobudeListFragment;
import si.branevia.infohub.Fragments.PobudeMyListFragment;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.DogodekTest.choosePlace;
import static si.branevia.infohub.DogodekTest.dialogSaying;
import static si.branevia.infohub.DogodekTest.idle;
import static si.branevia.infohub.DogodekTest.loadData;
import static si.branevia.infohub.DogodekTest.select;
import static si.branevia.infohub.DogodekTest.shown;
import static si.branevia.infohub.DogodekTest.tap;
import static si.branevia.infohub.DogodekTest.tapRow;
import static si.branevia.infohub.DogodekTest.text;
import static si.branevia.infohub.DogodekTest.titles;
import static si.branevia.infohub.DogodekTest.type;
import static si.branevia.infohub.StandIn.dialogMessage;
import static si.branevia.infohub.StandIn.get;
import static si.branevia.infohub.StandIn.next;
import static si.branevia.infohub.StandIn.pickFromGallery;
import static si.branevia.infohub.StandIn.press;

/** Issue 9: initiatives (Pobude) from the home menu's pobudeBtn against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.HostGeocoder.class)
public class PobudeTest {

    /**
     * Setup and teardown go through this DogodekTest instance. open() and the recycling test use
     * DogodekTest's static main and controller, so those only hold the app once this instance has
     * started it.
     */
    private final DogodekTest app = new DogodekTest();

    @Before
    public void startAsKnownClient() {
        // Runs before each test, so every test begins from the home screen as the same client.
        app.startAsKnownClient();
    }

    @After
    public void stop() {
        // Undoes startAsKnownClient after each test so state does not carry into the next one.
        app.stop();
    }

    private static PobudeMenuActivity open() {
        // Clicks pobudeBtn on the shared main activity's home menu and returns the
        // PobudeMenuActivity it started. The app must already be started by setUp.
        return StandIn.openFromMenu(DogodekTest.main, R.id.pobudeBtn, PobudeMenuActivity.class);
    }

    private static PobudeActivity form(PobudeMenuActivity pma) {
        // Opens the create form through createPobudo on the menu and returns the PobudeActivity
        // that the menu started.
        tap(pma, R.id.createPobudo);
        return next(pma, PobudeActivity.class);
    }

    @Test
    public void pobudeButtonOpensTheModuleAndItsTerms() {
        // Data is loaded before the menu opens; myInitiativesBeforeTheDataHasLoadedDoNotCrash
        // covers the reverse order.
        loadData();
        PobudeMenuActivity pma = open();
        assertEquals("Pobude", text(pma, R.id.settingsTitle));
        // The terms page replaces the menu inside pobude_placeholder and sets its own title.
        tap(pma, R.id.infoPobude);
        assertTrue(shown(pma, R.id.pobude_placeholder) instanceof InfoPobudeFragment);
        assertEquals("Splošni pogoji", text(pma, R.id.settingsTitle));
        pma.onBackPressed();
        // idle() lets the fragment back stack pop before the title is read; without it the terms
        // title would still show.
        idle();
        assertEquals("Pobude", text(pma, R.id.settingsTitle));
    }

    @Test
    public void browseAllAndMineWithFilterPanelAndSearch() {
        loadData();
        PobudeMenuActivity pma = open();
        tap(pma, R.id.listPobud);
        ListView lv = pma.findViewById(R.id.pobudeListView);
        // Both initiatives are listed, in this order, before any filter.
        assertEquals(List.of("Klop v parku", "Daljši delovni čas"), titles(lv));
        // Not yet taken over (status 0): no details.
        tapRow(lv, "Daljši delovni čas");
        // The tap does not swap in a details fragment, so the list fragment is still the one
        // shown.
        assertTrue(shown(pma, R.id.pobude_placeholder) instanceof PobudeListFragment);

        tap(pma, R.id.filterImg);
        ((Spinner) pma.findViewById(R.id.filter_per_pobudestatusF)).setSelection(2); // "V obdelavi"
        // idle() lets the spinner's selection reach the list before the titles are read.
        idle();
        assertEquals(List.of("Klop v parku"), titles(lv));
        // Each filter is removed before the next one is set, so each assertion checks a single
        // filter alone.
        tap(pma, R.id.removeFilter);
        select(pma, R.id.filter_per_pobudeKatF, "Knjige");
        assertEquals(List.of("Daljši delovni čas"), titles(lv));
        tap(pma, R.id.removeFilter);
        tap(pma, R.id.filter_provider);
        // The provider filter opens an AlertDialog list. Item 1 is picked, and the choice only
        // applies once the positive button is pressed.
        AlertDialog providers = (AlertDialog) ShadowDialog.getLatestDialog();
        providers.getListView().performItemClick(null, 1, 0); // Občina Zelena Dolina
        press(providers, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Klop v parku"), titles(lv));
        tap(pma, R.id.removeFilter);

        tap(pma, R.id.searchImagePobude);
        // "sobot" is not in the matching title, so the search also looks beyond the title.
        type(pma, R.id.editSearch, "sobot");
        assertEquals(List.of("Daljši delovni čas"), titles(lv));
        // The search term is cleared before leaving, so the own list that opens next is not
        // narrowed by it.
        type(pma, R.id.editSearch, "");
        pma.onBackPressed();
        idle();

        tap(pma, R.id.listMyPobud);
        assertEquals("Moje pobude", text(pma, R.id.settingsTitle));
        // The own list holds only the one initiative, even though both are in the data.
        assertEquals(List.of("Klop v parku"), titles(pma.findViewById(R.id.pobudeListView)));
    }

    @Test
    public void detailsOfMyInitiativeShowAnswerContactsMapAndMarkRead() throws Exception {
        // Posts a new initiative with category 41 before loading. "Nova luč" then appears among
        // the client's own initiatives, still without an answer.
        StandIn.post("SendPobudaPost/", "cID=1&sID=1&Hash=demo&Title=Nova+luč&Content=Luč+ob+poti&PobudaCategory=41&CategoryID=41");
        loadData();
        PobudeMenuActivity pma = open();
        tap(pma, R.id.listMyPobud);
        tapRow(pma.findViewById(R.id.pobudeListView), "Klop v parku");
        assertTrue(shown(pma, R.id.pobude_placeholder) instanceof PobudaDetailsFragment);
        assertEquals("Pobuda: Klop v parku", text(pma, R.id.settingsTitle));
        assertEquals("ID.ŠT: 201", text(pma, R.id.not_item_title));
        assertEquals("Okolje", text(pma, R.id.not_item_details));
        assertEquals("Klop bo postavljena spomladi.", text(pma, R.id.odgovorP));
        assertEquals("Ana Novak", text(pma, R.id.nameText));
        assertEquals("040111222", text(pma, R.id.phoneText));
        assertEquals(View.VISIBLE, pma.findViewById(R.id.emailLayout).getVisibility());

        // Opening the details marks the item read in the background. The loop waits for isRead,
        // and then segment 1's listing reports NumberRead "1".
        Pobuda klop = pma.GetPobuda(201);
        StandIn.idleUntil(() -> klop.isRead);
        assertTrue(get("GetPobudaBySegment/1").contains("\"NumberRead\":\"1\""));

        // The location opens a map search for the item's coordinates; the next started activity
        // carries them in its data URI.
        tap(pma, R.id.LocationText);
        assertEquals("https://www.google.com/maps/search/?api=1&query=46.051,14.509",
                shadowOf(pma).getNextStartedActivity().getDataString());
        tap(pma, R.id.phoneLayout);
        assertEquals(Intent.ACTION_DIAL, shadowOf(pma).getNextStartedActivity().getAction());

        // The next load no longer holds it while the list still shows its row: details without an item.
        pma.onBackPressed();
        idle();
        // The item is dropped from the shared data while the list adapter still holds its row. The
        // details page then opens without an item and keeps the list's title.
        AppController.infoHubData.Pobude.remove(klop);
        tapRow(pma.findViewById(R.id.pobudeListView), "Klop v parku");
        assertTrue(shown(pma, R.id.pobude_placeholder) instanceof PobudaDetailsFragment);
        assertEquals("Moje pobude", text(pma, R.id.settingsTitle));

        // One not answered yet (the server sends an empty answer).
        pma.onBackPressed();
        idle();
        tapRow(pma.findViewById(R.id.pobudeListView), "Nova luč");
        // An empty answer from the server shows "Ni odgovora" and hides the answer block.
        assertEquals("Ni odgovora", text(pma, R.id.datumOdgovor));
        assertEquals(View.GONE, pma.findViewById(R.id.odgovorLayout).getVisibility());
    }

    @Test
    public void recycledRowsShowTheirOwnInitiative() {
        loadData();
        PobudeMenuActivity pma = open();
        tap(pma, R.id.listMyPobud);
        tapRow(pma.findViewById(R.id.pobudeListView), "Klop v parku");
        Pobuda klop = pma.GetPobuda(201);
        StandIn.idleUntil(() -> klop.isRead);
        DogodekTest.controller.pause().resume(); // the next load brings its read count
        // Waits until the reload brings NumberRead "1", so the recycled row below has a read count
        // to show.
        StandIn.idleUntil(() -> "1".equals(klop.NumberRead));
        pma.onBackPressed();
        idle();

        // Mine: the placeholder row of another client's initiative (no ID, no status) recycled for Klop and back.
        ListView mine = pma.findViewById(R.id.pobudeListView);
        // row(mine, null) finds the placeholder row by its null title.
        int placeholder = row(mine, null), klopRow = row(mine, "Klop v parku");
        // The placeholder row's view is passed as convertView for Klop's row. Views that the
        // placeholder hid must be shown again, and the read count must be Klop's "1".
        View row = mine.getAdapter().getView(klopRow, mine.getAdapter().getView(placeholder, null, mine), mine);
        assertEquals(View.VISIBLE, row.findViewById(R.id.headerBC).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_item_pobude_expendable).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_breakerL).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.timesRead)).getText().toString());
        // Recycling back to the placeholder must hide the status and clear its text rather than
        // keep Klop's.
        row = mine.getAdapter().getView(placeholder, row, mine);
        assertEquals(View.GONE, row.findViewById(R.id.statusShowcase).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.statusTexxt)).getText().toString());

        // All: the read Klop's row recycled for the unread one.
        pma.onBackPressed();
        idle();
        tap(pma, R.id.listPobud);
        ListView all = pma.findViewById(R.id.pobudeListView);
        // The read Klop row's view is reused for the unread initiative. The "new" marker must come
        // back visible.
        row = all.getAdapter().getView(row(all, "Daljši delovni čas"), all.getAdapter().getView(row(all, "Klop v parku"), null, all), all);
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_item_new).getVisibility());
    }

    /** Position of the row with that title (null: a placeholder row). */
    private static int row(ListView lv, String title) {
        // Linear scan over the adapter. Objects.equals lets a null title match a placeholder row
        // whose Title is null.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (java.util.Objects.equals(title, ((Pobuda) lv.getAdapter().getItem(i)).Title)) return i;
        // A missing title fails the test here rather than returning -1 to getView.
        throw new AssertionError(title + " not in the list");
    }

    @Test
    public void hiddenInitiativeLeavesTheListAndSearchSkipsItsPlaceholder() {
        loadData();
        PobudeMenuActivity pma = open();
        tap(pma, R.id.listPobud);
        tapRow(pma.findViewById(R.id.pobudeListView), "Klop v parku");
        // Hiding needs the confirm dialog's positive button. Afterwards the list fragment is back
        // and no longer holds Klop.
        tap(pma, R.id.deleteMessage);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(pma, R.id.pobude_placeholder) instanceof PobudeListFragment);
        ListView lv = pma.findViewById(R.id.pobudeListView);
        assertEquals(List.of("Daljši delovni čas"), titles(lv));

        tap(pma, R.id.searchImagePobude);
        type(pma, R.id.editSearch, "knjižnica");
        // Exactly one row for the search, so the hidden initiative leaves no placeholder row in
        // the results.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(List.of("Daljši delovni čas"), titles(lv));
    }

    @Test
    public void createInitiativeWithPlaceAndPictureIsSentAndServedBack() throws Exception {
        loadData();
        PobudeActivity pa = form(open());
        tap(pa, R.id.pogojiText); // the terms link shows the terms page
        // The terms link starts a fresh PobudeMenuActivity that opens straight on the terms page.
        PobudeMenuActivity terms = next(pa, PobudeMenuActivity.class);
        assertTrue(shown(terms, R.id.pobude_placeholder) instanceof InfoPobudeFragment);

        // The provider is selected before the category because the category spinner's items depend
        // on the chosen provider, as providerNamedWithinAnEarlierProvidersNameGetsItsOwnCategories
        // shows.
        select(pa, R.id.filter_per_segmentProvider, "Občina Zelena Dolina");
        select(pa, R.id.filter_per_ticketCategory, "Ceste");
        type(pa, R.id.pobudaTitle, "Luknja na cesti");
        type(pa, R.id.kratkaVsebina, "Popravilo ceste");
        type(pa, R.id.pobudaAdressV, "Cesta v Log");
        // choosePlace sets the coordinates that are later sent as Latitude and Longitude.
        choosePlace(pa, "Cesta v Log");
        pickFromGallery(pa, R.id.photo2Picker);
        assertEquals("Izbrana slika", text(pa, R.id.onephoto2Text));
        // The camera app hands back an intent without data; the photo is where the form asked for it.
        shadowOf(pa.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(pa, R.id.photoPicker);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE); // "Kamera"
        Intent camera = shadowOf(pa).getNextStartedActivityForResult().intent;
        // The picture is written to the EXTRA_OUTPUT URI that the form put in the camera intent.
        // The result intent is then returned empty, as a camera app would.
        StandIn.picture(pa, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(pa).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("Izbrana slika", text(pa, R.id.onephotoText));
        type(pa, R.id.profileEmail, "ana@zelena-dolina.example");
        tap(pa, R.id.pogojiChecked);

        tap(pa, R.id.profileConfirm);
        // Sending takes two dialogs: the confirmation of the entered data, then the "sent" notice.
        // Only then does the form finish.
        press(dialogSaying("potrdite podane podatke"), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Pobuda poslana."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pa.isFinishing());

        String served = get("GetPobudaBySegment/1");
        // The listing is cut from the new title onward so the checks read this initiative's fields
        // and not an earlier one's.
        String mine = served.substring(served.indexOf("Luknja na cesti"));
        assertTrue(mine.contains("\"ShortContent\":\"Popravilo ceste\""));
        assertTrue(mine.contains("\"PobudaCategory\":\"41\""));
        assertTrue(mine.contains("\"ImageBytes2\":\""));
        assertTrue(mine.contains("\"Email\":\"ana@zelena-dolina.example\""));
        // The coordinates come back with a decimal comma, e.g. "46,0569" for the chosen place.
        assertTrue(mine.contains("\"Latitude\":\"46,0569\"") && mine.contains("\"Longitude\":\"14,5058\""));
    }

    @Test
    public void lastCategoryWithoutContentGivesErrorAndSendsNothing() throws Exception {
        loadData();
        PobudeActivity pa = form(open());
        select(pa, R.id.filter_per_segmentProvider, "Knjižnica Breg");
        // Knjige is the only category of Knjižnica Breg. Sending with it ends in an "Error"
        // dialog, the form still finishes, and segment 3 never gets the title.
        select(pa, R.id.filter_per_ticketCategory, "Knjige"); // the last (and only) category
        type(pa, R.id.pobudaTitle, "Več e-knjig");
        type(pa, R.id.kratkaVsebina, "Nakup e-knjig");
        type(pa, R.id.pobudaAdressV, "Knjižnica");
        tap(pa, R.id.pogojiChecked);
        tap(pa, R.id.profileConfirm);
        press(dialogSaying("potrdite podane podatke"), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Error"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pa.isFinishing());
        assertFalse(get("GetPobudaBySegment/3").contains("Več e-knjig"));
    }

    @Test
    public void myInitiativesBeforeTheDataHasLoadedDoNotCrash() {
        // No loadData here: the own list opens on empty data and shows its progress view instead
        // of rows.
        PobudeMenuActivity pma = open();
        tap(pma, R.id.listMyPobud);
        assertTrue(shown(pma, R.id.pobude_placeholder) instanceof PobudeMyListFragment);
        assertEquals(View.VISIBLE, pma.findViewById(R.id.not_list_progress).getVisibility());
        // removeFilter on both lists before any data arrives must not throw.
        tap(pma, R.id.removeFilter);
        pma.onBackPressed();
        idle();
        tap(pma, R.id.listPobud);
        tap(pma, R.id.removeFilter);
        // Once data arrives, the list already shown fills in without being reopened.
        loadData();
        idle();
        ListView lv = pma.findViewById(R.id.pobudeListView);
        assertEquals(List.of("Klop v parku", "Daljši delovni čas"), titles(lv));
        tap(pma, R.id.removeFilter);
        // Removing the filter after the load keeps both rows.
        assertEquals(List.of("Klop v parku", "Daljši delovni čas"), titles(lv));
    }

    @Test
    public void providerNamedWithinAnEarlierProvidersNameGetsItsOwnCategories() {
        loadData();
        for (Provider p : AppController.providers)
            if (p.ID == 1) p.Title = "Breg"; // contained in "Knjižnica Breg", listed before it
        PobudeActivity pa = form(open());
        select(pa, R.id.filter_per_segmentProvider, "Breg");
        Spinner categories = pa.findViewById(R.id.filter_per_ticketCategory);
        // Ceste is first, so the categories are the renamed provider's own and not the library's
        // only category, Knjige.
        assertEquals("Ceste", categories.getItemAtPosition(0));
    }

    @Test
    public void providerWithoutCategoriesGivesTheFormsOwnMessage() {
        loadData();
        // Drops every category of segment 3, leaving one provider with none.
        AppController.infoHubData.kategorijePobud.removeIf((Kategorija k) -> k.sID.equals("3"));
        PobudeActivity pa = form(open());
        // Switching from a provider with categories to one without must clear the old categories.
        // Confirming then names both missing fields.
        select(pa, R.id.filter_per_segmentProvider, "Občina Zelena Dolina");
        select(pa, R.id.filter_per_segmentProvider, "Knjižnica Breg");
        tap(pa, R.id.profileConfirm);
        String msg = dialogMessage();
        assertTrue(msg, msg.contains("Kategorija") && msg.contains("Zadeva"));
    }

    @Test
    public void listsStillOpenInitiativesAfterRotation() {
        loadData();
        // The activity is built by hand so its controller can recreate it.
        ActivityController<PobudeMenuActivity> c = Robolectric.buildActivity(PobudeMenuActivity.class).setup();
        for (int button : new int[]{R.id.listPobud, R.id.listMyPobud}) {
            tap(c.get(), button);
            // Turned, the list stays and opens its initiatives in the turned screen.
            PobudeMenuActivity turned = c.recreate().get();
            idle();
            tapRow(turned.findViewById(R.id.pobudeListView), "Klop v parku");
            assertTrue(shown(turned, R.id.pobude_placeholder) instanceof PobudaDetailsFragment);
            turned.onBackPressed();
            // Two backs: details to list, then list to menu, so the next loop pass can tap the
            // other menu button.
            turned.onBackPressed();
            idle();
        }
    }
}
