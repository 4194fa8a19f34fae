/*
 * Fetches the client's subscribed providers while a progress dialog shows, stores or merges them
 * into AppController.providers, and starts follow-up work. doInBackground requests Subscriptions
 * and parses a 200 response, otherwise returning null. onPostExecute updates the cache and
 * broadcasts "refresh-adapter-event". It then starts CheckUserGroupsTask, broadcasts
 * "providers-request-event" and hides the dialog. Each timing log resets startTime, so each log
 * line reports the milliseconds since the previous step.
 */
package si.branevia.infohub.Tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Provider;

public class GetProvidersTask extends AsyncTask<String, String, List<Provider>> {

	private Credentials credentials;
	private Context ctx;
	private ProgressDialog progress;
	/**
	 * Set when the task object is built, so the first log measures from construction to the start
	 * of background work.
	 */
	long startTime = System.nanoTime();

	public GetProvidersTask(Context ctx, Credentials credentials) {
		this.credentials = credentials;
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created at most once per task instance and is shown before the request
		// starts.
		if (progress == null) {
			progress = MyProgress.createProgressDialog(ctx);
		}
		progress.show();
	}

	@Override
	protected List<Provider> doInBackground(String... uri) {

		// Nanoseconds are divided by 1,000,000 to give milliseconds, e.g. 250,000,000 ns logs as
		// 250mS.
		Log.e("Mesure", " TASK0 providers took : " + (System.nanoTime() - startTime) / 1000000L + "mS\n");
		startTime = System.nanoTime();
		String responseString = null;
		try {
			String url = Const.api + "Subscriptions/" + credentials.clientID + "/" + credentials.hash;
			HttpGet request = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Const.CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Const.SOCK_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				responseString = EntityUtils.toString(response.getEntity());
				Gson gson = new Gson();
				Type listType = new TypeToken<List<Provider>>() {
				}.getType();
				List<Provider> providers = gson.fromJson(responseString, listType);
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

		Log.e("Mesure", " TASK1 providers took : " + (System.nanoTime() - startTime) / 1000000L + "mS\n");
		startTime = System.nanoTime();

		if (providers != null) {
			// On the first successful fetch the list is adopted as is and saved under "Providers",
			// the key SaveProvidersTask also writes.
			if (AppController.providers == null) {
				AppController.providers = providers;
				SharedPreferences.Editor editor = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
						.edit();
				Gson gson = new Gson();
				String sJson = gson.toJson(AppController.providers);
				editor.putString("Providers", sJson);
				editor.apply();
			}

			else {
				UpdateProviders(providers);
			}
		}

		else if (AppController.providers == null) {
			// A failed fetch keeps any cached list; only a missing cache becomes an empty list.
			AppController.providers = new ArrayList<Provider>();
		}

		// refresh adapter
		Intent intent1 = new Intent("refresh-adapter-event");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent1);

		// Runs on the thread pool executor, so it does not queue behind other tasks on the default
		// serial executor.
		new CheckUserGroupsTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		Intent intent = new Intent("providers-request-event");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		super.onPostExecute(providers);

		// The dialog is hidden only after the cache update and all broadcasts are done.
		progress.hide();

		Log.e("Mesure", " TASK2 providers took : " + (System.nanoTime() - startTime) / 1000000L + "mS\n");
		startTime = System.nanoTime();

	}

	/**
	 * Replaces the cache with the fetched list m. Each fetched provider first gets the Barcode of
	 * the cached provider with the same ID, so barcodes carry over. The list is sorted by Title
	 * ignoring case. Unlike the first-load branch, this path writes nothing to SharedPreferences.
	 */
	private void UpdateProviders(List<Provider> m) {

		for (Provider novi : m) {
			for (Provider stari : AppController.providers) {
				if (stari.ID == novi.ID) {
					novi.Barcode = stari.Barcode;
				}
			}
		}

		Collections.sort(m, new Comparator<Provider>() {
			@Override
			public int compare(Provider s1, Provider s2) {
				return s1.Title.compareToIgnoreCase(s2.Title);
			}
		});

		AppController.providers = m;

	}
}
