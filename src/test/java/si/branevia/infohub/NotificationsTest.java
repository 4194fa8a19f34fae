/*
 * Robolectric tests drive MainActivity from its home-menu buttons against the API server returned
 * by StandIn.start(). They check the notification lists, filter panel, details page, QR scanning
 * and map link through view text, started intents, dialogs, toasts, saved preferences and the
 * server's own data. Each test begins in startAsKnownClient, which stores client credentials and
 * then launches the activity and waits until AppController holds notifications and providers; stop
 * shuts the server. Scanning tests build a DecoderActivity from the intent the home screen
 * started, feed it a decoded Result and hand its result back. The static AppController fields are
 * shared state that tests read and overwrite directly.
 */
package si.branevia.infohub;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.DecoderActivity;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.MapsActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.NotificationDetailsFragment;
import si.branevia.infohub.Fragments.NotificationListFragment;
import si.branevia.infohub.Helpers.Filter;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Offer;
import si.branevia.infohub.Models.SegmentDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: notifications, their filter and details, QR scanning and the map link, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Server handle: stopped after each test, read by reflection in stored(), and the source of
     * url() for scanned codes.
     */
    private InfoHubApiStandIn api;
    /**
     * Kept so tests can recreate, pause, stop, destroy or resume the activity later.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The current activity instance; it must be reassigned after controller.recreate(), because
     * the old instance is gone.
     */
    private MainActivity main;

    @Before
    public void startAsKnownClient() {
        api = StandIn.start();
        // Client 1 registered earlier and is subscribed to providers 1 and 3.
        StandIn.pref().edit().putString("Credentials", StandIn.CLIENT_1).commit();
        // commit() writes synchronously, so the credentials are in preferences before launch()
        // creates the activity.
        launch();
    }

    @After
    public void stop() {
        api.stop();
    }

    private void launch() {
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Loading is asynchronous, so this polls until notifications are non-empty and providers
        // non-null; every test relies on both afterwards.
        StandIn.idleUntil(() -> AppController.notifications != null && !AppController.notifications.isEmpty()
                && AppController.providers != null);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Clicks post fragment transactions and other work to the main looper; draining it makes
        // shown() and list() reflect the new screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Whatever fragment sits in the placeholder right now, or null if none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    private ListView list() {
        return main.findViewById(R.id.notListView);
    }

    /**
     * Builds each row with a null convertView, so the titles come from the adapter's data, not
     * from laid-out rows; it throws if the list has no adapter yet.
     */
    static List<String> titles(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.not_item_title)).getText().toString());
        }
        return r;
    }

    private void openRow(String title) {
        // indexOf gives -1 for a missing title, and the assertion then fails with that title as
        // its message.
        int pos = titles(list()).indexOf(title);
        assertTrue(title, pos >= 0);
        // No row view is passed; the position doubles as the item id.
        list().performItemClick(null, pos, pos);
        // Opening the details may finish on a later pass of the looper, hence the wait.
        StandIn.idleUntil(() -> shown() instanceof NotificationDetailsFragment);
    }

    private List<Notification> saved() {
        // Reads the JSON the app saved under "Notifications"; the "[]" default yields an empty
        // list when nothing is saved yet.
        String json = main.getSharedPreferences("SharedPref", 0).getString("Notifications", "[]");
        return new com.google.gson.Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<Notification>>() {}.getType());
    }

    @Test
    public void messagesListRefreshSearchAndLike() throws Exception {
        tap(R.id.messagesBtn);
        assertTrue(shown() instanceof NotificationListFragment);
        // Type 0 notifications of providers 1 and 3, newest first; 109 is for another user group.
        assertEquals(Arrays.asList("Zapora ceste", "Nove knjige"), titles(list()));

        // Pull to refresh fetches GetAllNotifications again and merges a notification missing here.
        AppController.notifications.removeIf(n -> n.ID == 102);
        // The notification removed above is only in the in-memory cache; the server still serves
        // it.
        SwipeRefreshLayout srl = main.findViewById(R.id.swipeView);
        // Fires the refresh listener as a pull gesture would.
        StandIn.pull(srl);
        // isRefreshing turns false once the reload has finished, so the repeated title check sees
        // its result.
        StandIn.idleUntil(() -> !srl.isRefreshing());
        assertEquals(Arrays.asList("Zapora ceste", "Nove knjige"), titles(list()));

        tap(R.id.searchImg);
        ((EditText) main.findViewById(R.id.editSearch)).setText("knjige");
        assertEquals(Collections.singletonList("Nove knjige"), titles(list()));
        ((EditText) main.findViewById(R.id.editSearch)).setText("");
        // Clearing the search text brings back both rows.
        assertEquals(2, titles(list()).size());

        // Turned, the list stays and opens its messages in the turned screen.
        main = controller.recreate().get();
        // recreate() imitates a screen rotation; idling lets the restored fragments attach before
        // the list is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening a row in the recreated activity shows the list's click handling was wired to the
        // new instance.
        openRow("Nove knjige");
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Row 0 is the newest notification, which the next assertion identifies as 101.
        View row = list().getAdapter().getView(0, null, list());
        row.findViewById(R.id.not_item_like_btn).performClick();
        // Checked right after the click, so the like must reach the cached notification
        // synchronously.
        assertTrue(AppController.notifications.stream().filter(n -> n.ID == 101).findFirst().get().isLiked);
        // The like is kept only on the device, saved with the notifications when the app stops.
        controller.pause().stop();
        // Saving happens after stop and off the test thread, so the saved list is polled rather
        // than read once.
        StandIn.idleUntil(() -> saved().stream().anyMatch(n -> n.ID == 101 && n.isLiked));
    }

    @Test
    public void homeMenuOpensOffersLoyaltyCardsAndHappyHoursWithTheirDetails() {
        // Subscribed to the sports club too: its offers, loyalty card and happy hour come with the next load.
        StandIn.get("Add/2/1/demo");
        // StandIn.get subscribes client 1 to provider 2 directly on the server;
        // RefreshNotifications reloads, and waiting for 106 is required because the table below
        // reads its expiry.
        main.RefreshNotifications();
        StandIn.idleUntil(() -> cached(106) != null);
        // Each row: home button, expected titles sorted, the title to open, a view id on the
        // details page and its expected text; the date is computed with TimeHelper so it matches
        // the app's own formatting.
        Object[][] lists = {
                {R.id.offersBtn, Arrays.asList("Kupon za delavnico", "Popust na članarino", "QR kupon", "Ugodnejši vstop na bazen"),
                        "Popust na članarino", R.id.not_item_discount, "-20%"},
                {R.id.loyaltyCardsBtn, Collections.singletonList("Kartica zvestobe"), "Kartica zvestobe", R.id.not_item_loyalty_required, "/5"},
                {R.id.happyHourBtn, Collections.singletonList("Srečna ura"), "Srečna ura", R.id.not_item_end_date,
                        si.branevia.infohub.Helpers.TimeHelper.GetDateFromEpoch(cached(106).Offer.ExpiresMiliSeconds)}};
        for (Object[] l : lists) {
            tap((int) l[0]);
            List<String> shown = titles(list());
            // Sorting makes the check independent of the adapter's order; the expected lists are
            // already alphabetical.
            Collections.sort(shown);
            assertEquals(l[1], shown);
            openRow((String) l[2]);
            // After each check the loop pops every back-stack entry, so the next button is tapped
            // on the home screen.
            assertEquals(l[4], text((int) l[3]));
            while (main.getSupportFragmentManager().popBackStackImmediate()) ;
        }
        // An offer's row recycled for the loyalty card shows the card's progress again.
        tap(R.id.offersBtn);
        // A row built fresh for an offer has the loyalty progress hidden.
        View row = list().getAdapter().getView(0, null, list());
        assertEquals(View.GONE, row.findViewById(R.id.not_item_loyalty_progress_layout).getVisibility());
        // Back to the home screen before opening the loyalty-card list.
        main.getSupportFragmentManager().popBackStackImmediate();
        tap(R.id.loyaltyCardsBtn);
        // The offer's row is passed as convertView, so the adapter must set the progress back to
        // VISIBLE itself.
        list().getAdapter().getView(0, row, list());
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_item_loyalty_progress_layout).getVisibility());
    }

    @Test
    public void pushMessagesListShowsSystemMessages() {
        tap(R.id.pushNotificationBtn);
        // Of the two messages, only "Nove knjige" appears in the push list.
        assertEquals(Collections.singletonList("Nove knjige"), titles(list()));
    }
    @Test
    public void filterPanelNarrowsTheListAndKeepsItsChoices() {
        // Removing the filter before the notifications have loaded; the list comes when they arrive.
        AppController.notifications = null;
        // With notifications null, opening the list, expanding the panel and removing the filter
        // must not fail.
        tap(R.id.messagesBtn);
        tap(R.id.filterImg);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // The panel changes state only while it is drawn, so settle() draws frames until it is
        // expanded.
        settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        tap(R.id.removeFilter);
        settle(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Loads the notifications that were cleared at the start of the test.
        main.RefreshNotifications();
        // Checks the adapter first, because titles() would throw on a list without one.
        StandIn.idleUntil(() -> list().getAdapter() != null && titles(list()).size() == 2);

        tap(R.id.filterImg);
        settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // Providers are listed by title: Knjižnica Breg, Občina Zelena Dolina.
        tap(R.id.filter_provider);
        // The provider picker is a framework AlertDialog, unlike the support dialogs used
        // elsewhere.
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the first provider by title; OK then applies it, leaving only its notification.
        pick.getListView().performItemClick(null, 0, 0);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Nove knjige"), titles(list()));
        // getCreatedFromResId tells which drawable resource the filter icon was loaded from:
        // filteron while a filter is set.
        assertEquals(R.drawable.filteron, shadowOf(((android.widget.ImageView) main.findViewById(R.id.filterImg)).getDrawable()).getCreatedFromResId());

        tap(R.id.removeFilter);
        // Removing the filter restores both rows and switches the icon back to filteroff.
        assertEquals(2, titles(list()).size());
        assertEquals(R.drawable.filteroff, shadowOf(((android.widget.ImageView) main.findViewById(R.id.filterImg)).getDrawable()).getCreatedFromResId());

        // Expiring within 21 days keeps the road closure (14 days) and drops the library news (30 days).
        select(R.id.filter_expires, 10);
        assertEquals(Collections.singletonList("Zapora ceste"), titles(list()));
        // The per-page choice only serves to check that it is kept when the list opens again.
        select(R.id.filter_per_page, 1);

        // The choices stay with the app: the list opened again from the home menu starts with them.
        tap(R.id.confirm);
        // Confirm collapses the panel; settle() draws frames until it reaches that state.
        settle(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        // Back to the home screen; reopening the list makes a new fragment, which must take the
        // choices from the app.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(R.id.messagesBtn);
        assertEquals(1, ((Spinner) main.findViewById(R.id.filter_per_page)).getSelectedItemPosition());
        assertEquals(10, ((Spinner) main.findViewById(R.id.filter_expires)).getSelectedItemPosition());
        assertEquals(Collections.singletonList("Zapora ceste"), titles(list()));
    }

    /** Robolectric draws no frames by itself; the panel slides only while it is drawn. */
    private void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        // Draws the whole window onto a bitmap-backed canvas sized to it, since drawing is what
        // moves the panel.
        View root = main.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // At most 100 frames of 20 ms, two seconds of clock time; the loop stops early once the
        // state is reached and ends silently if it never is.
        for (int frame = 0; frame < 100 && panel.getPanelState() != state; frame++) {
            // Advancing the clock gives the slide animation elapsed time to act on at the next
            // draw.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            root.draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private void select(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        // Runs the selection handler that setSelection posts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsMarkReadShowLinksAndContactsTakeACommentAndDelete() throws Exception {
        tap(R.id.messagesBtn);
        openRow("Zapora ceste");
        // The header joins the notification's type and its provider's title with " | ".
        assertEquals("Sporočilo | Občina Zelena Dolina", text(R.id.title_provider_text));
        // Opening the details marks 101 as read on the server; served() reads the server's copy.
        StandIn.idleUntil(() -> served().stream().anyMatch(n -> n.ID == 101 && n.isRead));

        assertEquals("https://zelena-dolina.example/zapore", text(R.id.not_item_more_url));
        tap(R.id.not_item_more_url);
        // getNextStartedActivity removes the intent it returns, so each tap is checked against its
        // own intent.
        assertEquals("https://zelena-dolina.example/zapore", shadowOf(main).getNextStartedActivity().getDataString());
        tap(R.id.webBtn);
        assertEquals("https://zelena-dolina.example", shadowOf(main).getNextStartedActivity().getDataString());
        // The notification's own contact, not its provider's.
        tap(R.id.emailBtn);
        // E-mail goes through a chooser; the address sits in the wrapped EXTRA_INTENT's
        // EXTRA_EMAIL array.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("zapore@zelena-dolina.example", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(R.id.phoneBtn);
        assertEquals("tel:012345600", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imagesLayout).getVisibility());

        // A comment needs both a title and a text.
        ((EditText) main.findViewById(R.id.vsebinaKomentarK)).setText("Kje je obvoz?");
        // With a text but no title, sending does nothing visible and the button stays enabled.
        tap(R.id.commentSendBtnK);
        assertTrue(main.findViewById(R.id.commentSendBtnK).isEnabled());
        ((EditText) main.findViewById(R.id.naslovKomentarK)).setText("Obvoz");
        // A comment the server refuses is not shown as sent, and the button stays for another try.
        String hash = AppController.credentials.hash;
        // A wrong hash makes the server refuse the post; the real one is restored before the
        // retry.
        AppController.credentials.hash = "napacen";
        tap(R.id.commentSendBtnK);
        StandIn.idleUntil(() -> "Napaka pri pošiljanju podatkov.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.commentSendBtnK).isEnabled());
        AppController.credentials.hash = hash;
        tap(R.id.commentSendBtnK);
        StandIn.idleUntil(() -> "Sporočilo je poslano.".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the button is disabled, so the same comment cannot go twice.
        assertFalse(main.findViewById(R.id.commentSendBtnK).isEnabled());
        // Confirms through the server's stored data that the comment text arrived.
        StandIn.idleUntil(() -> stored("comments").contains("Kje je obvoz?"));

        tap(R.id.deleteMessage);
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the confirmation dialog hides the message.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Nove knjige"), titles(list()));

        // Hidden for good: a restart reads the saved list and the server's copy does not bring it back.
        StandIn.idleUntil(() -> saved().stream().anyMatch(n -> n.ID == 101 && !n.Visible));
        // destroy() completes the lifecycle, as a closed app would.
        controller.pause().stop().destroy();
        // The app saves its lists on stop, on AsyncTask's serial executor: they are written before the restart.
        java.util.concurrent.CountDownLatch saving = new java.util.concurrent.CountDownLatch(1);
        // The serial executor runs tasks in order, so countDown runs only after every save queued
        // before it; await fails the test after 20 seconds.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(saving::countDown);
        assertTrue(saving.await(20, java.util.concurrent.TimeUnit.SECONDS));
        // StandIn.resetApp() runs before launch(), so the new activity starts fresh.
        StandIn.resetApp();
        launch();
        tap(R.id.messagesBtn);
        // Polled, because the list is rebuilt after the fresh load and must still hold only "Nove
        // knjige".
        StandIn.idleUntil(() -> titles(list()).equals(Collections.singletonList("Nove knjige")));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the server's notification list at GetAllNotifications/1/demo and parses it with
     * Gson.
     */
    private List<Notification> served() {
        return new com.google.gson.Gson().fromJson(StandIn.get("GetAllNotifications/1/demo"),
                new com.google.gson.reflect.TypeToken<List<Notification>>() {}.getType());
    }

    /** What the stand-in stored from the app's posts under the given list name. */
    private String stored(String list) {
        try {
            // Reads the server's private "db" field, a JsonObject keyed by list name, under the
            // api object's lock.
            Field db = InfoHubApiStandIn.class.getDeclaredField("db");
            db.setAccessible(true);
            synchronized (api) {
                // String.valueOf turns a missing key into "null", so a contains check simply fails
                // instead of throwing.
                return String.valueOf(((com.google.gson.JsonObject) db.get(api)).get(list));
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError and fails the test.
            throw new AssertionError(e);
        }
    }

    /** Scans text with the QR button of the header and hands the scanner's answer back to the home screen. */
    private DecoderActivity scan(String text) {
        // With the camera permission granted, the scan button starts the scanner for a result
        // instead of asking first.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.scanImg);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DecoderActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The home screen is paused as it would be behind the scanner; answer() resumes it.
        controller.pause();
        DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class, asked.intent).setup().get();
        // Feeds the decoder a ready Result, so no camera frame is involved.
        decoder.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return decoder;
    }

    private void answer(DecoderActivity decoder) {
        // Waits for the decoder to finish before passing its result code and data to the home
        // screen.
        StandIn.idleUntil(decoder::isFinishing);
        shadowOf(main).receiveResult(new Intent(main, DecoderActivity.class), shadowOf(decoder).getResultCode(),
                shadowOf(decoder).getResultIntent());
        controller.resume();
    }

    @Test
    public void scannedEnrolCodeSubscribesAndRefreshes() {
        // The code is built from api.url(), so its host matches the server; codes of other hosts
        // are refused.
        DecoderActivity decoder = scan(api.url() + "scan-portal/api/client/Add/2");
        StandIn.idleUntil(() -> StandIn.dialogMessage().equals("Uspešno ste naročeni."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog is acknowledged first; answer() then waits for the decoder to finish.
        answer(decoder);
        // The sports club's offers come with the next load.
        StandIn.idleUntil(() -> cached(103) != null && cached(104) != null);
    }

    @Test
    public void scannedEnrolCodeSubscribesAndOpensTheOffer() {
        // The trailing 103 makes the scan open that offer after subscribing.
        answer(scan(api.url() + "scan-portal/api/client/Add/2/103"));
        StandIn.idleUntil(() -> shown() instanceof NotificationDetailsFragment);
        assertEquals("Popust na članarino", text(R.id.not_item_title));
        assertEquals("-20%", text(R.id.not_item_discount));
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_item_discount_layout).getVisibility());
    }

    @Test
    public void scannedLoyaltyCodeStampsTheCardOncePerDay() throws Exception {
        // Subscribes client 1 to provider 2 on the server before the card is scanned.
        StandIn.get("Add/2/1/demo");
        String card = api.url() + "scan-portal/api/client/UseLoyalty/902/2/0";
        answer(scan(card));
        StandIn.idleUntil(() -> shown() instanceof NotificationDetailsFragment);
        assertEquals("Kartica zvestobe", text(R.id.not_item_title));
        assertEquals("1", text(R.id.not_item_loyalty_reached));
        assertEquals("/5", text(R.id.not_item_loyalty_required));
        // One stamp of five required: 1 / 5 × 100 = 20 on the progress bar.
        assertEquals(20, ((android.widget.ProgressBar) main.findViewById(R.id.not_item_progress)).getProgress());

        // The card takes one stamp a day: the second scan answers with the daily limit.
        scan(card);
        // The same card scanned again on the same day brings up the limit message.
        StandIn.idleUntil(() -> StandIn.dialogMessage().equals("Dosežena je dnevna omejitev skeniranj."));
    }

    @Test
    public void couponCodeShownInDetailsIsAcceptedOnceByTheScanner() throws Exception {
        // A push for notification 108 opens it.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("notId", "108"));
        // Waits for both the details page and the coupon image, which is set after the page opens.
        StandIn.idleUntil(() -> shown() instanceof NotificationDetailsFragment
                && ((android.widget.ImageView) main.findViewById(R.id.couponQrImg)).getDrawable() != null);
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) main.findViewById(R.id.couponQrImg)).getDrawable()).getBitmap();
        // The pixels are copied out for RGBLuminanceSource, which takes an int array of ARGB
        // values.
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The shown code is a clean image; searching it for finder patterns fails for some stand-in ports.
        String payload = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The coupon's code is the scan URL on the server's host.
        assertEquals(api.url() + "scan-portal/api/client/UseLoyalty/906/3/0/1", payload);

        // Scanning the code shown in the details uses the coupon; the scanner answers with its
        // message.
        scan(payload);
        StandIn.idleUntil(() -> StandIn.dialogMessage().equals("Kupon je bil izkoriščen."));
    }

    @Test
    public void wrongCodeIsRefused() {
        // A code of another site is refused even when its path names a scan portal.
        for (String code : Arrays.asList("https://kjerkoli.example/nekaj", "https://kjerkoli.example/scan-portal/api/client/Add/2")) {
            // Both codes are refused, the second although its path names a scan portal.
            DecoderActivity decoder = scan(code);
            assertEquals("Skenirani podatki niso pravilni.", StandIn.dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            answer(decoder);
            // A refused code ends the decoder with RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(decoder).getResultCode());
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = StandIn.HostGeocoder.class)
    public void locationOpensTheMapAtTheGeocodedAddress() {
        tap(R.id.messagesBtn);
        openRow("Zapora ceste");
        tap(R.id.locationBtn);
        // The location button starts MapsActivity with the notification's address as an extra.
        Intent toMap = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals("Glavni trg 1, Zelena Dolina", toMap.getStringExtra("address"));
        // Built from the intent just taken, so MapsActivity gets the same extras.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, toMap).setup().get();
        // The home screen's one-time location request may be started in between; it is passed over.
        assertEquals("https://www.google.com/maps/search/?api=1&query=46.05,14.51", StandIn.awaitView(map).getDataString());
    }

    @Test
    public void refreshKeepsEachLinkInItsPlace() throws Exception {
        // Subscribed to the sports club from elsewhere: its offer 103 has terms but no third link.
        StandIn.get("Add/2/1/demo");
        main.RefreshNotifications();
        StandIn.idleUntil(() -> cached(103) != null);
        // Marks the cached offer so the wait below can tell when the reload has replaced it.
        cached(103).LongMessage3 = "old";
        main.RefreshNotifications();
        // The value changes only once the refresh has overwritten the cached fields.
        StandIn.idleUntil(() -> !"old".equals(cached(103).LongMessage3));
        // The server's 103 has no third link, so the old value is cleared, not kept, while
        // ConditionsUrl keeps its own value.
        assertEquals(null, cached(103).LongMessage3);
        assertEquals("https://orel.example/pogoji", cached(103).ConditionsUrl);
    }

    private static Notification cached(int id) {
        // Iterates a copy, since a background load may change the shared list meanwhile; returns
        // null when the id is absent, and throws if the list is still null.
        for (Notification n : new ArrayList<>(AppController.notifications)) if (n.ID == id) return n;
        return null;
    }

    @Test
    public void discountPositionsGoUpInStepsOfFive() {
        // Built directly on the activity, without the filter panel.
        Filter filter = new Filter(main);
        List<Notification> offers = Arrays.asList(offer(1, 20), offer(2, 25), offer(3, 30));
        filter.setDiscountSelected(5);
        // Position p keeps discounts of at least 5p: position 5 keeps 25 and 30, position 6 only
        // 30.
        assertEquals(Arrays.asList(2, 3), ids(filter.getFilteredNotifications(offers)));
        filter.setDiscountSelected(6);
        assertEquals(Collections.singletonList(3), ids(filter.getFilteredNotifications(offers)));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = StandIn.HostGeocoder.class)
    public void distanceFilterMeasuresFromTheGivenPlace() {
        // Addresses are resolved by the HostGeocoder shadow named in the test's Config.
        Filter filter = new Filter(main);
        Notification here = offer(1, 0), there = offer(2, 0);
        here.Segment.Address = "Glavni trg 1";
        there.Segment.Address = "Športna ulica 5";
        // Position 5 is 50: the office at the given place stays, the club about 1.4 km away goes.
        filter.setDistanceSelected(5, 46.05, 14.51);
        assertEquals(Collections.singletonList(1), ids(filter.getFilteredNotifications(Arrays.asList(here, there))));
        // Setting a distance marks the filter as active.
        assertTrue(filter.isFilterActive);
    }

    private static Notification offer(int id, int discount) {
        // A type 1 notification with an Offer holding the given discount and a Segment with a
        // city, enough for the filter.
        Notification n = new Notification();
        n.ID = id;
        n.TypeOfNotification = 1;
        n.Offer = new Offer();
        n.Offer.Discount = discount;
        n.Segment = new SegmentDetails();
        n.Segment.City = "Zelena Dolina";
        return n;
    }

    private static List<Integer> ids(List<Notification> list) {
        // Ids in list order, so the checks also fix the order the filter returns.
        List<Integer> r = new ArrayList<>();
        for (Notification n : list) r.add(n.ID);
        return r;
    }
}
