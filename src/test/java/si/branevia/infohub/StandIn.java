package si.branevia.infohub;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.function.BooleanSupplier;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the API stand-in on a free port with every API host of the app pointed at it. */
public final class StandIn {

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
}
