package si.branevia.infohub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the API stand-in on a free port with every API host of the app pointed at it,
 * and the steps the tests share (the seed's client 1, requests to the stand-in, started
 * activities, dialogs, pictures and the host's geocoder).
 */
public final class StandIn {

    /** Client 1 of the stand-in's seed, subscribed to providers 1 and 3. */
    static final String CLIENT_1 = "{\"clientID\":\"1\",\"hash\":\"demo\"}";

    private StandIn() {
    }

    /**
     * Starts it for a fresh app (see resetApp). The UseLoyalty QR host gets "scan-portal" in its
     * path, which DecoderActivity looks for.
     */
    public static InfoHubApiStandIn start() {
        resetApp();
        InfoHubApiStandIn server = InfoHubApiStandIn.start(0, "stubs/src/apistandin/seed.json");
        Const.api = server.url() + "api/client/";
        Const.hostApi = server.url() + "scan-portal/api/client/";
        Const.messageApi = server.url() + "api/client/";
        Const.pictureUpload = server.url() + "1/upload";
        return server;
    }

    /**
     * Drops the process-wide state an earlier test left: AppController's statics and the
     * LocalBroadcastManager that still holds the receivers of that test's screens.
     */
    public static void resetApp() {
        AppController.credentials = null;
        AppController.notifications = null;
        AppController.providers = null;
        AppController.allProviders = null;
        AppController.infoHubData = null;
        AppController.tickets = null;
        AppController.messages = null;
        AppController.UnreadMessageCount = 0;
        AppController.badgeCount = 0;
        AppController.aktiviraniProviderji = new java.util.ArrayList<>();
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until cond holds; AssertionError after about 20 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 20 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pulls the list down, as a finger would, starting its refresh. */
    static void pull(SwipeRefreshLayout srl) {
        srl.setRefreshing(true);
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    /** Client 1 registered on an earlier start. */
    static void knownClient() {
        pref().edit().putString("Credentials", CLIENT_1).putBoolean("firstStart", false).commit();
    }

    /** Client 1 starts the app again at MainActivity, which loads the subscribed providers. */
    static ActivityController<MainActivity> openMainAsKnownClient() {
        knownClient();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> AppController.providers != null && !AppController.providers.isEmpty());
        return controller;
    }

    /** Taps the home menu button and starts the activity MainActivity asked for. */
    static <T extends Activity> T openFromMenu(MainActivity main, int button, Class<T> module) {
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(module.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(module, i).setup().get();
    }

    /** What the stand-in serves for a GET under api/client/. */
    static String get(String path) {
        return post(path, null);
    }

    /** What the stand-in answers to the form posted under api/client/ (a GET without a form). */
    static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Const.api + path).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity from started itself (permission prompts are skipped), or null. */
    static Intent nextStarted(Activity from) {
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    /** Starts the activity from started next, which must be of class cls. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = nextStarted(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** A started activity of the given class (the others started are dropped), or null. */
    static Intent started(Activity from, Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found = i;
        return found;
    }

    /** Waits until from has started an activity of the given class and starts it. */
    static <T extends Activity> T awaitStarted(Activity from, Class<T> cls) {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = started(from, cls)) != null);
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Waits until from has opened a view intent (as a map link); the others started are dropped. */
    static Intent awaitView(Activity from) {
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(found[0].getAction()));
        return found[0];
    }

    /** The message of the latest dialog, "" when there is none. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static void press(Dialog d, int which) {
        if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A picture the device's gallery or camera app wrote at uri. */
    static Uri picture(Activity a, Uri uri) {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** The device's gallery hands a picture back to the form's pick request. */
    static void pickFromGallery(Activity form, int button) {
        form.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // "Galerija"
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(picture(form, Uri.parse("content://media/external/images/media/7"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's geocoder (the Places stand-in asks it for a typed name too): Glavni trg 1 of
     * provider 1's town, the riverside places of the event and initiative forms, and any other
     * address a little to the north-east.
     */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address a = new Address(Locale.getDefault());
            boolean office = name.startsWith("Glavni trg 1"), river = name.equals("Nabrežje") || name.equals("Cesta v Log");
            a.setLatitude(office ? 46.05 : river ? 46.0569 : 46.06);
            a.setLongitude(office ? 14.51 : river ? 14.5058 : 14.52);
            return Collections.singletonList(a);
        }
    }
}
