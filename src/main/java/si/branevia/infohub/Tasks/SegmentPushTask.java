/*
 * Sends a notification limit for one provider to the SegmentNotificationLimit endpoint as a
 * fire-and-forget background request. The status code is read but ignored, failures are only
 * printed, and the task returns null.
 */
package si.branevia.infohub.Tasks;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;

public class SegmentPushTask extends AsyncTask<String, String, String> {

	private Credentials credentials;
	private int providerID;
	private String pushlimit;

	public SegmentPushTask(Credentials credentials, String pushlimit, int providerID) {
		this.credentials = credentials;
		this.providerID = providerID;
		this.pushlimit = pushlimit;
	}

	@Override
	protected String doInBackground(String... uri) {

		try {
			// The limit and 24 are joined by %7C, the percent-encoded '|', so the pair stays in
			// one path segment. For example, pushlimit "5" gives ".../5%7C24/" followed by the
			// hash.
			String url = Const.api + "SegmentNotificationLimit/" + credentials.clientID + "/"
					+ String.valueOf(providerID) + "/" + pushlimit + "%7C24/" + credentials.hash;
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
