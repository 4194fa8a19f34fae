/*
 * Loads the info hub content from the server on a background thread and merges it into the
 * app-wide AppController.infoHubData. onPreExecute shows a progress dialog. doInBackground builds
 * a fresh InfoHubData and fills it one content kind at a time, each kind sending one GET per entry
 * of AppController.providers. onPostExecute either merges the new lists into the stored ones by ID
 * or, when nothing mergeable is stored, takes the whole object and saves it as JSON in the
 * "SharedPref" preferences. It then sends local broadcasts so listeners can refresh.
 */
package si.branevia.infohub.Tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.InfoHubData;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Povezave;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;

/**
 * Each instance runs once as an AsyncTask, and the typed result reaches onPostExecute as
 * infoHubData.
 */
public class GetInfoHubDataTask extends AsyncTask<String, String, InfoHubData> {

    /**
     * Built lazily in onPreExecute on the UI thread and cancelled at the end of doInBackground,
     * before the result is delivered.
     */
    private ProgressDialog progress;
    private Credentials credentials;
    private Context ctx;
    /**
     * Working result shared by every fetch method. Those methods write into it directly, so
     * doInBackground must assign it before any of them runs.
     */
    private InfoHubData InfoHubData;
    /**
     * When true, onPostExecute also sends the "open-notification-event" broadcast after the usual
     * one.
     */
    private Boolean openPush;
    private long SegmentID;

    /**
     * Only stores the arguments. No request starts until the task is executed.
     */
    public GetInfoHubDataTask(Context context, Credentials credentials, Boolean openFromPush, long segmentid) {

        this.credentials = credentials;
        this.ctx = context;
        this.openPush = openFromPush;
        this.SegmentID = segmentid;
    }


    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        if (progress == null) {
            progress = MyProgress.createProgressDialog(ctx);
        }

        // Shown before any network work begins, so the user sees the dialog for the whole fetch
        // sequence.
        progress.show();

    }

    /**
     * Sends one GET per provider and appends the results in provider order. Non-200 responses add
     * nothing. An exception on any provider ends the loop and leaves the list null, so the stored
     * items of that kind are kept as they are.
     */
    public void pridobiPobude(){
        /** Pridobi pobude glede na segmente iz K**/
        try {
            // Replaces the list doInBackground created, so this method starts from empty even when
            // called on its own.
            InfoHubData.Pobude = new ArrayList<>();
            // Requests run one after another, so with three providers this makes three GETs. Each
            // one is bounded by the timeouts set below.
            for (Provider p : AppController.providers) {
                // For a provider whose ID is 7, the request goes to Const.api followed by
                // GetPobudaBySegment/7.
                String urlGet = Const.api + "GetPobudaBySegment/" + p.ID;
                HttpGet get = new HttpGet(urlGet);
                BasicHttpParams p_http = new BasicHttpParams();
                int timeoutSocket = Const.SOCK_TIMEOUT;
                int timeoutConnection = Const.CONN_TIMEOUT;
                // Both values come from Const and are read as milliseconds by
                // HttpConnectionParams. One bounds connecting and the other bounds waiting for
                // data.
                HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
                HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
                // A new client with its own parameters is built for every request. Nothing is
                // reused between providers.
                DefaultHttpClient client = new DefaultHttpClient(p_http);
                // Blocks the worker thread until a response arrives. A timeout or network error
                // throws here and jumps straight to the catch.
                HttpResponse responseGet = client.execute(get);
                // Any status other than 200 skips this provider without a trace, and the loop
                // moves on to the next one.
                if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    //uspesno !
                    String jsonContact = EntityUtils.toString(responseGet.getEntity());
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type, so Gson builds Pobuda objects
                    // rather than untyped maps.
                    Type listContactsType = new TypeToken<List<Pobuda>>() {}.getType();
                    List<Pobuda> pobude = gson.fromJson(jsonContact, listContactsType);
                    // Gson returns null for an empty body, so this check keeps addAll from
                    // receiving null.
                    if (pobude != null)
                        InfoHubData.Pobude.addAll(pobude);
                }
            }
        }
        catch (Exception e)
        {
            InfoHubData.Pobude = null;
        }
    }

    /**
     * Same per-provider pattern as pridobiPobude, but for the Sosed list, via
     * GetSosedSoseduBySegment. Results are appended in provider order, and any exception leaves
     * Sosed null so onPostExecute keeps the stored items of that kind.
     */
    public void pridobiSosedSosedu(){
        try {
            InfoHubData.Sosed = new ArrayList<>();
            for (Provider p : AppController.providers) {
                String urlGet = Const.api + "GetSosedSoseduBySegment/" + p.ID;
                HttpGet get = new HttpGet(urlGet);
                BasicHttpParams p_http = new BasicHttpParams();
                int timeoutSocket = Const.SOCK_TIMEOUT;
                int timeoutConnection = Const.CONN_TIMEOUT;
                HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
                HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
                DefaultHttpClient client = new DefaultHttpClient(p_http);
                HttpResponse responseGet = client.execute(get);
                if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    //uspesno !
                    String jsonContact = EntityUtils.toString(responseGet.getEntity());
                    Gson gson = new Gson();
                    Type listContactsType = new TypeToken<List<Sosed>>() {
                    }.getType();
                    List<Sosed> soseds = gson.fromJson(jsonContact, listContactsType);
                    if (soseds != null)
                        InfoHubData.Sosed.addAll(soseds);
                }
            }
        } catch (Exception e) {
            InfoHubData.Sosed = null;
        }
    }

    /**
     * Fetches categories for every provider and sorts them into four lists by Enota. A category
     * with a null Enota is skipped. A failed request ends the whole loop; the lists then keep what
     * was sorted so far and AppController.kategorije is not set.
     */
    public void pridobiKategorije(){
        /** Pridobi kategorije po segmentu **/
        try
        {
            // All four lists are recreated before the loop, so categories from an earlier call do
            // not accumulate.
            InfoHubData.kategorijePobud = new ArrayList<>();
            InfoHubData.kategorijeOzavescen = new ArrayList<>();
            InfoHubData.kategorijeDogodki = new ArrayList<>();
            InfoHubData.kategorijeSosedSosedu = new ArrayList<>();
            for(Provider p : AppController.providers) {
                String urlGet;
                // Main-sender segments are queried by segment, and the others by sub-segment, both
                // with the provider's ID. For ID 12 with IsMainSender false, the path ends in
                // GetCategoryByPodsegment/12.
                if(p.Segment.IsMainSender)
                {
                    urlGet = Const.api + "GetCategoryBySegment/" + p.ID;
                }
                else
                {
                    urlGet = Const.api + "GetCategoryByPodsegment/" + p.ID;
                }

                HttpGet get = new HttpGet(urlGet);
                BasicHttpParams p_http = new BasicHttpParams();
                int timeoutSocket = Const.SOCK_TIMEOUT;
                int timeoutConnection = Const.CONN_TIMEOUT;
                HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
                HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
                DefaultHttpClient client = new DefaultHttpClient(p_http);
                HttpResponse responseGet = client.execute(get);

                if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    //uspesno !
                    String jsonKategorija = EntityUtils.toString(responseGet.getEntity());
                    Gson gson = new Gson();
                    Type listContactsType = new TypeToken<List<Kategorija>>() {
                    }.getType();
                    List<Kategorija> kategorijas = gson.fromJson(jsonKategorija, listContactsType);
                    if(kategorijas != null)
                    {
                        // A category whose Enota is anything other than "1" to "4" matches no case
                        // and is dropped without notice.
                        for(Kategorija kategorija : kategorijas)
                        {
                            //Razvrsti kategorije glede na enoto
                            if (kategorija.Enota != null)
                            switch (kategorija.Enota)
                            {
                                case "1":
                                    InfoHubData.kategorijePobud.add(kategorija);
                                    break;
                                case "2":
                                    InfoHubData.kategorijeOzavescen.add(kategorija);
                                    break;
                                case "3":
                                    InfoHubData.kategorijeDogodki.add(kategorija);
                                    break;
                                case "4":
                                    InfoHubData.kategorijeSosedSosedu.add(kategorija);
                                    break;
                            }
                        }
                    }
                }
            }

            // Only the Enota "4" list is published, and it is the same list object held in the
            // result. A change made through either reference shows in both.
            AppController.kategorije = InfoHubData.kategorijeSosedSosedu;
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Same per-provider loop for Dogodki, via GetDogodekBySegment. Items are appended in provider
     * order, and a failure on any provider sets Dogodki to null.
     */
    public void pridobiDogodke(){
        /** Pridobi dogodke iz K**/
        try {
            InfoHubData.Dogodki = new ArrayList<>();
            for (Provider p : AppController.providers) {
                String urlGet = Const.api + "GetDogodekBySegment/" + p.ID;
                HttpGet get = new HttpGet(urlGet);
                BasicHttpParams p_http = new BasicHttpParams();
                int timeoutSocket = Const.SOCK_TIMEOUT;
                int timeoutConnection = Const.CONN_TIMEOUT;
                HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
                HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
                DefaultHttpClient client = new DefaultHttpClient(p_http);
                HttpResponse responseGet = client.execute(get);
                if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    //uspesno !
                    String jsonContact = EntityUtils.toString(responseGet.getEntity());
                    Gson gson = new Gson();
                    Type listContactsType = new TypeToken<List<Dogodek>>() {}.getType();
                    List<Dogodek> dogodki = gson.fromJson(jsonContact, listContactsType);
                    if (dogodki != null)
                        InfoHubData.Dogodki.addAll(dogodki);
                }
            }
        } catch (Exception e) {
            InfoHubData.Dogodki = null;
        }
    }

    /**
     * Same per-provider loop for OzavescenObcanList, via GetOzavescenObcanBySegment. Non-200
     * replies add nothing, and an exception sets the list to null.
     */
    public void pridobiOzavescenObcan(){
        try {
            InfoHubData.OzavescenObcanList = new ArrayList<>();
            for(Provider p : AppController.providers) {
                String urlGet = Const.api + "GetOzavescenObcanBySegment/" + p.ID;
                HttpGet get = new HttpGet(urlGet);
                BasicHttpParams p_http = new BasicHttpParams();
                int timeoutSocket = Const.SOCK_TIMEOUT;
                int timeoutConnection = Const.CONN_TIMEOUT;
                HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
                HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
                DefaultHttpClient client = new DefaultHttpClient(p_http);
                HttpResponse responseGet = client.execute(get);
                if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    //uspesno !
                    String jsonContact = EntityUtils.toString(responseGet.getEntity());
                    Gson gson = new Gson();
                    Type listContactsType = new TypeToken<List<Ozavescen>>() {}.getType();
                    List<Ozavescen> ozavescens = gson.fromJson(jsonContact, listContactsType);
                    if (ozavescens != null)
                        InfoHubData.OzavescenObcanList.addAll(ozavescens);
                }
            }
        } catch (Exception e) {
            InfoHubData.OzavescenObcanList = null;
        }
    }

    /**
     * Unlike the other list fetches, a failure here does not null the list. Povezave keeps
     * whatever was appended before the exception, and the copy into the stored data is skipped.
     */
    public void pridobiPovezave(){
        /** Pridobimo povezave iz K**/
        try {
            InfoHubData.Povezave = new ArrayList<>();
            for (Provider p : AppController.providers){
                String urlGet = Const.api + "GetPovezavaBySegment/" + p.ID;
                HttpGet get = new HttpGet(urlGet);
                BasicHttpParams p_http = new BasicHttpParams();
                int timeoutSocket = Const.SOCK_TIMEOUT;
                int timeoutConnection = Const.CONN_TIMEOUT;
                HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
                HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
                DefaultHttpClient client = new DefaultHttpClient(p_http);
                HttpResponse responseGet = client.execute(get);
                if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
                {
                    String jsonPovezave = EntityUtils.toString(responseGet.getEntity());
                    Gson gson = new Gson();
                    Type listPovezaveType = new TypeToken<List<Povezave>>() {
                    }.getType();
                    List<Povezave> povezave = gson.fromJson(jsonPovezave, listPovezaveType);
                    if (povezave != null)
                        InfoHubData.Povezave.addAll(povezave);
                }
            }
            // Writes straight into the stored data. When AppController.infoHubData is still null
            // on a first load, this throws into the empty catch and only the result object holds
            // the links.
            AppController.infoHubData.Povezave = InfoHubData.Povezave;
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Runs the fetches in a fixed order on the worker thread and returns the filled object to
     * onPostExecute.
     */
    @Override
    protected InfoHubData doInBackground(String... params) {

        // Every list starts non-null; Pobude, Sosed, Dogodki and OzavescenObcanList become null
        // when one of their requests fails. The returned object is never null.
        InfoHubData = new InfoHubData();
        InfoHubData.Pobude = new ArrayList<>();
        InfoHubData.Sosed = new ArrayList<>();
        InfoHubData.Dogodki = new ArrayList<>();
        InfoHubData.Povezave = new ArrayList<>();
        InfoHubData.OzavescenObcanList = new ArrayList<>();
        InfoHubData.kategorijeDogodki = new ArrayList<>();
        InfoHubData.kategorijeOzavescen = new ArrayList<>();
        InfoHubData.kategorijePobud = new ArrayList<>();
        InfoHubData.kategorijeSosedSosedu = new ArrayList<>();

        // Each fetch catches its own exceptions, so one kind failing does not stop the later kinds
        // from being requested.
        pridobiPobude();
        pridobiSosedSosedu();
        pridobiDogodke();
        pridobiOzavescenObcan();
        pridobiPovezave();
        pridobiKategorije();
        // Published here as well, so AppController.povezave is set even when the copy inside
        // pridobiPovezave was skipped.
        AppController.povezave = InfoHubData.Povezave;
        // The dialog is closed before the return value reaches onPostExecute.
        progress.cancel();
        return InfoHubData;

    }

    /**
     * Runs on the UI thread and decides between merging into the stored data and replacing it.
     */
    @Override
    protected void onPostExecute(InfoHubData infoHubData) {
        if(infoHubData != null){

            // The merge path needs stored data with at least one of the four mergeable lists
            // non-null. For example, a stored Pobude list with items is enough, even if the other
            // three are null.
            if(AppController.infoHubData != null && (AppController.infoHubData.Pobude != null || AppController.infoHubData.Dogodki != null || AppController.infoHubData.Sosed != null || AppController.infoHubData.OzavescenObcanList != null))
            {
                // A list is null when its request failed, and the stored items of that kind stay. An
                // empty list makes the merge below remove every stored item of that kind.
                if(infoHubData.Pobude != null)
                    UpdatePobude(infoHubData.Pobude);
                if(infoHubData.Dogodki != null)
                    UpdateDogodki(infoHubData.Dogodki);
                if(infoHubData.Sosed != null)
                    UpdateSosed(infoHubData.Sosed);
                if(infoHubData.OzavescenObcanList != null)
                    UpdateOzavescen(infoHubData.OzavescenObcanList);

                // Category lists are not merged. They replace the stored ones outright, even when
                // a failed request left them only partly filled.
                AppController.infoHubData.kategorijeOzavescen = infoHubData.kategorijeOzavescen;
                AppController.infoHubData.kategorijeSosedSosedu = infoHubData.kategorijeSosedSosedu;
                AppController.infoHubData.kategorijeDogodki = infoHubData.kategorijeDogodki;
                AppController.infoHubData.kategorijePobud = infoHubData.kategorijePobud;
            }
            else
            {
                // First load, or nothing mergeable stored: the new object becomes the app data and
                // is saved whole under "InfoHubData". The merge path saves each kind under its own
                // key instead.
                AppController.infoHubData = infoHubData;

                SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("InfoHubData", new Gson().toJson(AppController.infoHubData));
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
        }
        else
        {
            //Napaka ampak inicializiraj infohubdata
            infoHubData = new InfoHubData();
            if(AppController.infoHubData == null)
                AppController.infoHubData = new InfoHubData();
        }


        // Sent on every path, after the app data is in place, so receivers read the updated lists.
        Intent intent = new Intent("notifications-event");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        if(openPush){
            Intent intent2 = new Intent("open-notification-event");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent2);
        }

        super.onPostExecute(infoHubData);
    }

    /**
     * Merges fresh Pobude into the stored list by ID in three passes. Stored items with a matching
     * ID are updated in place through UpdateObject; stored items whose ID is absent from the new
     * list are collected for removal; new items whose ID is not stored are collected for addition.
     * For example, stored IDs 1,2 and new IDs 2,3 end as 2 updated, 3 appended and 1 removed. Each
     * pass compares every stored item with every new one.
     */
    private void UpdatePobude(List<Pobuda> pobudes) {
        Boolean missing;
        List<Pobuda> toBeDeleted;
        List<Pobuda> toBeAdded;

        if (AppController.infoHubData.Pobude != null) {
            for (int i = 0; i < AppController.infoHubData.Pobude.size(); i++) {
                for (int n = 0; n < pobudes.size(); n++) {
                    // equals is called on the stored item's ID, so that ID must be non-null for
                    // the comparison to run.
                    if (AppController.infoHubData.Pobude.get(i).ID.equals(pobudes.get(n).ID)) {
                        AppController.infoHubData.Pobude.get(i).UpdateObject(pobudes.get(n));
                    }
                }
            }
        }

        toBeDeleted = new ArrayList<>();
        toBeAdded = new ArrayList<>();

        if (AppController.infoHubData.Pobude != null) {
            for (int i = 0; i < AppController.infoHubData.Pobude.size(); i++) {
                missing = true;

                for (int n = 0; n < pobudes.size(); n++) {
                    if (AppController.infoHubData.Pobude.get(i).ID.equals(pobudes.get(n).ID)) {
                        missing = false;
                    }
                }
                if (missing) {
                    toBeDeleted.add(AppController.infoHubData.Pobude.get(i));
                }
            }
        }

        for (int i = 0; i < pobudes.size(); i++) {
            missing = true;

            if (AppController.infoHubData.Pobude != null) {
                for (int n = 0; n < AppController.infoHubData.Pobude.size(); n++) {
                    if (pobudes.get(i).ID.equals(AppController.infoHubData.Pobude.get(n).ID)) {
                        missing = false;
                    }
                }
            }

            if (missing) {
                toBeAdded.add(pobudes.get(i));
            }
        }

        // Created only when nothing was stored, so the adds below have a list to go into.
        if (AppController.infoHubData.Pobude == null)
            AppController.infoHubData.Pobude = new ArrayList<>();

        // New items land at the end, after the kept stored items in their old order. Adding first
        // is harmless because the delete list holds only stored items. removeAll matches by the
        // items' own equals, not by ID.
        AppController.infoHubData.Pobude.addAll(toBeAdded);
        AppController.infoHubData.Pobude.removeAll(toBeDeleted);

        // Only this list is saved, under the key "Pobude". The whole-object "InfoHubData" entry is
        // not rewritten here.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Pobude", new Gson().toJson(AppController.infoHubData.Pobude));
        editor.apply();


    }

    /**
     * Same three-pass ID merge as UpdatePobude, applied to Dogodki: matches are updated, absent
     * stored items are removed, and unseen new items are appended.
     */
    private void UpdateDogodki(List<Dogodek> dogodki) {
        Boolean missing;
        List<Dogodek> toBeDeleted;
        List<Dogodek> toBeAdded;

        if (AppController.infoHubData.Dogodki != null) {
            for (int i = 0; i < AppController.infoHubData.Dogodki.size(); i++) {
                for (int n = 0; n < dogodki.size(); n++) {
                    if (AppController.infoHubData.Dogodki.get(i).ID.equals(dogodki.get(n).ID)) {
                        AppController.infoHubData.Dogodki.get(i).UpdateObject(dogodki.get(n));
                    }
                }
            }
        }

        toBeDeleted = new ArrayList<>();
        toBeAdded = new ArrayList<>();

        if (AppController.infoHubData.Dogodki != null) {
            for (int i = 0; i < AppController.infoHubData.Dogodki.size(); i++) {
                missing = true;

                for (int n = 0; n < dogodki.size(); n++) {
                    if (AppController.infoHubData.Dogodki.get(i).ID.equals(dogodki.get(n).ID)) {
                        missing = false;
                    }
                }
                if (missing) {
                    toBeDeleted.add(AppController.infoHubData.Dogodki.get(i));
                }
            }
        }

        for (int i = 0; i < dogodki.size(); i++) {
            missing = true;

            if (AppController.infoHubData.Dogodki != null) {
                for (int n = 0; n < AppController.infoHubData.Dogodki.size(); n++) {
                    if (dogodki.get(i).ID.equals(AppController.infoHubData.Dogodki.get(n).ID)) {
                        missing = false;
                    }
                }
            }

            if (missing) {
                toBeAdded.add(dogodki.get(i));
            }
        }

        if (AppController.infoHubData.Dogodki == null)
            AppController.infoHubData.Dogodki = new ArrayList<>();

        // Appended items follow the kept stored items. Removal then drops the stored entries whose
        // IDs the server no longer returned.
        AppController.infoHubData.Dogodki.addAll(toBeAdded);
        AppController.infoHubData.Dogodki.removeAll(toBeDeleted);


        SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Saved under the "Dogodki" key, separately from the whole-object entry.
        editor.putString("Dogodki", new Gson().toJson(AppController.infoHubData.Dogodki));

        editor.apply();
    }

    /**
     * Same three-pass ID merge as UpdatePobude, applied to the Sosed list.
     */
    private void UpdateSosed(List<Sosed> soseds) {
        Boolean missing;
        List<Sosed> toBeDeleted;
        List<Sosed> toBeAdded;

        if (AppController.infoHubData.Sosed != null) {
            for (int i = 0; i < AppController.infoHubData.Sosed.size(); i++) {
                for (int n = 0; n < soseds.size(); n++) {
                    if (AppController.infoHubData.Sosed.get(i).ID.equals(soseds.get(n).ID)) {
                        AppController.infoHubData.Sosed.get(i).UpdateObject(soseds.get(n));
                    }
                }
            }
        }

        toBeDeleted = new ArrayList<>();
        toBeAdded = new ArrayList<>();

        if (AppController.infoHubData.Sosed != null) {
            for (int i = 0; i < AppController.infoHubData.Sosed.size(); i++) {
                missing = true;

                for (int n = 0; n < soseds.size(); n++) {
                    if (AppController.infoHubData.Sosed.get(i).ID.equals(soseds.get(n).ID)) {
                        missing = false;
                    }
                }
                if (missing) {
                    toBeDeleted.add(AppController.infoHubData.Sosed.get(i));
                }
            }
        }

        for (int i = 0; i < soseds.size(); i++) {
            missing = true;

            if (AppController.infoHubData.Sosed != null) {
                for (int n = 0; n < AppController.infoHubData.Sosed.size(); n++) {
                    if (soseds.get(i).ID.equals(AppController.infoHubData.Sosed.get(n).ID)) {
                        missing = false;
                    }
                }
            }

            if (missing) {
                toBeAdded.add(soseds.get(i));
            }
        }

        if (AppController.infoHubData.Sosed == null)
            AppController.infoHubData.Sosed = new ArrayList<>();

        // Appended items follow the kept stored items, and then stale stored entries are removed.
        AppController.infoHubData.Sosed.addAll(toBeAdded);
        AppController.infoHubData.Sosed.removeAll(toBeDeleted);


        SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Saved under the "Sosed" key.
        editor.putString("Sosed", new Gson().toJson(AppController.infoHubData.Sosed));

        editor.apply();
    }

    /**
     * Same three-pass ID merge as UpdatePobude, applied to OzavescenObcanList.
     */
    private void UpdateOzavescen(List<Ozavescen> ozavescens) {
        Boolean missing;
        List<Ozavescen> toBeDeleted;
        List<Ozavescen> toBeAdded;

        if (AppController.infoHubData.OzavescenObcanList != null) {
            for (int i = 0; i < AppController.infoHubData.OzavescenObcanList.size(); i++) {
                for (int n = 0; n < ozavescens.size(); n++) {
                    if (AppController.infoHubData.OzavescenObcanList.get(i).ID.equals(ozavescens.get(n).ID)) {
                        AppController.infoHubData.OzavescenObcanList.get(i).UpdateObject(ozavescens.get(n));
                    }
                }
            }
        }

        toBeDeleted = new ArrayList<>();
        toBeAdded = new ArrayList<>();

        if (AppController.infoHubData.OzavescenObcanList != null) {
            for (int i = 0; i < AppController.infoHubData.OzavescenObcanList.size(); i++) {
                missing = true;

                for (int n = 0; n < ozavescens.size(); n++) {
                    if (AppController.infoHubData.OzavescenObcanList.get(i).ID.equals(ozavescens.get(n).ID)) {
                        missing = false;
                    }
                }
                if (missing) {
                    toBeDeleted.add(AppController.infoHubData.OzavescenObcanList.get(i));
                }
            }
        }

        for (int i = 0; i < ozavescens.size(); i++) {
            missing = true;

            if (AppController.infoHubData.OzavescenObcanList != null) {
                for (int n = 0; n < AppController.infoHubData.OzavescenObcanList.size(); n++) {
                    if (ozavescens.get(i).ID.equals(AppController.infoHubData.OzavescenObcanList.get(n).ID)) {
                        missing = false;
                    }
                }
            }

            if (missing) {
                toBeAdded.add(ozavescens.get(i));
            }
        }

        if (AppController.infoHubData.OzavescenObcanList == null)
            AppController.infoHubData.OzavescenObcanList = new ArrayList<>();

        // Appended items follow the kept stored items, and then stale stored entries are removed.
        AppController.infoHubData.OzavescenObcanList.addAll(toBeAdded);
        AppController.infoHubData.OzavescenObcanList.removeAll(toBeDeleted);

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Saved under the "Ozavescen" key, which differs from the list's field name.
        editor.putString("Ozavescen", new Gson().toJson(AppController.infoHubData.OzavescenObcanList));

        editor.apply();
    }

}
