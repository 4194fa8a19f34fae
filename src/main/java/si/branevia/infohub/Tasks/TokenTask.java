/*
 * Exchanges a token and device identifier for Credentials by posting them as a form to the
 * GetTokenFB endpoint. The JSON array response is parsed so that its first two elements become
 * clientID and hash. doInBackground runs off the UI thread and returns null on a non-200 status or
 * on a JSON or I/O failure. onPostExecute then runs on the UI thread and, only for a non-null
 * result, serializes the credentials with Gson and stores them under "Credentials" in the private
 * "SharedPref" preferences. A null result leaves any previously stored value untouched.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;

public class TokenTask extends AsyncTask<String, String, Credentials> {

    private Context ctx;
    private String token;
    private String udid;

    public TokenTask(Context ctx, String token, String udid){
        this.token = token;
        this.udid = udid;
        this.ctx = ctx;
    }


    protected void onPreExecute(){
        super.onPreExecute();
    }


    @Override
    protected Credentials doInBackground(String... params) {
        try {
            String URL = Const.api + "GetTokenFB/";
            HttpPost httppost = new HttpPost(URL);

            // Add the form data to the request body
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Token", token));
            nameValuePairs.add(new BasicNameValuePair("Udid", udid));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));


            // Create the HTTP client
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");

            // Execute the request
            HttpResponse response = httpclient.execute(httppost);
            // Check the HTTP code
            int code = response.getStatusLine().getStatusCode();
            // Any status other than 200 skips parsing and reaches the null return.
            if(code == 200){
                String json = EntityUtils.toString(response.getEntity());
                try {
                    JSONArray arr = new JSONArray(json);

                    Credentials credentials = new Credentials();
                    // A response of [12,"abc"] yields clientID "12" and hash "abc". Extra elements
                    // are ignored, and fewer than two elements throw JSONException, which gives
                    // null.
                    credentials.clientID = String.valueOf(arr.get(0));
                    credentials.hash = String.valueOf(arr.get(1));

                    return credentials;

                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        catch(IOException e){
            // Only IOException and JSONException are caught; other runtime exceptions propagate
            // out of doInBackground.
            e.printStackTrace();
        }
        return null;
    }


    protected void onPostExecute(Credentials credentials){
        if(credentials != null){
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Serialize the object to gson and store it to shared preferences
            Gson gson = new Gson();
            String credentialsJson = gson.toJson(credentials);
            editor.putString("Credentials", credentialsJson);
            // apply updates the in-memory preferences immediately and writes to disk
            // asynchronously, so it does not block the UI thread.
            editor.apply();
        }
    }

}
