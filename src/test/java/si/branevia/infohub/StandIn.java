package si.branevia.infohub;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.Helpers.Const;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the API stand-in on a free port with every API host of the app pointed at it. */
public final class StandIn {

    private StandIn() {
    }

    /** The UseLoyalty QR host gets "scan-portal" in its path, which DecoderActivity looks for. */
    public static InfoHubApiStandIn start() {
        InfoHubApiStandIn server = InfoHubApiStandIn.start(0, "stubs/src/apistandin/seed.json");
        Const.api = server.url() + "api/client/";
        Const.hostApi = server.url() + "scan-portal/api/client/";
        Const.messageApi = server.url() + "api/client/";
        Const.pictureUpload = server.url() + "1/upload";
        return server;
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
