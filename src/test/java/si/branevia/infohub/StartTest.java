package si.branevia.infohub;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.PobudeActivity;
import si.branevia.infohub.Activities.SettingsActivity;
import si.branevia.infohub.Activities.TicketActivity;
import si.branevia.infohub.Activities.WelcomeActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.FCM.FCMNotificationIntentService;
import si.branevia.infohub.Fragments.MenuFragment;
import si.branevia.infohub.Fragments.NotificationDetailsFragment;
import si.branevia.infohub.Fragments.TicketDetailsFragment;
import si.branevia.infohub.Fragments.TicketListFragment;
import si.branevia.infohub.Models.Credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.branevia.infohub.StandIn.get;
import static si.branevia.infohub.StandIn.knownClient;
import static si.branevia.infohub.StandIn.nextStarted;
import static si.branevia.infohub.StandIn.post;
import static si.branevia.infohub.StandIn.pref;

/** Issue 4: start, registration, home menu, welcome pager, push and location, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private InfoHubApiStandIn api;
    /**
     * Set only by launch or openMainAsKnownClient. Tests that never launch leave it null, so the
     * lifecycle calls made on it (recreate, restart, destroy) belong only in tests that launched
     * first.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The activity from the last launch. recreate returns a new instance, so after a recreate this
     * field must be reassigned before any more view lookups.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        api = StandIn.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * A null intent starts MainActivity as a plain launch with no extras. setup takes it through
     * create, start and resume, so its first data loads begin before this method returns.
     */
    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /**
     * The home menu is the MenuFragment in fragment_placeholder. Call this only while the menu is
     * showing: any other fragment there makes the cast throw.
     */
    private View menu() {
        return ((MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder)).getView();
    }

    /**
     * Runs only the tasks already queued on the main looper. Results from AsyncTasks or HTTP calls
     * still running in the background need StandIn.idleUntil instead.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRestoresCacheAndShowsUnlockedMenu() throws Exception {
        knownClient();
        pref().edit().putString("Providers", get("Subscriptions/1/demo")).commit();
        launch(null);
        // The cached providers unlock the modules at once, before any refresh returns.
        assertEquals(2, AppController.providers.size());
        // Each of the six module overlays must be hidden once any provider is known.
        for (int id : new int[]{R.id.sporocilaOverlay, R.id.dogodekOverlay, R.id.pobudeOverlay,
                R.id.povezaveOverlay, R.id.ozavescenOverlay, R.id.sosedSoseduOverlay}) {
            assertEquals(View.GONE, menu().findViewById(id).getVisibility());
        }
        // Waiting for the refreshed notifications lets the start-up loading finish before the test
        // navigates.
        StandIn.idleUntil(() -> AppController.notifications != null && !AppController.notifications.isEmpty());

        // The home screen's ticket list, and back to the menu.
        menu().findViewById(R.id.myTicketsBtn).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof TicketListFragment);
        // Turning the device keeps the screen, and its rows open in the turned one.
        main = controller.recreate().get();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof TicketListFragment);
        // The recreated fragment loads its rows again, so row 0 is clicked only after the list has
        // been filled.
        StandIn.idleUntil(() -> ((ListView) main.findViewById(R.id.ticketListView)).getCount() > 0);
        ((ListView) main.findViewById(R.id.ticketListView)).performItemClick(null, 0, 0);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof TicketDetailsFragment);
        // The first back pops the details back to the ticket list; the second pops the list back
        // to the menu.
        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof MenuFragment);
        // A single fragment left shows that the recreate did not add a second copy of the menu or
        // the list.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void firstStartRegistersTheTokenAndLoadsData() throws Exception {
        launch(null);
        StandIn.idleUntil(() -> AppController.credentials != null && AppController.providers != null
                && AppController.notifications != null);
        // The credentials are written to preferences as JSON. Parsed back with Gson, they must
        // match the copy held in AppController.
        Credentials stored = new com.google.gson.Gson().fromJson(pref().getString("Credentials", ""), Credentials.class);
        assertEquals(AppController.credentials.clientID, stored.clientID);
        // The stand-in knows the new client by its hash; it has no subscriptions yet.
        assertEquals("[]", get("Subscriptions/" + stored.clientID + "/" + stored.hash));
        // A new client has no subscriptions, so the provider list is empty rather than null.
        assertEquals(0, AppController.providers.size());

        // Messages unlock with the credentials; the modules stay locked and say why.
        assertEquals(View.GONE, menu().findViewById(R.id.sporocilaOverlay).getVisibility());
        // Locked modules keep their overlay visible. Tapping it should show an alert that explains
        // the lock, not open the module.
        View locked = menu().findViewById(R.id.dogodekOverlay);
        assertEquals(View.VISIBLE, locked.getVisibility());
        locked.performClick();
        assertEquals(main.getString(R.string.notSubscribedToProvider),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void welcomeOpensOnceAndSendsTheChosenGroups() throws Exception {
        // A client subscribed to one provider (with two user groups) starts the app the first time.
        String[] reg = post("GetTokenFB/", "Token=t1&Udid=welcome-device").replaceAll("[\\[\\]\"]", "").split(",");
        get("Add/1/" + reg[0] + "/" + reg[1]);
        // GetTokenFB answers with a JSON array of clientID and hash. Removing brackets and quotes
        // and splitting on commas gives reg[0] as the id and reg[1] as the hash: a reply of
        // ["7","abc"] becomes 7,abc and then {"7","abc"}. Unlike knownClient, firstStart is left
        // unset here, so this start is not marked as a repeat start.
        pref().edit().putString("Credentials", "{\"clientID\":\"" + reg[0] + "\",\"hash\":\"" + reg[1] + "\"}").commit();
        launch(null);
        StandIn.idleUntil(() -> AppController.providers != null && !AppController.providers.isEmpty());
        // CheckUserGroupsTask puts a new subscriber in every group of the provider.
        String groups = "GetMyUserGroups?cid=" + reg[0] + "&sid=1";
        StandIn.idleUntil(() -> count(groups) == 2);
        // nextStarted skips intents without a component, such as permission prompts, so the
        // welcome is the first real activity MainActivity started.
        Intent welcome = nextStarted(main);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        ActivityController<WelcomeActivity> wc = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        WelcomeActivity w = wc.get();
        ViewPager pager = w.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Občina Zelena Dolina", ((TextView) w.findViewById(R.id.providerTitle)).getText().toString());
        // Leave out "Upokojenci".
        ListView groupList = w.findViewById(R.id.userGroupsListView);
        // Clicking the checkbox of row 1 clears it, which takes that group out of the client's
        // choice.
        groupList.getAdapter().getView(1, null, groupList).findViewById(R.id.usergroup_check).performClick();

        Button next = w.findViewById(R.id.nextBtn);
        next.performClick();
        idle();
        // Nearby providers: subscribe to the library.
        ListView nearby = w.findViewById(R.id.otherProvidersListView);
        // The nearby providers load in the background, so the list is read only after all three
        // rows are there.
        StandIn.idleUntil(() -> nearby.getAdapter() != null && nearby.getAdapter().getCount() == 3);
        int breg = -1;
        for (int i = 0; i < 3; i++) {
            if (((TextView) nearby.getAdapter().getView(i, null, nearby).findViewById(R.id.provider_item_title)).getText().toString().equals("Knjižnica Breg")) {
                breg = i;
            }
        }
        nearby.getAdapter().getView(breg, null, nearby).findViewById(R.id.provider_item_add_btn).performClick();
        StandIn.idleUntil(() -> subscribed(reg, "Knjižnica Breg"));

        // Two more next clicks move past the last of the three pages, and the welcome finishes
        // itself.
        next.performClick();
        idle();
        next.performClick();
        idle();
        assertTrue(w.isFinishing());
        wc.pause().stop().destroy();
        StandIn.idleUntil(() -> count(groups) == 1);
        assertTrue(get(groups).contains("Krajani"));

        // The welcome is shown only once.
        controller.pause().stop().restart().start().resume();
        // Two providers after the restart: provider 1 and the library subscribed during the
        // welcome.
        StandIn.idleUntil(() -> AppController.providers.size() == 2);
        idle();
        Intent again = nextStarted(main);
        // Either nothing was started or something other than the welcome, which proves the
        // first-start flag was cleared.
        assertTrue(again == null || !again.getComponent().getClassName().equals(WelcomeActivity.class.getName()));
        // Back from the welcome, the modules are unlocked.
        assertEquals(View.GONE, menu().findViewById(R.id.dogodekOverlay).getVisibility());
    }

    private static int count(String groupsPath) {
        return get(groupsPath).split("GroupName").length - 1;
    }

    /**
     * A plain substring check on the client's subscription JSON, looking for the provider's title.
     */
    private static boolean subscribed(String[] reg, String title) {
        return get("Subscriptions/" + reg[0] + "/" + reg[1]).contains(title);
    }

    @Test
    public void pushRegistersTokenPostsNotificationAndItsTapOpensTheMessage() {
        // The messaging service runs on its own here, with no activity started.
        FCMNotificationIntentService service = Robolectric.buildService(FCMNotificationIntentService.class).create().get();
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", pref().getString("FCMToken", ""));
        StandIn.idleUntil(() -> pref().getString("Credentials", "").contains("clientID"));

        // Client 1's credentials replace the ones just registered before any message arrives.
        knownClient();
        Map<String, String> data = new HashMap<>();
        data.put("message", "Glavna cesta bo zaprta.");
        data.put("notid", "101");
        data.put("title", "Zapora ceste");
        service.onMessageReceived(new RemoteMessage(data));
        data.put("message", "Prispele so nove knjige.");
        data.put("notid", "102");
        data.put("title", "Nove knjige");
        service.onMessageReceived(new RemoteMessage(data));
        // One entry a message.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).size());
        // The notid of each payload becomes the id of the posted notification, so message 101 can
        // be looked up by that number.
        Notification posted = shadowOf(nm).getNotification(101);
        assertNotNull(posted);
        assertEquals("Zapora ceste", shadowOf(posted).getContentTitle().toString());
        // With push sound off, the message goes to a channel without sound.
        pref().edit().putBoolean("pushSound", false).commit();
        // The same payload map is reused with only the id changed, so notification 103 differs
        // from 102 only in the pushSound setting.
        data.put("notid", "103");
        service.onMessageReceived(new RemoteMessage(data));
        // The notification's channel is looked up by its channel id: with sound off, that channel
        // has no sound. The older notification's channel still has sound, so the two must use
        // different channels.
        assertNull(nm.getNotificationChannel(shadowOf(nm).getNotification(103).getChannelId()).getSound());
        assertNotNull(nm.getNotificationChannel(posted.getChannelId()).getSound());

        // Tapping the older one opens MainActivity with its notId, which opens that notification.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The tap's intent carries the id as the string extra "notId". MainActivity hands it on to
        // NotificationDetailsFragment as the int argument "param1".
        assertEquals("101", tap.getStringExtra("notId"));
        launch(tap);
        StandIn.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof NotificationDetailsFragment);
        assertEquals(101, ((NotificationDetailsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_placeholder)).getArguments().getInt("param1"));
    }

    @Test
    public void failedRefreshKeepsStoredItemsAndEveryProvidersCategoriesLoad() {
        controller = StandIn.openMainAsKnownClient().pause().resume();
        StandIn.idleUntil(() -> AppController.kategorije != null && AppController.infoHubData.Pobude != null);
        // Provider 1's first category has no unit; provider 3's categories still load.
        assertTrue(new com.google.gson.Gson().toJson(AppController.kategorije).contains("Izmenjava"));
        int pobude = AppController.infoHubData.Pobude.size();
        assertTrue(pobude > 0);

        // The server is gone on the next refresh: what is stored stays.
        api.stop();
        // The server is already stopped, so every request of this refresh fails.
        controller.pause().stop().restart().start().resume();
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor. No active threads means the
        // failed requests have all returned, and the idle that follows runs their callbacks on the
        // main thread.
        StandIn.idleUntil(() -> ((java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
        assertEquals(pobude, AppController.infoHubData.Pobude.size());
    }

    @Test
    public void handOverKeepsAppRunningAndDestroyedHomeStopsListening() {
        knownClient();
        launch(null);
        // The next screen resumes before home stops: the app still runs.
        controller.pause();
        // The settings screen resumes between home's pause and its stop, the same order a real
        // move to another screen takes.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.stop();
        assertTrue(AppController.isAppRunning);

        // A destroyed home no longer opens the welcome pager.
        controller.destroy();
        // With firstStart set to true, a listening home would react to the broadcast by opening
        // the welcome.
        pref().edit().putBoolean("firstStart", true).commit();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("providers-request-event"));
        idle();
        // Nothing is started, so the destroyed activity no longer receives the providers request.
        assertNull(nextStarted(main));
    }

    @Test
    public void badgeCountsUnreadVisibleNotificationsOfKnownTypes() {
        AppController.notifications = new java.util.ArrayList<>();
        // Each row is {type, isRead, visible}. Six rows are unread and visible with types 0, 1, 2,
        // 4, 6 and 7, then one read type 1 and one hidden type 1.
        int[][] rows = {{0, 0, 1}, {1, 0, 1}, {2, 0, 1}, {4, 0, 1}, {6, 0, 1}, {7, 0, 1}, {1, 1, 1}, {1, 0, 0}};
        for (int[] r : rows) {
            si.branevia.infohub.Models.Notification n = new si.branevia.infohub.Models.Notification();
            n.TypeOfNotification = r[0];
            n.isRead = r[1] == 1;
            n.Visible = r[2] == 1;
            AppController.notifications.add(n);
        }
        FCMNotificationIntentService service = Robolectric.buildService(FCMNotificationIntentService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("notid", "5");
        // A payload carrying only an id still goes through onMessageReceived, and the badge count
        // is then read from the notifications prepared above.
        service.onMessageReceived(new RemoteMessage(data));
        // Types 0, 1, 2, 4 and 6 unread and visible; type 7, read and hidden ones are not counted.
        assertEquals(5, AppController.badgeCount);
    }

    @Test
    public void locationIsSentOnStop() throws Exception {
        knownClient();
        // The coarse permission and a last known network fix let MainActivity read a location at
        // start without waiting for an update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(46.06);
        here.setLongitude(14.52);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        launch(null);
        idle();
        assertEquals(46.06, main.lat, 1e-9);
        controller.pause().stop();
        // Nearby providers are now ordered from the sent location: the sports club is closest.
        StandIn.idleUntil(() -> get("NearBySegments/1").startsWith("[{\"ID\":2"));
    }

    @Test
    public void ticketEntryChecksActivation() throws Exception {
        knownClient();
        launch(null);
        StandIn.idleUntil(() -> AppController.providers != null && !AppController.providers.isEmpty());
        // Client 1 is a known client, so starting the app opens no other screen.
        assertNull(nextStarted(main));
        // No data sent to the first provider yet: the initiatives form opens instead.
        menu().findViewById(R.id.ticketBtn).performClick();
        // The one-element array lets the lambda keep the intent it found for the assertions after
        // the wait.
        Intent[] first = new Intent[1];
        StandIn.idleUntil(() -> (first[0] = nextStarted(main)) != null);
        assertEquals(PobudeActivity.class.getName(), first[0].getComponent().getClassName());
        assertEquals("1", first[0].getStringExtra("UserInfo"));

        int sid = AppController.providers.get(0).ID;
        post("SendClientInformationPost/", "cID=1&sID=" + sid + "&Hash=demo&Name=Ana&Surname=Novak&Phone=040111222");
        menu().findViewById(R.id.ticketBtn).performClick();
        Intent[] second = new Intent[1];
        StandIn.idleUntil(() -> (second[0] = nextStarted(main)) != null);
        assertEquals(TicketActivity.class.getName(), second[0].getComponent().getClassName());
        // This time the ticket screen opens, and its UserInfo extra carries the name that was just
        // sent.
        assertTrue(second[0].getStringExtra("UserInfo").contains("Ana Novak"));
        assertNull(nextStarted(main));
    }
}
