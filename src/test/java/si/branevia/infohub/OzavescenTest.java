/*
 * Robolectric tests of the report module opened from the home screen's ozavescenBtn: its menu and
 * terms, the all-reports and my-reports lists with filtering, search and recycled rows, details
 * with contacts, map link, pictures and hiding, the creation form with its checks and upload,
 * lists opened before their data and screen rotation. Setup starts the server, opens MainActivity
 * as a known client, pauses and resumes it so it fetches the module data, waits until
 * AppController.infoHubData holds reports and categories, then opens OzavescenMenuActivity from
 * the menu button. The tests read reports through the adapters' items and the server's data, and
 * change the shared AppController lists directly to set up cases.
 */
package si.branevia.infohub;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.OzavescenActivity;
import si.branevia.infohub.Activities.OzavescenMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.InfoOzavescenFragment;
import si.branevia.infohub.Fragments.OzavescenDetailsFragment;
import si.branevia.infohub.Fragments.OzavescenListFragment;
import si.branevia.infohub.Fragments.OzavescenMenuFragment;
import si.branevia.infohub.Fragments.OzavescenMyListFragment;
import si.branevia.infohub.Models.Ozavescen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.StandIn.dialogMessage;
import static si.branevia.infohub.StandIn.pickFromGallery;
import static si.branevia.infohub.StandIn.press;

/** Issue 10: reports (Ozaveščen občan) from the home menu's ozavescenBtn against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OzavescenTest {

    /**
     * Server handle, stopped after each test.
     */
    private InfoHubApiStandIn api;
    /**
     * The module's activity; reassigned in the rotation test, where a new controller builds it.
     */
    private OzavescenMenuActivity menu;

    @Before
    public void openModuleFromHome() {
        // Started before MainActivity opens, so the first loads reach it.
        api = StandIn.start();
        // Client 1 (subscribed to providers 1 and 3) owns report 402; 401 is someone else's.
        ActivityController<MainActivity> controller = StandIn.openMainAsKnownClient();
        // Back in the app, MainActivity fetches the module data of the subscribed providers.
        controller.pause().resume();
        // Both the reports and the categories must be non-empty, since the list and form tests
        // read them.
        StandIn.idleUntil(() -> AppController.infoHubData.OzavescenObcanList != null
                && !AppController.infoHubData.OzavescenObcanList.isEmpty()
                && AppController.infoHubData.kategorijeOzavescen != null && !AppController.infoHubData.kategorijeOzavescen.isEmpty());
        // StandIn.openFromMenu taps the button on the home screen and returns the started module
        // activity.
        menu = StandIn.openFromMenu(controller.get(), R.id.ozavescenBtn, OzavescenMenuActivity.class);
    }

    @After
    public void stop() {
        api.stop();
    }

    static void settle() {
        // idleFor also advances the clock by 100 ms, so work posted with a short delay runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void tap(int id) {
        menu.findViewById(id).performClick();
        settle();
    }

    private Fragment shown() {
        // The fragment now in the module's placeholder.
        return menu.getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
    }

    private String title() {
        // Each screen of the module sets its header text into settingsTitle.
        return ((TextView) menu.findViewById(R.id.settingsTitle)).getText().toString();
    }

    /**
     * Reads items, not row views: a report or Sosed gives its Title, which may be null, and any
     * other item its string form.
     */
    static List<String> rows(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            r.add(o instanceof Ozavescen ? ((Ozavescen) o).Title : o instanceof si.branevia.infohub.Models.Sosed ? ((si.branevia.infohub.Models.Sosed) o).Title : String.valueOf(o));
        }
        return r;
    }

    private ListView list() {
        return menu.findViewById(R.id.OzavescenListView);
    }

    static void select(Spinner s, int pos) {
        s.setSelection(pos);
        settle();
    }

    static Ozavescen served(String title) {
        // Fetches the reports the server holds under GetOzavescenObcanBySegment/1; returns the
        // first with the given title or null.
        List<Ozavescen> all = new com.google.gson.Gson().fromJson(StandIn.get("GetOzavescenObcanBySegment/1"),
                new com.google.gson.reflect.TypeToken<List<Ozavescen>>() {}.getType());
        // Calling equals on the argument keeps reports with a null Title from throwing.
        for (Ozavescen o : all) if (title.equals(o.Title)) return o;
        return null;
    }

    /** The row bound to the item at from, then recycled for the item at to. */
    static View recycled(ListView lv, int from, int to) {
        View row = lv.getAdapter().getView(from, null, lv);
        // Passing the first row as convertView shows whether the adapter resets every view it
        // changes.
        return lv.getAdapter().getView(to, row, lv);
    }

    /** First picture from the gallery, second from the camera (it writes where the form asked it to). */
    static void addPictures(Activity form) {
        // StandIn.pickFromGallery delivers a gallery picture for the first slot.
        pickFromGallery(form, R.id.photoPicker);
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        form.findViewById(R.id.photo2Picker).performClick();
        // The negative button of the source dialog chooses the camera.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a picture to the URI the form put in EXTRA_OUTPUT, since a capture returns no
        // data.
        StandIn.picture(form, camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // RESULT_OK with null data, as a camera does when it has written to the given URI.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        assertEquals("Izbrana slika", ((TextView) form.findViewById(R.id.onephotoText)).getText().toString());
        assertEquals("Izbrana slika", ((TextView) form.findViewById(R.id.onephoto2Text)).getText().toString());
    }

    @Test
    public void moduleOpensOnItsMenuAndShowsTheTerms() {
        assertTrue(shown() instanceof OzavescenMenuFragment);
        assertEquals("Ozaveščen občan", title());
        // The terms page replaces the menu in the placeholder; back returns to the menu.
        tap(R.id.infoozavescen);
        assertTrue(shown() instanceof InfoOzavescenFragment);
        assertEquals("Splošni pogoji", title());
        menu.onBackPressed();
        settle();
        assertTrue(shown() instanceof OzavescenMenuFragment);

        // Extras that name no source open the menu too; only the form's terms link opens the terms.
        OzavescenMenuActivity other = Robolectric.buildActivity(OzavescenMenuActivity.class,
                new Intent(menu, OzavescenMenuActivity.class).putExtra("UserInfo", "1")).setup().get();
        // Only the "UserInfo" extra is set, and the menu opens as usual.
        assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder) instanceof OzavescenMenuFragment);
    }

    @Test
    public void allReportsFilterSearchAndOpen() {
        // The reports list does not depend on the initiatives (Pobude) data.
        AppController.infoHubData.Pobude = null;
        // Opening the list with Pobude null must still show the reports.
        tap(R.id.listOzavescen);
        assertTrue(shown() instanceof OzavescenListFragment);
        assertEquals(Arrays.asList("Polni zabojniki", "Poškodovan pločnik"), rows(list()));
        // 402 was read three times, 401 never: a recycled row of 401 shows 402's count.
        AppController.infoHubData.OzavescenObcanList.get(1).NumberRead = "3";
        // Data index 1 is report 402 but adapter row 0: the adapter's order differs from the data
        // list's.
        View row = recycled(list(), 1, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_breakerL).getVisibility());
        assertEquals("3", ((TextView) row.findViewById(R.id.timesRead)).getText().toString());

        // Status "Zaključeno" (code 2) keeps only 402.
        select(menu.findViewById(R.id.filter_per_pobudestatusF), 3);
        assertEquals(Arrays.asList("Polni zabojniki"), rows(list()));
        // Checked right after the click, so removing the filter refreshes the list synchronously.
        menu.findViewById(R.id.removeFilter).performClick();
        assertEquals(2, list().getAdapter().getCount());

        // The search icon shows the search field.
        tap(R.id.imageView41);
        ((EditText) menu.findViewById(R.id.editSearch)).setText("luknja");
        assertEquals(Arrays.asList("Poškodovan pločnik"), rows(list()));
        ((EditText) menu.findViewById(R.id.editSearch)).setText("");

        // A report still waiting to be taken over (status 0) does not open; 402 does.
        list().performItemClick(null, 1, 1);
        settle();
        // The status 0 report stays on the list.
        assertTrue(shown() instanceof OzavescenListFragment);
        list().performItemClick(null, 0, 0);
        settle();
        assertTrue(shown() instanceof OzavescenDetailsFragment);
        // The header is the report's title after "Prijava: ".
        assertEquals("Prijava: Polni zabojniki", title());
    }

    @Test
    public void searchSkipsTheRowOfAHiddenReport() {
        // Hidden earlier from its details: the list keeps an empty placeholder row for it.
        for (Ozavescen o : AppController.infoHubData.OzavescenObcanList) o.Visible = !"Poškodovan pločnik".equals(o.Title);
        // The hidden report keeps its placeholder row, which the search below must leave out.
        tap(R.id.listOzavescen);
        tap(R.id.imageView41);
        ((EditText) menu.findViewById(R.id.editSearch)).setText("zabojniki");
        assertEquals(Arrays.asList("Polni zabojniki"), rows(list()));
    }

    @Test
    public void myReportsDetailsMarkReadContactsAndHide() throws Exception {
        tap(R.id.MylistOzavescen);
        assertTrue(shown() instanceof OzavescenMyListFragment);
        // Only 402 is client 1's; 401 stays as an empty placeholder row.
        assertEquals(Arrays.asList("Polni zabojniki", null), rows(list()));
        // The placeholder's row, recycled for 402, shows its header again.
        assertEquals(View.VISIBLE, recycled(list(), 1, 0).findViewById(R.id.headerBC).getVisibility());
        // The first row is 402, client 1's report.
        list().performItemClick(null, 0, 0);
        settle();
        assertTrue(shown() instanceof OzavescenDetailsFragment);

        Ozavescen mine = AppController.infoHubData.OzavescenObcanList.get(1);
        // Index 1 of the data list is 402; its isRead flag is set once the server accepts the read
        // mark.
        StandIn.idleUntil(() -> mine.isRead);
        // The server's read count goes to "1".
        assertEquals("1", served("Polni zabojniki").NumberRead);
        assertEquals("ID.ŠT: 402", ((TextView) menu.findViewById(R.id.not_item_title)).getText().toString());
        assertEquals("Komunala", ((TextView) menu.findViewById(R.id.not_item_details)).getText().toString());
        assertEquals("Odvoz je bil opravljen.", ((TextView) menu.findViewById(R.id.odgovorP)).getText().toString());
        // Opened from "my reports": own contact rows are shown and the phone dials.
        assertTrue(menu.findViewById(R.id.phoneLayout).isShown());
        // The phone row starts a dial intent with the report's own number.
        menu.findViewById(R.id.phoneLayout).performClick();
        assertEquals("tel:040111222", shadowOf(menu).getNextStartedActivity().getDataString());

        menu.findViewById(R.id.deleteMessage).performClick();
        assertEquals("Ali ste prepričani, da želite izbrisati to prijavo?", dialogMessage());
        // Confirming hides the report at once and returns to the my-reports list.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(mine.Visible);
        assertTrue(shown() instanceof OzavescenMyListFragment);
        // Either preference key may hold the hidden report, so both are accepted.
        StandIn.idleUntil(() -> menu.getSharedPreferences("SharedPref", 0).getString("InfoHubData", "").contains("\"Visible\":false")
                || menu.getSharedPreferences("SharedPref", 0).getString("Ozavescen", "").contains("\"Visible\":false"));
    }

    @Test
    public void detailsLinkTheMapAndShowPictures() {
        // Index 0 is 401, not client 1's report.
        Ozavescen other = AppController.infoHubData.OzavescenObcanList.get(0);
        // A short Base64 picture for the first slot.
        other.ImageBytes = android.util.Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, android.util.Base64.DEFAULT);
        // The second picture came as an empty field of the served JSON: no page for it.
        other.ImageBytes2 = new com.google.gson.Gson().fromJson("\"\"", String.class);
        // Opens the details directly by report id.
        menu.NavigateToOzavescenDetails(401, 1);
        settle();
        // Only the first picture has data, so the flipper holds one page.
        assertEquals(1, ((ViewFlipper) menu.findViewById(R.id.image_flipperP)).getChildCount());
        // The location row is labelled "Google Lokacija".
        assertEquals("Google Lokacija", ((TextView) menu.findViewById(R.id.textView67667)).getText().toString());
        // Not opened from "my reports": someone else's contact data stays hidden.
        assertFalse(menu.findViewById(R.id.emailLayout).isShown());
        // The link puts the report's coordinates into a maps search URL.
        menu.findViewById(R.id.LocationText).performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=46.052,14.505",
                shadowOf(menu).getNextStartedActivity().getDataString());

        // A report the list no longer holds opens an empty page.
        menu.NavigateToOzavescenDetails(999, 1);
        // An unknown id still shows the details fragment, with nothing filled in.
        settle();
        assertTrue(shown() instanceof OzavescenDetailsFragment);
    }

    @Test
    @Config(shadows = StandIn.HostGeocoder.class)
    public void createReportWithPlaceAndPicture() throws Exception {
        // Another subscribed provider, listed first, whose title holds the municipality's title.
        AppController.providers.get(0).Title = "Knjižnica Občina Zelena Dolina";
        // The form opens as a separate activity; StandIn.next returns the started one.
        tap(R.id.createOzavescen);
        OzavescenActivity form = StandIn.next(menu, OzavescenActivity.class);

        Spinner providers = form.findViewById(R.id.filter_per_segmentProvider);
        // Position 0 is a prompt; a count of 2 means one provider is offered besides it.
        assertEquals("Izberite občino", providers.getItemAtPosition(0));
        assertEquals(2, providers.getCount());
        select(providers, 1);
        Spinner categories = form.findViewById(R.id.filter_per_ticketCategory);
        // Choosing the provider fills the category spinner, "Komunala" first and "Drugo" second.
        assertEquals("Komunala", categories.getItemAtPosition(0));
        assertEquals("Drugo", categories.getItemAtPosition(1));
        select(categories, 0);

        ((EditText) form.findViewById(R.id.pobudaTitle)).setText("Podrto drevo");
        ((EditText) form.findViewById(R.id.kratkaVsebina)).setText("Drevo čez cesto");
        ((EditText) form.findViewById(R.id.ticketContent)).setText("Po neurju je drevo padlo čez cesto.");
        ((EditText) form.findViewById(R.id.pobudaAdressV)).setText("Gozdna pot");
        ((EditText) form.findViewById(R.id.profileName)).setText("Ana Novak");
        ((EditText) form.findViewById(R.id.profileEmail)).setText("ana@example.org");
        ((EditText) form.findViewById(R.id.profilePhone)).setText("040111222");
        ((com.google.android.libraries.places.widget.AutocompleteSupportFragment) form.getSupportFragmentManager()
                .findFragmentById(R.id.autocomplete_fragment)).selectPlace("Gozdna pot");
        // Fills both picture slots.
        addPictures(form);
        ((CheckBox) form.findViewById(R.id.pogojiChecked)).setChecked(true);

        // Confirm asks first; its positive button posts the report.
        form.findViewById(R.id.profileConfirm).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Checking for the support AlertDialog tells the success message apart from the framework
        // confirmation dialog.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && dialogMessage().equals("Ozaveščen občan poslano."));
        // After sending, the picture labels are reset.
        assertEquals("Izberite sliko", ((TextView) form.findViewById(R.id.onephotoText)).getText().toString());

        Ozavescen sent = served("Podrto drevo");
        assertNotNull(sent);
        // "Komunala" is sent as category "43".
        assertEquals("43", sent.OzavescenObcanCategory);
        assertEquals("Drevo čez cesto", sent.ShortContent);
        // Both pictures appear on the stored report.
        assertNotNull("the pictures went through the upload host", sent.ImageBytes);
        assertNotNull(sent.ImageBytes2);
        // Latitude is sent as text with a comma as the decimal separator.
        assertEquals("46,06", sent.Latitude);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Acknowledging the success message finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void formRefusesMissingFieldsAndOtherWithoutContent() throws Exception {
        tap(R.id.createOzavescen);
        OzavescenActivity form = StandIn.next(menu, OzavescenActivity.class);

        // No provider chosen yet.
        form.findViewById(R.id.profileConfirm).performClick();
        // With no provider chosen, the form stops at that message.
        assertEquals("Potrebna je izbira občine", dialogMessage());

        select(form.findViewById(R.id.filter_per_segmentProvider), 1);
        ((EditText) form.findViewById(R.id.kratkaVsebina)).setText("Kratko");
        form.findViewById(R.id.profileConfirm).performClick();
        // With only the short content set, the message lists each missing field on its own line.
        assertEquals("Zadeva \nLokacija \n", dialogMessage());

        // "Drugo" needs the long content: refused with "Error", nothing is posted.
        select(form.findViewById(R.id.filter_per_ticketCategory), 1);
        ((EditText) form.findViewById(R.id.pobudaTitle)).setText("Brez vsebine");
        ((EditText) form.findViewById(R.id.pobudaAdressV)).setText("Trg");
        ((CheckBox) form.findViewById(R.id.pogojiChecked)).setChecked(true);
        // A domain of several levels is a valid address; the optional field may also be cleared.
        EditText email = form.findViewById(R.id.profileEmail);
        // The e-mail field checks its text as it changes and toasts "Veljaven email" for a valid
        // address.
        email.setText("ana.novak@posta.zelena-dolina.si");
        assertEquals("Veljaven email", ShadowToast.getTextOfLatestToast());
        email.setText("");
        // The optional e-mail is left empty, so the send goes ahead.
        form.findViewById(R.id.profileConfirm).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The long content is missing for "Drugo", so sending fails with "Error".
        StandIn.idleUntil(() -> dialogMessage().equals("Error"));
        // The server stores nothing under that title.
        assertNull(served("Brez vsebine"));
    }

    @Test
    public void listsOpenedBeforeTheirDataArrives() {
        // Kept so the data can be put back later, as if it arrived.
        List<Ozavescen> loaded = AppController.infoHubData.OzavescenObcanList;
        AppController.infoHubData.OzavescenObcanList = null;
        // Opening my reports and removing its filter with no data must not fail.
        tap(R.id.MylistOzavescen);
        menu.findViewById(R.id.removeFilter).performClick();
        menu.onBackPressed();
        settle();

        tap(R.id.listOzavescen);
        // Pulling to refresh and removing the filter on the all-reports list must not fail either.
        StandIn.pull(menu.findViewById(R.id.swipeView));
        settle();
        menu.findViewById(R.id.removeFilter).performClick();

        // The data arrives: the list shows it and filters it.
        AppController.infoHubData.OzavescenObcanList = loaded;
        // The lists update on the "notifications-event" local broadcast.
        LocalBroadcastManager.getInstance(menu).sendBroadcast(new Intent("notifications-event"));
        settle();
        assertEquals(Arrays.asList("Polni zabojniki", "Poškodovan pločnik"), rows(list()));
        select(menu.findViewById(R.id.filter_per_pobudestatusF), 3);
        assertEquals(Arrays.asList("Polni zabojniki"), rows(list()));
    }

    @Test
    public void listsStillOpenReportsAfterRotation() {
        // A fresh controller, since recreate() needs the controller that built the activity.
        ActivityController<OzavescenMenuActivity> controller = Robolectric.buildActivity(OzavescenMenuActivity.class, menu.getIntent()).setup();
        // The same steps for my reports and then all reports.
        for (int button : new int[]{R.id.MylistOzavescen, R.id.listOzavescen}) {
            menu = controller.get();
            tap(button);
            list().performItemClick(null, 0, 0);
            settle();
            // Turned while a report is open, the report stays; back to the (retained) list: it opens reports again.
            controller.recreate();
            // recreate() makes a new instance, so menu must be reassigned before use.
            menu = controller.get();
            settle();
            assertTrue(shown() instanceof OzavescenDetailsFragment);
            // Back from the restored details to the retained list.
            menu.onBackPressed();
            settle();
            list().performItemClick(null, 0, 0);
            settle();
            assertTrue(shown() instanceof OzavescenDetailsFragment);
            assertEquals("Prijava: Polni zabojniki", title());
            menu.onBackPressed();
            // Two backs: details to list, list to menu, so the next loop starts on the menu.
            menu.onBackPressed();
            settle();
        }
    }
}
