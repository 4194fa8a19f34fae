/*
 * Saves AppController.notifications as JSON under the "Notifications" key of SharedPref on a
 * background thread. GetNotificationsTask writes the same key, so whichever apply runs last
 * decides the stored value.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import si.branevia.infohub.App.AppController;

public class SaveNotificationsTask extends AsyncTask<String, String, String> {

	private Context ctx;

	public SaveNotificationsTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String doInBackground(String... uri) {

		SharedPreferences.Editor editor = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
				.edit();
		Gson gson = new Gson();
		String sJson = gson.toJson(AppController.notifications);
		editor.putString("Notifications", sJson);
		editor.apply();

		return "";
	}
}
