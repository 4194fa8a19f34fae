/*
 * Fetches the client's notifications from the API on a background thread and merges them into the
 * shared AppController.notifications list on the UI thread. doInBackground builds the request URL
 * from the credentials and parses a 200 response with Gson; any other status or any exception
 * gives null. onPostExecute either adopts the fetched list as the first cache and saves it under
 * "Notifications" in SharedPref, or hands it to UpdateNotifications to merge. It then broadcasts
 * "notifications-event" and, when openPush is set, also "open-notification-event".
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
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
import si.branevia.infohub.Helpers.TimeHelper;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Notification;

public class GetNotificationsTask extends AsyncTask<String, String, List<Notification>> {

	private Credentials credentials;
	private Context ctx;
	/**
	 * When true, onPostExecute sends an extra "open-notification-event" after the refresh
	 * broadcast; it is unboxed there, so callers pass a non-null value.
	 */
	private Boolean openPush;

	public GetNotificationsTask(Context ctx, Credentials credentials, Boolean openPush) {
		this.credentials = credentials;
		this.ctx = ctx;
		this.openPush = openPush;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<Notification> doInBackground(String... uri) {
		String responseString = null;
		try {
			// The client ID and hash are sent as path segments, not as query parameters.
			String url = Const.api + "GetAllNotifications/" + credentials.clientID + "/"
					+ credentials.hash;
			HttpGet request = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts come from Const; a timeout throws, is caught below and
			// yields null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Const.CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Const.SOCK_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				responseString = EntityUtils.toString(response.getEntity());
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic List<Notification> type, so
				// Gson builds Notification objects rather than maps.
				Type listType = new TypeToken<List<Notification>>() {
				}.getType();
				List<Notification> notifications = gson.fromJson(responseString, listType);
				// Gson returns null for an empty body, which then falls through to the same null
				// result as a failed request.
				if (notifications != null) {
					return notifications;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Notification> notifications) {

		if (notifications != null) {
			// On the first successful fetch the list becomes the cache as is and is written under
			// "Notifications", the key also written by UpdateNotifications and
			// SaveNotificationsTask.
			if (AppController.notifications == null) {
				AppController.notifications = notifications;
				SharedPreferences.Editor editor = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
						.edit();
				Gson gson = new Gson();
				String sJson = gson.toJson(AppController.notifications);
				editor.putString("Notifications", sJson);
				editor.apply();
			}

			else {
				UpdateNotifications(notifications);
			}
		} else {
			// A failed fetch keeps the cached list; only a missing cache is replaced by an empty
			// list, so readers find a list after this runs.
			notifications = new ArrayList<Notification>();
			if (AppController.notifications == null) {
				AppController.notifications = new ArrayList<Notification>();
			}
		}

		// da sporoci v activitije, da je posodobila obvestila
		Intent intent = new Intent("notifications-event");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		if (openPush) {
			Intent intent1 = new Intent("open-notification-event");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent1);
		}

		super.onPostExecute(notifications);
	}

	/**
	 * Merges the fetched list k into the cache in place and saves it. Example: cache IDs 1, 2 and
	 * 3, fetched IDs 2, 3 and 4. Entries 2 and 3 are first updated from their fetched copies.
	 * Entry 1 is dropped for being absent from k, and 4 is added. Any of 2, 3 or 4 whose own or
	 * Offer expiry TimeHelper.EpochTimeOver reports as passed is dropped or not added.
	 */
	private void UpdateNotifications(List<Notification> k) {

		for (int i = 0; i < AppController.notifications.size(); i++) {
			for (int j = 0; j < k.size(); j++) {
				// Each cached entry is compared with every fetched entry, so the cost grows with
				// the product of the two sizes.
				if (AppController.notifications.get(i).ID == k.get(j).ID) {
					AppController.notifications.get(i).UpdateObject(k.get(j));
				}
			}
		}
		// 3 objekti krog gremo k vsem obvestilim, katera so pretekla, jih dam v tale objekt
		// katera so nova, jih dam v posebne objekt
		// na koncu addam nova in remove stara obvestila

		List<Notification> aka = new ArrayList<Notification>();
		// aka collects cached entries to drop and neki collects fetched entries to add. Both are
		// applied only after the scans, so neither list is changed while it is being iterated.
		List<Notification> neki = new ArrayList<Notification>();

		for (int i = 0; i < AppController.notifications.size(); i++) {
			Boolean nou = true;
			for (int j = 0; j < k.size(); j++) {
				if (AppController.notifications.get(i).ID == k.get(j).ID) {
					nou = false;
				}
			}

			if (!nou) {
				// A matched entry is still dropped when its own expiry has passed, or otherwise
				// when its Offer's has.
				if (TimeHelper.EpochTimeOver(AppController.notifications.get(i).ExpiresMiliSeconds)) {
					nou = true;
				}
				else if (AppController.notifications.get(i).Offer != null) {
					if (TimeHelper.EpochTimeOver(AppController.notifications.get(i).Offer.ExpiresMiliSeconds)) {
						nou = true;
					}
				}
			}

			if (nou) {
				aka.add(AppController.notifications.get(i));
			}
		}

		for (int i = 0; i < k.size(); i++) {
			Boolean nou = true;
			for (int j = 0; j < AppController.notifications.size(); j++) {
				if (k.get(i).ID == AppController.notifications.get(j).ID) {
					nou = false;
				}
			}

			if (nou) {
				// An unmatched fetched entry is skipped when it has already expired, checked the
				// same two ways as above.
				if (TimeHelper.EpochTimeOver(k.get(i).ExpiresMiliSeconds)) {
					nou = false;
				}
				else if (k.get(i).Offer != null) {
					if (TimeHelper.EpochTimeOver(k.get(i).Offer.ExpiresMiliSeconds)) {
						nou = false;
					}
				}
			}

			if (nou) {
				neki.add(k.get(i));
			}
		}

		// The cache grows by the new entries first, then loses the entries gathered in aka.
		AppController.notifications.addAll(neki);
		AppController.notifications.removeAll(aka);

		SharedPreferences.Editor editor = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.edit();
		Gson gson = new Gson();
		String sJson = gson.toJson(AppController.notifications);
		editor.putString("Notifications", sJson);
		editor.apply();
	}

}
