/*
 * Serializes AppController.credentials with Gson and stores it under "Credentials" in the private
 * SharedPref file on a background thread. apply updates the in-memory preferences at once and
 * writes to disk asynchronously. The task returns an empty string.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import si.branevia.infohub.App.AppController;

public class SaveCredentialsTask extends AsyncTask<String, String, String> {

	private Context ctx;

	public SaveCredentialsTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String doInBackground(String... uri) {
		SharedPreferences.Editor editor = ctx
				.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.edit();
		Gson gson = new Gson();
		String sJson = gson.toJson(AppController.credentials);
		editor.putString("Credentials", sJson);
		editor.apply();
		return "";
	}
}
