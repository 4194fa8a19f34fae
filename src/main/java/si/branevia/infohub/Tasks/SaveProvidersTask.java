/*
 * Saves AppController.providers as JSON under the "Providers" key of SharedPref on a background
 * thread. GetProvidersTask writes the same key on its first load, so whichever apply runs last
 * decides the stored value.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import si.branevia.infohub.App.AppController;

public class SaveProvidersTask extends AsyncTask<String, String, String> {

	private Context ctx;

	public SaveProvidersTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String doInBackground(String... uri) {
		SharedPreferences.Editor editor = ctx
				.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.edit();
		Gson gson = new Gson();
		String sJson = gson.toJson(AppController.providers);
		editor.putString("Providers", sJson);
		editor.apply();

		return "";
	}
}
