/*
 * Posts the client credentials, a list of user group IDs and a segment ID as a UTF-8 URL-encoded
 * form to the SetUserGroup endpoint on a background thread. The constructor stores these values,
 * and they are read only when doInBackground runs. The result is the response body on HTTP 200 and
 * the literal string "Error" on any other status or on any exception. The pre- and post-execute
 * hooks only call the superclass.
 */
package si.branevia.infohub.Tasks;

import android.content.Context;
import android.os.AsyncTask;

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

import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;

public class SetUserGroupTask extends AsyncTask<String, String, String> {

    private Credentials credentials;
    private Context ctx;
    /**
     * Each element becomes its own form entry; the list must be non-null when the task runs.
     */
    private List<Long> UserGroupID;
    private long SegmentID;

    public SetUserGroupTask(Context ctx, Credentials credentials, List<Long> userGroup, long segId){
        this.credentials = credentials;
        this.ctx = ctx;
        this.UserGroupID = userGroup;
        this.SegmentID = segId;
    }


    protected void onPreExecute(){
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... params) {
        try {
            String URL = Const.api + "SetUserGroup/";
            HttpPost httppost = new HttpPost(URL);

            // Add the form data to the request body
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // A null credentials object throws NullPointerException here, which the catch below
            // turns into "Error".
            nameValuePairs.add(new BasicNameValuePair("ClientID", this.credentials.clientID));
            nameValuePairs.add(new BasicNameValuePair("Hash", this.credentials.hash));
            // Repeating the same key sends the list as an array, so [3, 7] produces
            // UserGroupIDs[]=3&UserGroupIDs[]=7 with the brackets percent-encoded. An empty list
            // sends no entry for this key at all.
            for(int i= 0; i< UserGroupID.size(); i++) {
                nameValuePairs.add(new BasicNameValuePair("UserGroupIDs[]", String.valueOf(UserGroupID.get(i))));
            }

            nameValuePairs.add(new BasicNameValuePair("SegmentID", String.valueOf(SegmentID)));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));


            // Create the HTTP client
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");

            // Execute the request
            HttpResponse response = httpclient.execute(httppost);
            // Check the HTTP code
            int code = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // falls through to "Error".
            if(code == 200){
                return EntityUtils.toString(response.getEntity());
            }
        }
        catch(Exception e){
            // Catching Exception covers runtime exceptions too, so every failure ends in the
            // "Error" return below.
            e.printStackTrace();
        }
        return "Error";
    }


    protected void onPostExecute(String result){
        super.onPostExecute(result);
    }

}
