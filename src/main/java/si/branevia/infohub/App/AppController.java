/*
 * Holds app-wide state as static fields that screens, tasks and the push service read and write
 * directly, such as credentials, loaded lists, read-item ids and badge counts. The single instance
 * is saved in onCreate and reached through getInstance. It lazily builds one shared Volley request
 * queue and an image loader on top of that queue. It also tracks the activity passed to
 * setCurrentActivity, which the push service checks before refreshing notifications, and offers a
 * blocking upload that turns a Base64 picture into a hosted image URL.
 */
package si.branevia.infohub.App;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import si.branevia.infohub.Helpers.LruBitmapCache;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.InfoHubData;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Message;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Povezave;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Ticket;

public class AppController extends MultiDexApplication {

    public static Credentials credentials;
    public static Bundle profileBundle = new Bundle();
    public static List<Pobuda> pobude;
    public static List<Provider> aktiviraniProviderji = new ArrayList<Provider>();
    public static List<Integer> readNotification = new ArrayList<Integer>();
    public static List<Integer> readDogodekP = new ArrayList<Integer>();
    public static List<Integer> readPobudaP = new ArrayList<Integer>();
    public static List<Integer> readOzavescenP = new ArrayList<Integer>();
    public static List<Integer> readSosedP = new ArrayList<Integer>();
    public static List<Kategorija> kategorije = new ArrayList<Kategorija>();
    public static List<Notification> notifications = null;
    public static List<Povezave> povezave = null;
    public static List<Kategorija> kategorijePobud = null;
    public static List<Kategorija> kategorijeOzavescen = null;
    public static List<Kategorija> kategorijeDogodki = null;
    public static List<Kategorija> kategorijeSosedSosedu = null;
    public static InfoHubData infoHubData = null;
    public static List<Ticket> tickets = null;
    public static int badgeCountPob = 0;
    public static int badgeCountDog = 0;
    public static int badgeCountOza = 0;
    public static int badgeCountSos = 0;
    public static int badgeCount = 0;
    public static int UnreadMessageCount = 0;
    public static List<Message> messages = null;
    public static List<Provider> providers = null;
    public static List<Provider> allProviders = null;
    public static TextView messagesTextView = null;
    /**
     * Read by the push service: when true, an incoming push also tries to reload notifications.
     */
    public static Boolean isAppRunning = false;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static AppController mInstance;

    /**
     * Null until an activity registers itself; the push service skips its reload while this is
     * null.
     */
    private Activity mCurrentActivity = null;
    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity activity) {
        this.mCurrentActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns null if called before the system has run onCreate.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built on the application context so the queue does not keep any activity alive.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called first so that mRequestQueue exists before the loader is built on it; reading the
        // field alone could pass null.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * Posts the picture as a URL-encoded form and reads data.image.url from a 200 reply. Any other
     * status, an IO error, or a reply without those keys gives an empty string. The request runs
     * on the calling thread and waits for the reply, so it must not be called on the main thread,
     * where Android rejects network calls.
     */
    public static String GetPictureUrl(String pictureAsBase64) {
        try {
            String imageUrl = "";

            HttpPost httppost = new HttpPost(si.branevia.infohub.Helpers.Const.pictureUpload);

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("key", "YOUR_IMGBB_API_KEY"));
            nameValuePairs.add(new BasicNameValuePair("expiration", "2000000"));
            nameValuePairs.add(new BasicNameValuePair("image",pictureAsBase64));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Execute HTTP Post Request
            HttpResponse response = new DefaultHttpClient().execute(httppost);

            // For example, a 404 reply skips parsing and returns the empty imageUrl set above.
            int codeResponse = response.getStatusLine().getStatusCode();

            if (codeResponse == 200) {

                String stringResponse = EntityUtils.toString(response.getEntity());

                JSONObject jObj = new JSONObject(stringResponse);

                JSONObject data = jObj.getJSONObject("data");
                JSONObject image = data.getJSONObject("image");
                imageUrl = image.getString("url");
            }
            return imageUrl;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
