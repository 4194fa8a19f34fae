/*
 * Starts the app as a launcher would and checks that it reaches the home menu and registers. It
 * finds the launcher activity through the package manager instead of naming it, builds it with
 * Robolectric, and confirms that MenuFragment fills fragment_placeholder. It then waits until
 * AppController holds credentials and providers, draws the window's decor view into a bitmap, and
 * writes it as a PNG under target. The API server from StandIn.start is stopped in the finally
 * block, even when an assertion fails.
 */
package si.branevia.infohub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.MenuFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** README's start command: the manifest's launcher activity against the API stand-in, saved as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensTheHomeMenuAndRegisters() throws Exception {
        InfoHubApiStandIn api = StandIn.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            assertTrue(app instanceof AppController);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws if the manifest's launcher is not a FragmentActivity, which the
            // support fragment lookup below requires.
            Class<? extends FragmentActivity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(FragmentActivity.class);
            FragmentActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            assertTrue(shown instanceof MenuFragment);
            // Both static fields fill asynchronously. The println below dereferences both, so it
            // has to come after this wait.
            StandIn.idleUntil(() -> AppController.credentials != null && AppController.providers != null);
            System.out.println("Screen: " + launcher.getSimpleName() + " showing " + shown.getClass().getSimpleName()
                    + "; client " + AppController.credentials.clientID + " registered at " + api.url()
                    + " with " + AppController.providers.size() + " subscriptions");
            View root = activity.getWindow().getDecorView();
            // setup has laid out the decor view by now. createBitmap throws on a zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "start.png");
            // mkdirs creates target when it is missing. Its result is ignored, and a failure would
            // show up when the stream is opened.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
            assertNotNull(AppController.credentials);
        } finally {
            api.stop();
        }
    }
}
