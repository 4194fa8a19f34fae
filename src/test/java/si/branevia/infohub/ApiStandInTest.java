package si.branevia.infohub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import com.google.gson.Gson;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apistandin.InfoHubApiStandIn;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Tasks.AddProviderTask;
import si.branevia.infohub.Tasks.GetInfoHubDataTask;
import si.branevia.infohub.Tasks.TokenTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** An event posted as DogodekActivity posts it comes back on GetInfoHubDataTask's next read. */
@RunWith(RobolectricTestRunner.class)
public class ApiStandInTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    @Test
    public void postedEventComesBackOnTheNextRead() throws Exception {
        InfoHubApiStandIn api = StandIn.start();
        try {
            Activity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            SharedPreferences prefs = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
            new TokenTask(ctx, "fcm-token", "api-test-device").execute();
            StandIn.idleUntil(() -> prefs.contains("Credentials"));
            Credentials me = new Gson().fromJson(prefs.getString("Credentials", ""), Credentials.class);
            AppController.credentials = me;
            AppController.providers = null;
            AppController.infoHubData = null;
            new AddProviderTask(ctx, me, 1).execute();
            StandIn.idleUntil(() -> AppController.providers != null && !AppController.providers.isEmpty());
            read(ctx, me);
            assertNull(find("Kresna noč"));

            String picture = AppController.GetPictureUrl(PNG);
            List<BasicNameValuePair> form = new ArrayList<>();
            String[][] fields = {{"cID", me.clientID}, {"sID", "1"}, {"Hash", me.hash}, {"Title", "Kresna noč"},
                    {"Content", "Kres ob reki."}, {"Email", "a@b.si"}, {"Phone", "040111222"}, {"Name", "Ana"},
                    {"DogodekCategory", "44"}, {"CategoryID", "44"}, {"ImageBytes", ""},
                    {"EventStart", "23.06.2025 20:00:00"}, {"EventEnd", "24.06.2025 01:00:00"}, {"ImageBytes2", ""},
                    {"Address", "Nabrežje"}, {"Latitude", "46,05"}, {"Longitude", "14,5"},
                    {"ImageUrl1", picture}, {"ImageUrl2", ""}};
            for (String[] f : fields) form.add(new BasicNameValuePair(f[0], f[1]));
            HttpPost post = new HttpPost(Const.api + "SendDogodekPost/");
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            String id = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());

            read(ctx, me);
            Dogodek mine = find("Kresna noč");
            assertNotNull(mine);
            assertEquals(id, mine.ID);
            assertEquals(me.clientID, mine.ClientID);
            assertEquals("23.06.2025 20:00:00", mine.Starts);
            assertEquals("24.06.2025 01:00:00", mine.Expires);
            assertEquals("Kultura", mine.CategoryString);
            assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Base64.decode(mine.ImageBytes, Base64.DEFAULT));
        } finally {
            api.stop();
        }
    }

    private static void read(Activity ctx, Credentials me) {
        GetInfoHubDataTask task = new GetInfoHubDataTask(ctx, me, false, 0);
        task.execute();
        StandIn.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static Dogodek find(String title) {
        for (Dogodek d : AppController.infoHubData.Dogodki) if (title.equals(d.Title)) return d;
        return null;
    }
}
