/*
 * Sends the server a request that toggles whether the signed-in client follows one provider,
 * identified by the ID given at construction. The URL is built and requested in doInBackground,
 * which yields true only for HTTP 200. On success, onPostExecute flips the matching provider's
 * isMine flag in AppController.allProviders, broadcasts a refresh and starts the notifications and
 * providers reload tasks. It broadcasts "usergroups-event" whatever the outcome.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Provider;

public class AddProviderTask extends AsyncTask<String,String,Boolean> {

    private Context ctx;
    private int ID;
    private Credentials credentials;

    public AddProviderTask(Context ctx, Credentials credentials, int ID){
        this.ctx = ctx;
        this.credentials = credentials;
        this.ID = ID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Builds Const.api + "Add/" + ID + "/" + clientID + "/" + hash; for ID 7, clientID "c1" and
     * hash "h" that is Const.api + "Add/7/c1/h". Any exception, including a null credentials
     * object, is caught and ends as false.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(Const.api);
            builder.append("Add/");

            builder.append(Integer.toString(ID));
            builder.append("/");
            builder.append(credentials.clientID);
            builder.append("/");
            builder.append(credentials.hash);

            String url = builder.toString();
            HttpGet get = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse execute = client.execute(get);
            int code = execute.getStatusLine().getStatusCode();
            if (code == 200) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean){

            if (AppController.allProviders != null) {
                for (Provider source:AppController.allProviders ) {
                    if (source.ID == ID){
                        // Toggling rather than setting true keeps the local list in step whether
                        // the server added or removed the provider.
                        source.isMine = !source.isMine;
                    }
                }
            }

            Intent m_intent = new Intent("refresh-myproviders-event");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(m_intent);
            // The follow-up tasks take AppController.credentials, not the credentials passed to
            // this task.
            GetNotificationsTask getNotificationsTask = new GetNotificationsTask(ctx, AppController.credentials, false);
            getNotificationsTask.execute();

            GetProvidersTask getProvidersTask = new GetProvidersTask(ctx,AppController.credentials);
            getProvidersTask.execute();

        }

        // Sent on failure as well, so listeners waiting on this task are always told it finished.
        Intent m_intent = new Intent("usergroups-event");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(m_intent);

    }

}
