/*
 * Downloads the full list of visible providers, marks those the client already follows and stores
 * them sorted by title in AppController.allProviders. doInBackground fetches and parses the JSON,
 * onPostExecute replaces the shared list and broadcasts "refresh-myproviders-event", and SortMine
 * does the marking and sorting. Because the marking reads AppController.providers, the result
 * depends on that list having been loaded before this task finishes.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Provider;

public class GetAllProvidersTask extends AsyncTask<String, String, List<Provider>> {

    private Context ctx;

    public GetAllProvidersTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Requests Const.api + "VisibleSegments/" and parses the body with Gson into a Provider list.
     * It returns null on a non-200 status, on a null parse result or on any exception, and
     * onPostExecute treats null as "change nothing".
     */
    @Override
    protected List<Provider> doInBackground(String... strings) {
        try {

            StringBuilder builder = new StringBuilder();
            builder.append(Const.api);
            builder.append("VisibleSegments/");
            String url = builder.toString();

            HttpGet get = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse execute = client.execute(get);
            int code = execute.getStatusLine().getStatusCode();
            if (code == 200) {
                String response = EntityUtils.toString(execute.getEntity());
                Gson gson = new Gson();
                List<Provider> providers = gson.fromJson(response, new TypeToken<List<Provider>>() {
                }.getType());
                if (providers != null) {

                    return providers;


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Provider> providers) {

        if (providers != null) {

            // Replaces the shared list with a new object instead of clearing it, so code holding
            // the old reference keeps the previous contents.
            AppController.allProviders = new ArrayList<>();

            if (AppController.allProviders.size() == 0) {
                AppController.allProviders.addAll(SortMine(providers));
            }

            // Sent only after a successful load, so listeners refresh against the new list.
            Intent m_intent = new Intent("refresh-myproviders-event");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(m_intent);

        }
        super.onPostExecute(providers);
    }

    /**
     * Works on the given list in place and returns the same list. Each downloaded provider whose
     * ID equals the ID of any entry in AppController.providers gets isMine set to true, and the
     * list is then sorted by Title ignoring case, so "beta" comes before "Gamma". When
     * AppController.providers is null, nothing is marked and the server's order is kept.
     */
    private List<Provider> SortMine(List<Provider> allProviders) {

        if (AppController.providers != null) {
            //SORT MINE
            for (Provider provider : allProviders) {
                // Compares every pair, so the cost grows with the product of the two list sizes.
                for (Provider myprovider : AppController.providers) {

                    if (provider.ID == myprovider.ID) {
                        provider.isMine = true;
                    }
                }
            }

            Collections.sort(allProviders, new Comparator<Provider>() {

                @Override
                public int compare(Provider lhs, Provider rhs) {
                    return lhs.Title.compareToIgnoreCase(rhs.Title);
                }
            });

        }

        return allProviders;
    }
}
