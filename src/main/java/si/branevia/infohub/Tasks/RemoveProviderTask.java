/*
 * Unsubscribes the client from one provider on the server and, only when that succeeds, removes
 * the provider from the local caches. doInBackground calls the Remove endpoint and reports true
 * only for status 200. onPostExecute then removes the provider and its notifications from
 * AppController and refreshes the screens with two local broadcasts.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Provider;

public class RemoveProviderTask extends AsyncTask<String, String, Boolean> {

	private Credentials credentials;
	private Context ctx;
	/**
	 * The provider ID, matched against both Provider.ID and Notification.Segment.ID.
	 */
	private int ID;

	public RemoveProviderTask(Context ctx, Credentials credentials, int Id) {
		this.ctx = ctx;
		this.credentials = credentials;
		ID = Id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... uri) {
		try {
			String url = Const.api + "Remove/" + String.valueOf(ID) + "/" + credentials.clientID + "/" + credentials.hash;
			HttpGet request = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status or any exception gives false, so the result is never null and
			// onPostExecute can unbox it directly.
			if (statusCode == 200) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {

		if (success) {

			if (AppController.providers != null) {
				// Matches are collected first and removed afterwards, because removing inside a
				// for-each over the same list throws ConcurrentModificationException.
				List<Provider> m = new ArrayList<Provider>();
				for (Provider s : AppController.providers) {
					if (s.ID == ID) {
						m.add(s);
					}
				}
				AppController.providers.removeAll(m);
			}

			if (AppController.notifications != null) {
				List<Notification> m = new ArrayList<Notification>();
				for (Notification n : AppController.notifications) {
					// Notifications belong to the removed provider when their Segment's ID equals
					// ID.
					if (n.Segment.ID == ID) {
						m.add(n);
					}
				}
				AppController.notifications.removeAll(m);
			}

			if (AppController.allProviders != null) {
				for (Provider s : AppController.allProviders) {
					if (s.ID == ID) {
						// isMine is flipped rather than set to false, so the entry's mark in the
						// full provider list is inverted.
						s.isMine = !s.isMine;
					}
				}
			}

			// Nothing is broadcast on failure, so the screens keep showing the provider.
			Intent intent = new Intent("refresh-adapter-event");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

			Intent intent2 = new Intent("refresh-myproviders-event");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent2);
		}
	}
}
