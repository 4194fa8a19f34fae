/*
 * Robolectric tests that drive MainActivity from its home menu into the ticket list, ticket
 * details, message conversation and links screens, plus the TicketActivity form, and check both
 * what the screens show and what the HTTP API stored. Before each test an API server is started
 * through StandIn, shared preferences get client 1's credentials and one cached message of ticket
 * 699, and MainActivity is set up and idled until AppController's static tickets and providers are
 * filled in. The helpers click views and then run the main looper, so assertions read the UI after
 * queued work has run. Network results are awaited with StandIn.idleUntil. Some tests point
 * Const.api or Const.messageApi at a closed port for one request and then restore them.
 */
package si.branevia.infohub;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.TicketActivity;
import si.branevia.infohub.Activities.editProfileActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.MessageConFragment;
import si.branevia.infohub.Fragments.PovezaveListFragment;
import si.branevia.infohub.Fragments.TicketDetailsFragment;
import si.branevia.infohub.Fragments.TicketListFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Message;
import si.branevia.infohub.Models.Ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.NotificationsTest.titles;

/** Issue 7: tickets, ticket messages and links, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class TicketsLinksTest {

    private InfoHubApiStandIn api;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startAsKnownClient() {
        api = StandIn.start();
        // Client 1 registered earlier, is subscribed to providers 1 and 3 and has ticket 701 with
        // one unanswered message from the office. The last conversation read is of another ticket.
        StandIn.pref().edit().putString("Credentials", StandIn.CLIENT_1)
                .putString("Messages", "[{\"TicketID\":\"699\",\"Sender\":\"1\",\"Text\":\"Staro sporočilo\","
                        + "\"SentTime\":\"2024/01/01 10:00:00\",\"isMessageFromMobileUser\":true}]")
                .commit();
        // setup() takes the activity through create, start and resume, so the app starts loading
        // its data here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The tests read AppController's static tickets and providers, so they must not start
        // until both are non-null.
        StandIn.idleUntil(() -> AppController.tickets != null && AppController.providers != null);
    }

    @After
    public void stop() {
        api.stop();
    }

    /**
     * performClick only queues much of its work, such as fragment transactions, on the main
     * looper; idling runs that work before the caller asserts.
     */
    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment in the placeholder tells which screen the last tap opened.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /**
     * The search field is hidden until the search icon is tapped, so the icon is tapped only while
     * the field is not visible; a second call just replaces the text.
     */
    private void search(String text) {
        if (main.findViewById(R.id.editSearch).getVisibility() != View.VISIBLE) tap(R.id.searchImg);
        ((EditText) main.findViewById(R.id.editSearch)).setText(text);
    }

    /**
     * Collects the text of each child in order. Every child must be a TextView, or the cast
     * throws.
     */
    private static List<String> texts(LinearLayout layout) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) r.add(((TextView) layout.getChildAt(i)).getText().toString());
        return r;
    }

    /** An API host on a port where nothing listens. */
    private static String closedHost() throws IOException {
        // Port 0 binds any free port. The socket is closed before the URL is returned, so
        // connections to that port are refused and requests there fail quickly.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/api/client/";
        }
    }

    /**
     * Reads client 1's tickets (hash "demo") straight from the server, so a test can check what
     * was stored rather than what the app shows.
     */
    private List<Ticket> servedTickets() {
        return new Gson().fromJson(StandIn.get("GetMyTickets/1/demo"),
                new TypeToken<List<Ticket>>() {}.getType());
    }

    private void openMyTickets() {
        tap(R.id.myTicketsBtn);
        assertTrue(shown() instanceof TicketListFragment);
    }

    /**
     * Row 0 of client 1's list is ticket 701, the only ticket the starting data gives them.
     */
    private void openTicket() {
        openMyTickets();
        ((ListView) main.findViewById(R.id.ticketListView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof TicketDetailsFragment);
    }

    @Test
    public void activatedUserSendsATicketInTheChosenCategory() throws Exception {
        // The user's data reached the first provider earlier, which activates them there.
        StandIn.post("SendClientInformationPost/", "cID=1&sID=3&Hash=demo&Name=Ana&Surname=Novak&Address=Obala+5"
                + "&Email=ana@example.org&Phone=040111222&Tag=T-17");
        tap(R.id.ticketBtn);
        // The welcome pager of the first start may have opened before it.
        TicketActivity form = StandIn.awaitStarted(main, TicketActivity.class);
        // The form shows the user's data from the server.
        assertEquals(Arrays.asList("Ana Novak", "Obala 5", "ana@example.org", "040111222"), Arrays.asList(
                text(form, R.id.profileName), text(form, R.id.profileAddress), text(form, R.id.profileEmail), text(form, R.id.profilePhone)));

        Spinner categories = form.findViewById(R.id.filter_per_ticketCategory);
        // The spinner holds 18 entries. The test expects the chosen position 12 to arrive on the
        // server as TicketCategory "12".
        assertEquals(18, categories.getCount());
        categories.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.ticketContent)).setText("Svetilka pred šolo ne sveti.");
        form.findViewById(R.id.profileEdit).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each later call
        // sees only newer starts.
        Intent edit = shadowOf(form).getNextStartedActivity();
        assertEquals(editProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Ana Novak", edit.getStringExtra("Name"));

        form.findViewById(R.id.profileConfirm).performClick();
        // Sending runs in the background, so the test waits for the result dialog rather than
        // idling once.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Prijava je poslana.", StandIn.dialogMessage());
        // get() throws if no stored ticket has this content, which fails the test when the ticket
        // was not sent.
        Ticket sent = servedTickets().stream().filter(t -> t.TicketContent.equals("Svetilka pred šolo ne sveti."))
                .findFirst().get();
        assertEquals("12", sent.TicketCategory);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // A pull on my tickets fetches them again, the one just sent among them.
        openMyTickets();
        ListView list = main.findViewById(R.id.ticketListView);
        // Before the pull, the list still shows only ticket 701; the new ticket appears only after
        // a fresh fetch.
        assertEquals(1, titles(list).size());
        StandIn.pull(main.findViewById(R.id.swipeView));
        // List titles take the form "#<TicketID> (Kategorija <TicketCategory>)", for example "#701
        // (Kategorija 2)".
        StandIn.idleUntil(() -> titles(main.findViewById(R.id.ticketListView)).contains("#" + sent.TicketID + " (Kategorija 12)"));

        // A form started without the user's data still opens the edit screen, and confirm closes it.
        TicketActivity blank = Robolectric.buildActivity(TicketActivity.class).setup().get();
        blank.findViewById(R.id.profileEdit).performClick();
        assertEquals(editProfileActivity.class.getName(), shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        blank.findViewById(R.id.profileConfirm).performClick();
        assertTrue(blank.isFinishing());

        // A form opened while no provider is known (the app restarted into it) says the ticket was not sent.
        AppController.providers = null;
        // Reuses the first form's intent, so this form gets the same extras while
        // AppController.providers is null.
        TicketActivity orphan = Robolectric.buildActivity(TicketActivity.class, form.getIntent()).setup().get();
        ((EditText) orphan.findViewById(R.id.ticketContent)).setText("Klop pred vrtcem je zlomljen.");
        orphan.findViewById(R.id.profileConfirm).performClick();
        StandIn.idleUntil(() -> "Error".equals(StandIn.dialogMessage()));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myTicketsListSearchesAfterEveryRefresh() throws Exception {
        openMyTickets();
        ListView list = main.findViewById(R.id.ticketListView);
        // The starting data gives client 1 exactly one ticket, 701 in category 2.
        assertEquals(Collections.singletonList("#701 (Kategorija 2)"), titles(list));
        // A fresh row (null convertView) shows the markers as the adapter sets them, not as left
        // over from a recycled view.
        View row = list.getAdapter().getView(0, null, list);
        // The new marker is shown; ticket 701 has one office message that has not been read.
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_item_new).getVisibility());
        // A ticket row shows neither the closed nor the answered marker.
        assertEquals(View.GONE, row.findViewById(R.id.not_item_zak).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.not_item_odgovorjeno).getVisibility());

        // Every load of the app's data announces itself; the list is built again each time.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("notifications-event"));
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again because the broadcast rebuilds it.
        list = main.findViewById(R.id.ticketListView);
        search("kosovnih");
        assertEquals(1, titles(list).size());
        search("semafor");
        assertEquals(0, titles(list).size());
        search("");
        assertEquals(Collections.singletonList("#701 (Kategorija 2)"), titles(list));

        // A refresh that cannot reach the server keeps the tickets shown; the next one brings the new ticket.
        StandIn.post("SendTicketPost/", "cID=1&sID=1&Hash=demo&Name=Ana&TicketCategory=5&TicketContent=Semafor+ne+dela.");
        String host = Const.api;
        Const.api = closedHost();
        SwipeRefreshLayout srl = main.findViewById(R.id.swipeView);
        StandIn.pull(srl);
        // Waits for the failed refresh to finish before the real host is restored; otherwise the
        // refresh could reach the server after all.
        StandIn.idleUntil(() -> !srl.isRefreshing());
        Const.api = host;
        assertEquals(Collections.singletonList("#701 (Kategorija 2)"), titles(main.findViewById(R.id.ticketListView)));
        StandIn.pull(srl);
        // The second pull uses the restored host and brings the ticket added above.
        StandIn.idleUntil(() -> titles(main.findViewById(R.id.ticketListView)).size() == 2);

        // A ticket found by a search, opened and left again: the list shows every ticket.
        search("semafor");
        assertEquals(1, titles(main.findViewById(R.id.ticketListView)).size());
        ((ListView) main.findViewById(R.id.ticketListView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof TicketDetailsFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After going back, the list shows both tickets again with no search applied.
        assertEquals(2, titles(main.findViewById(R.id.ticketListView)).size());

        // The filter panel lists the providers.
        tap(R.id.filterImg);
        tap(R.id.filter_provider);
        // Two entries, matching the two providers client 1 is subscribed to (1 and 3).
        assertEquals(2, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void ticketDetailsShowTheFetchedMessagesAndMarkThemRead() throws Exception {
        // The one unread office message on ticket 701 counts as unread at start.
        assertEquals(1, AppController.UnreadMessageCount);
        // The server's handle() locks on the server object around routing. While this block holds
        // api, the app's requests wait unanswered, so the screen can be checked before any reply
        // arrives.
        synchronized (api) {
            // While the server is still answering, the screen shows the last conversation read.
            openTicket();
            assertEquals("Prijava: #701", ((TextView) main.findViewById(R.id.not_item_title)).getText().toString());
            // Bubbles read "<sender>: \n<text>". This one comes from the message cached in
            // preferences for ticket 699.
            assertEquals("1: \nStaro sporočilo", texts(main.findViewById(R.id.messagesLayout)).get(0));
        }
        StandIn.idleUntil(() -> texts(main.findViewById(R.id.messagesLayout))
                .contains("Občina Zelena Dolina: \nOdvoz bo 20. marca in je brezplačen."));
        // Once the fetched messages arrive, the cached conversation is replaced, not merged with
        // them.
        assertTrue(texts(main.findViewById(R.id.messagesLayout)).stream().noneMatch(t -> t.contains("Staro sporočilo")));
        StandIn.idleUntil(() -> AppController.UnreadMessageCount == 0);
        // The server counts unread office messages per ticket when serving it, so 0 means the app
        // marked ticket 701's messages read.
        assertEquals(0, servedTickets().get(0).UnreadMessageCount);
    }

    @Test
    public void conversationShowsAllMessagesAndSendsOne() throws Exception {
        openTicket();
        // Four bubbles appear on the details screen once ticket 701's messages are fetched.
        StandIn.idleUntil(() -> texts(main.findViewById(R.id.messagesLayout)).size() == 4);
        tap(R.id.GoToMBtn);
        assertTrue(shown() instanceof MessageConFragment);
        StandIn.idleUntil(() -> texts(main.findViewById(R.id.messagesLayout)).containsAll(Arrays.asList(
                "1: \nZanima me tudi, ali je odvoz brezplačen.", "Občina Zelena Dolina: \nOdvoz bo 20. marca in je brezplačen.")));

        ((EditText) main.findViewById(R.id.vsebinaKomentar)).setText("Še vedno čakam, žal.");
        tap(R.id.messageSendBtn);
        List<String> bubbles = texts(main.findViewById(R.id.messagesLayout));
        // The sent text is in the second-to-last bubble, followed by a suffix that starts with "
        // (". The bubble text is passed as the failure message to make a mismatch readable.
        assertTrue(bubbles.get(bubbles.size() - 2), bubbles.get(bubbles.size() - 2).startsWith("1: \nŠe vedno čakam, žal. ("));
        // The letters č, š and ž reach the server unchanged.
        StandIn.idleUntil(() -> {
            List<Message> all = new Gson().fromJson(StandIn.get("GetMessagesFromTicket/701"), new TypeToken<List<Message>>() {}.getType());
            return all.stream().anyMatch(m -> "Še vedno čakam, žal.".equals(m.Text) && m.isMessageFromMobileUser);
        });
        StandIn.idleUntil(() -> "Sporočilo je poslano.".equals(ShadowToast.getTextOfLatestToast()));

        // A message that does not reach the server is reported as not sent.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.GoToMBtn);
        // Only the message host is replaced; ticket and other calls keep using Const.api.
        String host = Const.messageApi;
        Const.messageApi = closedHost();
        ((EditText) main.findViewById(R.id.vsebinaKomentar)).setText("Ste prejeli?");
        tap(R.id.messageSendBtn);
        StandIn.idleUntil(() -> "Napaka pri pošiljanju podatkov.".equals(ShadowToast.getTextOfLatestToast()));
        Const.messageApi = host;
    }

    /**
     * The sl qualifier runs the test with Slovenian resources.
     */
    @Test
    @Config(qualifiers = "sl")
    public void linksListFiltersSearchesAndContacts() {
        // Before the links have loaded, removing the filter waits for them.
        tap(R.id.povezaveBtn);
        assertTrue(shown() instanceof PovezaveListFragment);
        tap(R.id.filterImg);
        // Removing the filter is tapped before any links have loaded.
        tap(R.id.removeFilter);
        // Back in the app, the data of the subscribed providers is loaded, links among it.
        controller.pause().resume();
        StandIn.idleUntil(() -> AppController.infoHubData.Povezave != null && AppController.infoHubData.Povezave.size() == 3);
        ListView list = main.findViewById(R.id.notPovezaveListView);
        StandIn.idleUntil(() -> main.<ListView>findViewById(R.id.notPovezaveListView).getAdapter() != null
                && titles(main.findViewById(R.id.notPovezaveListView)).size() == 3);
        // Providers in title order: Knjižnica Breg, Občina Zelena Dolina.
        assertEquals(Arrays.asList("Spletni katalog", "Komunalno podjetje", "Zdravstveni dom"), titles(list));
        // Turned, the links screen keeps its search in the turned screen.
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.notPovezaveListView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchImg).getVisibility());

        tap(R.id.filterImg);
        tap(R.id.filter_provider);
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first provider in the dialog and confirms it. By the title order above, that
        // provider's only link is "Spletni katalog".
        pick.getListView().performItemClick(null, 0, 0);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Spletni katalog"), titles(list));
        // Left and opened again, the links screen still removes the filter to every link.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.povezaveBtn);
        list = main.findViewById(R.id.notPovezaveListView);
        // After reopening, removing the filter brings back all three links.
        tap(R.id.removeFilter);
        assertEquals(3, titles(list).size());

        search("zdrav");
        assertEquals(Collections.singletonList("Zdravstveni dom"), titles(list));
        search("");

        // Row 1 is "Komunalno podjetje", whose phone, mail and web targets are checked below.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.not_item_povezava_TelefonP).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The phone button opens the dialer with a tel: URI and does not place the call itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:012223344", dial.getDataString());
        row.findViewById(R.id.not_item_povezava_MailP).performClick();
        // The mail button starts a chooser rather than a specific mail app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        row.findViewById(R.id.not_item_povezava_SpletnePovezavaP).performClick();
        assertEquals("https://komunala.example", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
