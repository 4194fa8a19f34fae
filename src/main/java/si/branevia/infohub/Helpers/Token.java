/*
 * Registers the given push token together with the device's ANDROID_ID through TokenTask and
 * announces the outcome through a local broadcast named "registered-event". On success, it carries
 * over the notification limit from any credentials already stored under "Credentials" in
 * "SharedPref". It then puts the result as JSON in the "flag" extra; a null result sends "Error"
 * instead. Receivers must be registered with LocalBroadcastManager to see the event.
 */
package si.branevia.infohub.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.concurrent.ExecutionException;

import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Tasks.TokenTask;

public class Token {
    public static void sendRegistrationToServer(String token, Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        TokenTask task = new TokenTask(context, token, android_id);
        try {
            // get() blocks the calling thread until the task returns its Credentials.
            Credentials credentials = task.execute().get();
            if (credentials != null) {
                Gson gson = new Gson();
                SharedPreferences prefs = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                try {
                    // keep the previously stored notification limit
                    String credentialsJson = prefs.getString("Credentials", "");
                    if (!credentialsJson.equals("")) {
                        Credentials cr = gson.fromJson(credentialsJson, Credentials.class);
                        credentials.NotLimit = cr.NotLimit;
                    }
                }catch (Exception ex)
                {

                }
                String json = gson.toJson(credentials);
                Intent intent = new Intent("registered-event");
                intent.putExtra("flag", json);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("registered-event");
                intent.putExtra("flag", "Error");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }
}
