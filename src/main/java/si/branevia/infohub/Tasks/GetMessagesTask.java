/*
 * Fetches the messages of one ticket on a background thread and keeps them in
 * AppController.messages and in the "Messages" preference entry. onPreExecute first loads the
 * saved list from preferences, and doInBackground replaces it with the server list on a 200
 * response. onPostExecute saves whatever list is current, sends the "notifications-event" and
 * "open-notification-event" local broadcasts, and redraws the given fragment.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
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
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Message;

public class GetMessagesTask extends AsyncTask<String, String, List<Message>> {

    private Credentials credentials;
    private Context ctx;
    /**
     * Appended to the request path, so ticket 42 gives GetMessagesFromTicket/42.
     */
    private int ticketid;
    private Fragment fragment;

    public GetMessagesTask(Context context, Credentials credentials, int ticketid, Fragment fragment) {

        this.credentials = credentials;
        this.ctx = context;
        this.ticketid = ticketid;
        this.fragment = fragment;
    }


    /**
     * Runs on the UI thread before the request. It makes AppController.messages hold the last
     * saved list, or an empty one, while the fetch is running.
     */
    @Override
    protected void onPreExecute() {
        Gson gson = new Gson();



        SharedPreferences sp = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        final String str = sp.getString("Messages", "");

        if(str != "")
            AppController.messages = gson.fromJson(str, new TypeToken<List<Message>>() {}.getType());
        else if(AppController.messages == null)
            AppController.messages = new ArrayList<>();
        super.onPreExecute();

    }

    @Override
    protected List<Message> doInBackground(String... params) {
        // Stays null after a non-200 reply or an exception, and onPostExecute reads that as no new
        // data.
        List<Message> messages = null;
        try {

            String urlGet = Const.api + "GetMessagesFromTicket/" + ticketid;
            HttpGet get = new HttpGet(urlGet);
            BasicHttpParams p_http = new BasicHttpParams();
            int timeoutSocket = Const.SOCK_TIMEOUT;
            int timeoutConnection = Const.CONN_TIMEOUT;
            HttpConnectionParams.setConnectionTimeout(p_http, timeoutConnection);
            HttpConnectionParams.setSoTimeout(p_http, timeoutSocket);
            DefaultHttpClient client = new DefaultHttpClient(p_http);
            HttpResponse responseGet = client.execute(get);
            if (responseGet.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                String jsonContact = EntityUtils.toString(responseGet.getEntity());
                Gson gson = new Gson();
                Type listContactsType = new TypeToken<List<Message>>() {}.getType();
                messages = gson.fromJson(jsonContact, listContactsType);
                // The shared list is replaced from the worker thread as soon as parsing succeeds,
                // before onPostExecute runs.
                AppController.messages = messages;

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return messages;
    }
    @Override
    protected void onPostExecute(List<Message> messages) {
        if(messages != null){

            if(AppController.messages == null)
            {
                AppController.messages = messages;
                SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Messages", new Gson().toJson(AppController.messages));
                editor.apply();
            }
        }
        else
        {
            // Only the local value changes here. What was already in AppController.messages is
            // kept.
            messages = new ArrayList<>();
            if(AppController.messages == null)
                AppController.messages = new ArrayList<>();
        }

        // Saved on every run, whether or not new messages arrived, so the stored entry always
        // matches AppController.messages.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Messages", new Gson().toJson(AppController.messages));
        editor.apply();

        Intent intent = new Intent("notifications-event");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        // Both broadcasts are sent unconditionally, unlike GetInfoHubDataTask, which sends the
        // second one only when opened from a push.
        Intent intent2 = new Intent("open-notification-event");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent2);
        // The screen that asked for the messages is drawn again, now from the fetched list.
        if (fragment != null && fragment.isAdded())
            fragment.getFragmentManager().beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();

        super.onPostExecute(messages);
    }

}
