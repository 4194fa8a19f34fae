/*
 * Writes the four lists of AppController.infoHubData as JSON under separate SharedPref keys on a
 * background thread, then returns an empty string.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import si.branevia.infohub.App.AppController;

public class SaveInfoHubDataTask extends AsyncTask<String, String, String> {

	private Context ctx;

	public SaveInfoHubDataTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected String doInBackground(String... uri) {

		// Any exception, such as a null infoHubData, is swallowed before apply runs, so in that
		// case none of the four keys is written.
		try {
			SharedPreferences.Editor editor = ctx
					.getSharedPreferences("SharedPref", Context.MODE_PRIVATE)
					.edit();
			Gson gson = new Gson();
			editor.putString("Pobude", gson.toJson(AppController.infoHubData.Pobude));
			editor.putString("Dogodki", gson.toJson(AppController.infoHubData.Dogodki));
			editor.putString("Sosed", gson.toJson(AppController.infoHubData.Sosed));
			editor.putString("Ozavescen", gson.toJson(AppController.infoHubData.OzavescenObcanList));

			editor.apply();
		} catch (Exception e) {
		}

		return "";
	}
}
