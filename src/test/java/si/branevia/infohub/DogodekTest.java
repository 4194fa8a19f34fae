/*
 * Drives the events module through Robolectric. Each test starts the API server and reopens
 * MainActivity as a known client, then taps, types and selects through DogodekMenuActivity, its
 * list and details fragments, and the DogodekActivity form. Assertions check titles, visibility
 * and what the server serves afterwards. After each action the static helpers drain the main
 * looper, so posted work and fragment transactions settle before the next check, while
 * StandIn.idleUntil covers answers that arrive later. Module data is not loaded by default: tests
 * call loadData first, and one test deliberately opens the screens before it.
 */
package si.branevia.infohub;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.DogodekActivity;
import si.branevia.infohub.Activities.DogodekMenuActivity;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.DogodekDetailsFragment;
import si.branevia.infohub.Fragments.DogodekMineListFragment;
import si.branevia.infohub.Fragments.InfoDogodekFragment;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.StandIn.dialogMessage;
import static si.branevia.infohub.StandIn.get;
import static si.branevia.infohub.StandIn.pickFromGallery;
import static si.branevia.infohub.StandIn.press;

/** Issue 8: events (Dogodki) from the home menu's eventsBtn against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.HostGeocoder.class)
public class DogodekTest {

    static InfoHubApiStandIn api;
    static ActivityController<MainActivity> controller;
    static MainActivity main;

    /** Client 1 of the seed (subscribed to providers 1 and 3) starts the app again. */
    @Before
    public void startAsKnownClient() {
        // The server has to run before MainActivity opens, since the known client's start talks to
        // it.
        api = StandIn.start();
        controller = StandIn.openMainAsKnownClient();
        main = controller.get();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Back in the app, MainActivity fetches the module data of the subscribed providers. */
    static void loadData() {
        // Pausing and resuming takes MainActivity through its resume path again. The wait only
        // ends once the categories list is non-empty, so an empty category answer keeps it
        // waiting.
        controller.pause().resume();
        StandIn.idleUntil(() -> AppController.infoHubData.Dogodki != null && AppController.infoHubData.kategorijeDogodki != null
                && !AppController.infoHubData.kategorijeDogodki.isEmpty());
    }

    static void idle() {
        // idle runs only the main-looper tasks that are due now. Delayed tasks need idleFor, as in
        // row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, int id) {
        // performClick runs the listener at once, and idle then drains anything it posted.
        a.findViewById(id).performClick();
        idle();
    }

    static Fragment shown(FragmentActivity a, int placeholder) {
        return a.getSupportFragmentManager().findFragmentById(placeholder);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
        idle();
    }

    static void select(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        // Items are compared with equals, so the first adapter item equal to the string wins. A
        // missing item fails the test with its name.
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(s.getItemAtPosition(i))) {
                // The spinner reports a new selection through a posted callback, so the listeners
                // only see it after idle.
                s.setSelection(i);
                idle();
                return;
            }
        throw new AssertionError(item + " not in the spinner");
    }

    /** Titles of the real rows (placeholder rows have no ID). */
    static List<String> titles(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            // Rows are either Dogodek or Pobuda. Anything else would fail the cast with a
            // ClassCastException.
            String id = o instanceof Dogodek ? ((Dogodek) o).ID : ((si.branevia.infohub.Models.Pobuda) o).ID;
            String title = o instanceof Dogodek ? ((Dogodek) o).Title : ((si.branevia.infohub.Models.Pobuda) o).Title;
            if (id != null) r.add(title);
        }
        return r;
    }

    /** Row i as the list lays it out again; the list hands its earlier row views back to the adapter. */
    static View row(ListView lv, int i) {
        // idleFor 100 ms lets the scheduled layout pass run. getChildAt counts visible children,
        // not adapter positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lv.getChildAt(i);
    }

    static void tapRow(ListView lv, String title) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            String t = o instanceof Dogodek ? ((Dogodek) o).Title : ((si.branevia.infohub.Models.Pobuda) o).Title;
            if (title.equals(t)) {
                // The click passes a null view and an ID of 0, so only the position reaches the
                // list's handler.
                lv.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not in the list");
    }

    /** Waits for a dialog whose message contains the text and returns it. */
    static Dialog dialogSaying(String part) {
        // isShowing is checked so that an older dismissed dialog with the same text does not
        // satisfy the wait.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogMessage().contains(part));
        return ShadowDialog.getLatestDialog();
    }

    /** Types a place name into the form's Places field and searches for it. */
    static void choosePlace(FragmentActivity form, String name) {
        // The fragment's root view is used directly as an EditText, and IME_ACTION_SEARCH sends
        // the search key's editor action.
        EditText place = (EditText) form.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        place.setText(name);
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void eventsButtonOpensTheModuleWithTermsAndHeaderDropdowns() {
        loadData();
        DogodekMenuActivity dma = StandIn.openFromMenu(main, R.id.eventsBtn, DogodekMenuActivity.class);
        assertEquals("Dogodki", text(dma, R.id.settingsTitle));

        tap(dma, R.id.infoDogodek);
        assertTrue(shown(dma, R.id.dogodek_placeholder) instanceof InfoDogodekFragment);
        assertEquals("Splošni pogoji", text(dma, R.id.settingsTitle));
        dma.onBackPressed();
        idle();

        // In the list the header shows the main-sender providers and their event categories.
        tap(dma, R.id.listDogodek);
        assertEquals(View.VISIBLE, dma.findViewById(R.id.segmentSelector).getVisibility());
        assertEquals(View.VISIBLE, dma.findViewById(R.id.dropPobudeKat).getVisibility());
        Spinner segments = dma.findViewById(R.id.filter_per_segmentProvider);
        assertEquals(2, segments.getCount());
        select(dma, R.id.filter_per_segmentProvider, "Občina Zelena Dolina");
        ListView lv = dma.findViewById(R.id.DogodekListView);
        // Going through an empty category and back checks that the list refills. Of this
        // provider's events, only the concert is in Kultura.
        select(dma, R.id.filter_per_pobudecat, "Šport");
        assertTrue(titles(lv).isEmpty());
        select(dma, R.id.filter_per_pobudecat, "Kultura");
        assertEquals(List.of("Poletni koncert"), titles(lv));
        select(dma, R.id.filter_per_pobudecat, "Šport");
        // "Vse kategorije" lifts the category filter, which brings back the concert hidden by
        // Šport.
        select(dma, R.id.filter_per_pobudecat, "Vse kategorije");
        assertEquals(List.of("Poletni koncert"), titles(lv));
    }

    @Test
    public void browseShowsApprovedEventsMineShowsOwnWithFilterAndSearch() throws Exception {
        // An event of this client that the provider has not approved yet (status 0).
        StandIn.post("SendDogodekPost/", "cID=1&sID=1&Hash=demo&Title=Moja+razstava&Content=Slike&DogodekCategory=44&CategoryID=44");
        loadData();
        DogodekMenuActivity dma = StandIn.openFromMenu(main, R.id.eventsBtn, DogodekMenuActivity.class);

        tap(dma, R.id.listDogodek);
        assertEquals("Seznam dogodkov", text(dma, R.id.settingsTitle));
        ListView lv = dma.findViewById(R.id.DogodekListView);
        // The client's own unapproved event, posted above, is absent from the browse titles.
        assertEquals(List.of("Poletni koncert"), titles(lv));
        tap(dma, R.id.searchImagePobude);
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.headerBC).getVisibility()); // placeholder of the unapproved one
        // The uppercase term checks that the search ignores case.
        type(dma, R.id.editSearch, "KONCERT");
        assertEquals(List.of("Poletni koncert"), titles(lv));
        // The row that showed the placeholder now shows the concert with its header and status.
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.headerBC).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.statusShowcase).getVisibility());
        // And back: the placeholder (no status) does not keep the concert's status.
        type(dma, R.id.editSearch, "");
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.statusShowcase).getVisibility());
        assertEquals("", ((TextView) row(lv, 0).findViewById(R.id.statusTexxt)).getText().toString());
        // A search cannot surface the unapproved event in the browse list either.
        type(dma, R.id.editSearch, "razstava");
        assertTrue(titles(lv).isEmpty());
        type(dma, R.id.editSearch, "");
        dma.onBackPressed();
        idle();

        tap(dma, R.id.listMineDogodek);
        assertEquals("Moji dogodki", text(dma, R.id.settingsTitle));
        lv = dma.findViewById(R.id.DogodekListView);
        assertEquals(List.of("Moja razstava"), titles(lv));
        // Filter panel: status "Odobreno" leaves none of this client's events.
        tap(dma, R.id.filterImg);
        ((Spinner) dma.findViewById(R.id.filter_per_pobudestatusF)).setSelection(3);
        idle();
        assertTrue(titles(lv).isEmpty());
        // While a filter is active, the filter icon switches to the filteron drawable.
        assertEquals(R.drawable.filteron, shadowOf(((android.widget.ImageView) dma.findViewById(R.id.filterImg)).getDrawable()).getCreatedFromResId());
        tap(dma, R.id.removeFilter);
        assertEquals(List.of("Moja razstava"), titles(lv));
    }

    @Test
    public void detailsShowTheEventMarkItReadAndHideIt() throws Exception {
        loadData();
        DogodekMenuActivity dma = StandIn.openFromMenu(main, R.id.eventsBtn, DogodekMenuActivity.class);
        tap(dma, R.id.listDogodek);
        // A newer load no longer holds the event that the open list still shows: an empty screen.
        List<Dogodek> loaded = AppController.infoHubData.Dogodki;
        // The loaded list is swapped for an empty one only for this tap, and it is restored before
        // the next tap.
        AppController.infoHubData.Dogodki = new ArrayList<>();
        tapRow(dma.findViewById(R.id.DogodekListView), "Poletni koncert");
        assertTrue(shown(dma, R.id.dogodek_placeholder) instanceof DogodekDetailsFragment);
        AppController.infoHubData.Dogodki = loaded;
        dma.onBackPressed();
        idle();

        tapRow(dma.findViewById(R.id.DogodekListView), "Poletni koncert");
        assertTrue(shown(dma, R.id.dogodek_placeholder) instanceof DogodekDetailsFragment);
        assertEquals("Dogodek: Poletni koncert", text(dma, R.id.settingsTitle));
        // The details header shows the event's number, 301, from the seeded data.
        assertEquals("ID.ŠT: 301", text(dma, R.id.not_item_title));
        assertEquals("Kultura", text(dma, R.id.not_item_details));
        assertEquals("Glavni trg", text(dma, R.id.LocationText));
        assertEquals("Google Lokacija", text(dma, R.id.textView67667));
        assertEquals("kd@example.org", text(dma, R.id.emailText));
        // The server's empty answer and phone: no answer yet, no phone row.
        assertEquals("Ni odgovora", text(dma, R.id.datumOdgovor));
        assertEquals(View.GONE, dma.findViewById(R.id.odgovorP).getVisibility());
        assertEquals(View.GONE, dma.findViewById(R.id.phoneLayout).getVisibility());
        // One flipper child means a single image view for the event.
        assertEquals(1, ((ViewFlipper) dma.findViewById(R.id.image_flipperP)).getChildCount());

        // Read receipt: the stand-in counts the reader, the app keeps the event read.
        Dogodek koncert = dma.GetDogodek(301);
        StandIn.idleUntil(() -> koncert.isRead);
        assertTrue(get("GetDogodekBySegment/1").contains("\"NumberRead\":\"1\""));

        tap(dma, R.id.LocationText);
        Intent map = shadowOf(dma).getNextStartedActivity();
        // The map query uses the event's coordinates with dots as decimal separators.
        assertEquals("https://www.google.com/maps/search/?api=1&query=46.050,14.510", map.getDataString());

        // Local hide: back to a list without it.
        tap(dma, R.id.deleteMessage);
        // The positive button confirms the hide. The event stays in the data with Visible set to
        // false, and the list drops it.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(koncert.Visible);
        assertTrue(titles(dma.findViewById(R.id.DogodekListView)).isEmpty());
    }

    @Test
    public void createEventSendsFormWithPictureToTheStandIn() throws Exception {
        loadData();
        // An earlier provider's title holds the chosen one's: the event still goes to the chosen one.
        for (Provider p : AppController.providers) if (p.ID == 3) p.Title = "Knjižnica Breg, Občina Zelena Dolina";
        DogodekMenuActivity dma = StandIn.openFromMenu(main, R.id.eventsBtn, DogodekMenuActivity.class);
        tap(dma, R.id.createDogodek);
        // The form is the activity started next from the menu screen.
        DogodekActivity form = StandIn.next(dma, DogodekActivity.class);

        select(form, R.id.filter_per_segmentProvider, "Občina Zelena Dolina");
        select(form, R.id.filter_per_ticketCategory, "Šport");
        type(form, R.id.pobudaTitle, "Tek ob reki");
        type(form, R.id.ticketContent, "Rekreativni tek");
        type(form, R.id.dogodekAdressV, "Nabrežje");
        choosePlace(form, "Nabrežje");
        // The end is the next day, set with the end date picker.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) form.findViewById(R.id.datepickerEnd)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        idle();
        // The end-day field is zero-padded to two digits, so day 5 shows as "05".
        assertEquals(String.format("%02d", tomorrow.get(Calendar.DAY_OF_MONTH)), text(form, R.id.editTextDateDE));
        pickFromGallery(form, R.id.photoPicker);
        assertEquals("Izbrana slika", text(form, R.id.onephotoText));
        // The camera writes the second picture where the form asked and returns an intent without a URI.
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        tap(form, R.id.photo2Picker);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE); // "Kamera"
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picture is written to the URI the form passed as EXTRA_OUTPUT, which is the only
        // place the form can find it.
        StandIn.picture(form, camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // The result intent is empty, as the camera returns it, so the form has to use its own
        // saved URI.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("Izbrana slika", text(form, R.id.onephoto2Text));
        type(form, R.id.profileName, "Ana Novak");
        type(form, R.id.profilePhone, "040111222");
        // An address with mixed case, digits and a hyphen has to count as valid. It is then
        // replaced by a plain one.
        type(form, R.id.profileEmail, "Ana.Novak@mail.Example-1.org");
        assertTrue(form.validEmail);
        type(form, R.id.profileEmail, "ana@example.org");
        tap(form, R.id.pogojiChecked);

        tap(form, R.id.profileConfirm);
        // The end date and time dialog has to be confirmed before the send result appears.
        press(dialogSaying("Datum čas konc dogodka"), DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying("Dogodek poslan."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // After sending, the photo label returns to its empty-state text.
        assertEquals("Izberite sliko", text(form, R.id.onephotoText));

        String served = get("GetDogodekBySegment/1");
        assertTrue(served.contains("\"Title\":\"Tek ob reki\""));
        // For this provider, Šport is expected to be sent as category 45.
        assertTrue(served.contains("\"DogodekCategory\":\"45\""));
        // The latitude of the chosen place is stored with a comma as the decimal separator.
        assertTrue(served.contains("\"Latitude\":\"46,0569\""));
        // Calendar.MONTH counts from 0, so +1 gives the month number in the dd.MM.yyyy text, and
        // MONTH 0 becomes 01.
        assertTrue(served.contains("\"Expires\":\"" + String.format("%02d.%02d.%d", tomorrow.get(Calendar.DAY_OF_MONTH),
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.YEAR))));
        // The picture went through the upload host and comes back with the event.
        assertTrue(served.substring(served.indexOf("Tek ob reki")).contains("\"ImageBytes\":\""));
    }

    @Test
    public void myEventsBeforeTheDataHasLoadedDoNotCrash() {
        // loadData is not called, so the module opens while AppController has no event data yet.
        DogodekMenuActivity dma = StandIn.openFromMenu(main, R.id.eventsBtn, DogodekMenuActivity.class);
        tap(dma, R.id.listMineDogodek);
        assertTrue(shown(dma, R.id.dogodek_placeholder) instanceof DogodekMineListFragment);
        // The progress view stays visible until the data arrives.
        assertEquals(View.VISIBLE, dma.findViewById(R.id.not_list_progress).getVisibility());
        // Remove filter and search before the data is there do nothing; the list comes with the data.
        tap(dma, R.id.filterImg);
        tap(dma, R.id.removeFilter);
        tap(dma, R.id.searchImagePobude);
        type(dma, R.id.editSearch, "razstava");
        loadData();
        // The data arrives after the search and filter taps, and the list hides its progress once
        // it does.
        StandIn.idleUntil(() -> dma.findViewById(R.id.not_list_progress).getVisibility() == View.GONE);
    }

    @Test
    public void providerWithoutCategoriesGivesTheFormsOwnMessage() {
        loadData();
        // The server has no event categories for provider 3.
        AppController.infoHubData.kategorijeDogodki.removeIf((Kategorija k) -> k.sID.equals("3"));
        DogodekMenuActivity dma = StandIn.openFromMenu(main, R.id.eventsBtn, DogodekMenuActivity.class);
        tap(dma, R.id.createDogodek);
        DogodekActivity form = StandIn.next(dma, DogodekActivity.class);
        // Picking another provider first makes the next selection a real change, so the category
        // spinner reloads.
        select(form, R.id.filter_per_segmentProvider, "Občina Zelena Dolina");
        select(form, R.id.filter_per_segmentProvider, "Knjižnica Breg");
        // With no categories left for provider 3, the category spinner is empty.
        assertEquals(0, ((Spinner) form.findViewById(R.id.filter_per_ticketCategory)).getCount());

        tap(form, R.id.profileConfirm);
        String msg = dialogMessage();
        // The message has to name both the category and the subject field, and the form stays
        // open.
        assertTrue(msg, msg.contains("Kategorija") && msg.contains("Zadeva"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void listsStillOpenEventsAfterRotation() {
        StandIn.post("SendDogodekPost/", "cID=1&sID=1&Hash=demo&Title=Moja+razstava&Content=Slike&DogodekCategory=44&CategoryID=44");
        loadData();
        // The module is built directly rather than through the menu, so c.recreate can turn it.
        ActivityController<DogodekMenuActivity> c = Robolectric.buildActivity(DogodekMenuActivity.class).setup();
        int[] buttons = {R.id.listDogodek, R.id.listMineDogodek};
        String[] events = {"Poletni koncert", "Moja razstava"};
        // Pass 0 uses the browse list with the concert, and pass 1 uses the client's own list with
        // the posted exhibition.
        for (int i = 0; i < 2; i++) {
            tap(c.get(), buttons[i]);
            // Turned, the list stays and opens its events in the turned screen.
            DogodekMenuActivity turned = c.recreate().get();
            idle();
            tapRow(turned.findViewById(R.id.DogodekListView), events[i]);
            assertTrue(shown(turned, R.id.dogodek_placeholder) instanceof DogodekDetailsFragment);
            // Two back presses unwind the details page and the list, so the next pass starts from
            // the module's buttons.
            turned.onBackPressed();
            turned.onBackPressed();
            idle();
        }
    }
}
