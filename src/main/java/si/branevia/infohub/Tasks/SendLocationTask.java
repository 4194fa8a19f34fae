/*
 * Reports a latitude and longitude for the client to the Location endpoint as a fire-and-forget
 * background GET. The status is ignored, exceptions are only printed, and the task returns null.
 */
package si.branevia.infohub.Tasks;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;

public class SendLocationTask extends AsyncTask<String, String, String> {

	private Credentials credentials;
	private double lat;
	private double lon;

	public SendLocationTask(Credentials credentials, double lat, double lon) {
		this.credentials = credentials;
		this.lat = lat;
		this.lon = lon;
	}

	@Override
	protected String doInBackground(String... uri) {
		try {
			String slat = String.valueOf(lat);
			String slon = String.valueOf(lon);
			// Decimal points become commas, and the values are joined by an underscore and
			// followed by five more underscores. For example, 46.05 and 14.5 give
			// "46,05_14,5_____".
			String coords = slat.replace('.', ',') + "_" + slon.replace('.', ',') + "_____";
			String url = Const.api + "Location/" + credentials.clientID + "/" + coords;
			HttpGet request = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(request);
			response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
