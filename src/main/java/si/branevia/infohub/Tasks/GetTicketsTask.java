/*
 * Fetches the client's tickets, totals their unread message counts, and stores the list in
 * AppController.tickets and in SharedPref under "Tickets". doInBackground assigns the shared list
 * and recomputes AppController.UnreadMessageCount before returning the tickets. It returns null on
 * a non-200 status or any exception. onPostExecute saves the list, or on failure makes sure the
 * cache is non-null. It then sends the same "notifications-event" and, when openPush is set,
 * "open-notification-event" broadcasts as the notification task.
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
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Ticket;

public class GetTicketsTask extends AsyncTask<String, String, List<Ticket>> {

	private Credentials credentials;
	private Context ctx;
	/**
	 * When true, onPostExecute also broadcasts "open-notification-event"; it is unboxed there, so
	 * callers pass a non-null value.
	 */
	private Boolean openPush;

	public GetTicketsTask(Context ctx, Credentials credentials, Boolean openPush) {
		this.credentials = credentials;
		this.ctx = ctx;
		this.openPush = openPush;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<Ticket> doInBackground(String... uri) {
		String responseString = null;
		try {
			// The client ID and hash are sent as path segments, as in the other fetch tasks.
			String url = Const.api + "GetMyTickets/" + credentials.clientID + "/"
					+ credentials.hash;
			HttpGet request = new HttpGet(url);
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Const.CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Const.SOCK_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpclient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				responseString = EntityUtils.toString(response.getEntity());
				Gson gson = new Gson();
				// The TypeToken keeps the generic List<Ticket> type, so Gson builds Ticket
				// objects.
				Type listType = new TypeToken<List<Ticket>>() {
				}.getType();
				List<Ticket> tickets = gson.fromJson(responseString, listType);

				// The shared list and the unread total are set here on the background thread,
				// before onPostExecute runs. The total starts at zero and adds each ticket's
				// count, e.g. tickets with 2 and 3 unread give 5.
				AppController.tickets = tickets;
				AppController.UnreadMessageCount = 0;
				for(Ticket ticket : AppController.tickets){
					AppController.UnreadMessageCount += ticket.UnreadMessageCount;
				}

				if (tickets != null) {
					return tickets;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<Ticket> tickets) {
		// A successful fetch replaces the cache outright, with no merge, and writes it under
		// "Tickets".
		if (tickets != null) {
			AppController.tickets = null;
			if (AppController.tickets == null) {
				AppController.tickets = tickets;
				SharedPreferences.Editor editor = ctx
						.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
						.edit();
				Gson gson = new Gson();
				String sJson = gson.toJson(AppController.tickets);
				editor.putString("Tickets", sJson);
				editor.apply();
			}
		} else {
			// A failed fetch keeps the cached tickets; only a missing cache becomes an empty list.
			tickets = new ArrayList<Ticket>();
			if (AppController.tickets == null) {
				AppController.tickets = new ArrayList<Ticket>();
			}
		}

		// The event name is the one the notification task uses, so the same listeners refresh
		// after a ticket update.
		Intent intent = new Intent("notifications-event");
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);

		if (openPush) {
			Intent intent1 = new Intent("open-notification-event");
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent1);
		}

		super.onPostExecute(tickets);
	}

	private void UpdateTickets(List<Ticket> k) {

		for (int i = 0; i < AppController.tickets.size(); i++) {
			for (int j = 0; j < k.size(); j++) {
			}
		}

		List<Ticket> aka = new ArrayList<Ticket>();
		List<Ticket> neki = new ArrayList<Ticket>();

		for (int i = 0; i < AppController.tickets.size(); i++) {
			Boolean nou = true;
			for (int j = 0; j < k.size(); j++) {
			}
		}

		for (int i = 0; i < k.size(); i++) {
			Boolean nou = true;
			for (int j = 0; j < AppController.tickets.size(); j++) {
			}

			if (nou) {
				neki.add(k.get(i));
			}
		}

		AppController.tickets.addAll(neki);
		AppController.tickets.removeAll(aka);

		SharedPreferences.Editor editor = ctx
				.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.edit();
		Gson gson = new Gson();
		String sJson = gson.toJson(AppController.tickets);
		editor.putString("Tickets", sJson);
		editor.apply();
	}
}
