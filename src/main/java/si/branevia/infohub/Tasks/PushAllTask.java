/*
 * Sends the client's overall notification limit to the SetNotificationLimit endpoint, with
 * pushlimit and a fixed 24 as path segments, as a fire-and-forget background request. The status
 * code is read but not acted on, and exceptions are only printed. The task always returns null, so
 * callers learn nothing of the outcome.
 */
package si.branevia.infohub.Tasks;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;

public class PushAllTask extends AsyncTask<String, String, String> {

	private Credentials credentials;
	private String pushlimit;

	public PushAllTask(Credentials credentials, String pushlimit) {
		this.credentials = credentials;
		this.pushlimit = pushlimit;
	}

	@Override
	protected String doInBackground(String... uri) {

		try {
			String url = Const.api + "SetNotificationLimit/" + credentials.clientID + "/"
					+ pushlimit + "/" + 24 + "/" + credentials.hash;
			HttpGet request = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			response.getStatusLine().getStatusCode();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
