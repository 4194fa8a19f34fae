/*
 * Finds providers whose segment offers user groups but has none chosen yet, subscribes the client
 * to every group of each such segment, then either forwards the stored profile to that provider or
 * asks the user to complete the profile first. doInBackground only filters AppController.providers
 * into providersToSelect, and onPostExecute does all the work on the UI thread from that list. The
 * profile comes from the "Profile" JSON in default shared preferences. The inner SendProfile task
 * posts the profile and reports the result in a dialog. The startTime field is shared with
 * SendProfile and is reset after each timing log, so every logged time is measured from the
 * previous log.
 */
package si.branevia.infohub.Tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.Activities.ProfileActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class CheckUserGroupsTask extends AsyncTask<String, String, String> {

    private Context ctx;
    private ProgressDialog progress;
    /**
     * Rebuilt for each provider in onPostExecute; each SetUserGroupTask is handed its own list.
     */
    private List<Long> newList;
    /**
     * Filled in doInBackground and read in onPostExecute, so it is only complete once the
     * background step has run.
     */
    private  List<Provider> providersToSelect;

    /**
     * Set when the task object is created, so the first log measures the wait from construction
     * until doInBackground starts.
     */
    long  startTime = System.nanoTime();

    public CheckUserGroupsTask(Context ctx) {
        this.ctx = ctx;
        providersToSelect = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Created lazily so a repeated show reuses one dialog.
        if (progress == null) {
            progress = MyProgress.createProgressDialog(ctx);

        }
        progress.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected String doInBackground(String... strings) {
        // Always returned unchanged; onPostExecute ignores its argument and relies on
        // providersToSelect instead.
        String response="Error";

        long elapsedTime = System.nanoTime() - startTime;
        Log.e("Mesure", " TASK0 prebackground took : " + elapsedTime/1000000 + "mS" + "\n");

        startTime= System.nanoTime();
        for (Provider provider : AppController.providers) {

            // A provider qualifies only when its segment has at least one group, its group count
            // is 0 and the user has not already been through this selection; all three must hold.
            if ((provider.Segment.UserGroups.size() > 0) && (provider.Segment.GroupsCount == 0) && (!provider.Segment.userSelectedGroup)) {
              providersToSelect.add(provider);
            }
        }

        elapsedTime = System.nanoTime() - startTime;
        Log.e("Mesure", " TASK1 took : " + elapsedTime/1000000 + "mS" + "\n");
        startTime= System.nanoTime();

        return response;
    }
 

    @Override
    protected void onPostExecute(String data) {
        super.onPostExecute(data);

        if (progress == null) {
            progress = MyProgress.createProgressDialog(ctx);
        }
        progress.show();

        Gson g = new Gson();
        Profile cProfile;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json = p.getString("Profile", "");
        // An empty stored string means no profile was saved, so a fresh Profile is used.
        if (!json.equals("")) {
            cProfile = g.fromJson(json, Profile.class);
        } else {
            cProfile = new Profile();
        }

        long elapsedTime;
        for (Provider provider : providersToSelect) {


            // Marking the segment first stops a later run of this task from selecting the same
            // provider again.
            provider.Segment.userSelectedGroup = true;

            newList = new ArrayList<>();
            // Runs i from 1 to size and reads index i - 1, so every group ID is added in order;
            // three groups give indices 0, 1 and 2.
            for (int i = 1; i < provider.Segment.UserGroups.size() + 1; i++) {

                newList.add(provider.Segment.UserGroups.get(i - 1).ID);

            }
            // Subscribe the user to all groups of the segment
            if (newList.size()>0) {
                SetUserGroupTask c = new SetUserGroupTask(ctx, AppController.credentials, newList, provider.ID);
                // Uses the thread pool executor so several segments' subscriptions can run in
                // parallel rather than queue behind other tasks.
                c.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else{
                // The filter in doInBackground already requires at least one group, so this branch
                // is only reached if the group list is emptied after filtering.
                Toast.makeText(ctx, ctx.getResources().getString(R.string.izberiVsajEno), Toast.LENGTH_SHORT).show();
            }


            if (cProfile.AActivation == null) {
                // Treats a missing activation flag as not activated so the check below never
                // unboxes null.
                cProfile.AActivation = false;
            }
            // An unactivated profile, or an empty name or phone, sends the user to the profile
            // dialog instead of posting the profile.
            if (!cProfile.AActivation || cProfile.Name.equals("") || cProfile.Phone.equals("")) {

                elapsedTime = System.nanoTime() - startTime;
                Log.e("Mesure", " TASK2 took NE: " + elapsedTime/1000000 + "mS" + "\n");
                startTime= System.nanoTime();

                progress.hide();
                showProfileDialog(provider);
            } else {

                SendProfile sendProfile = new SendProfile(ctx, cProfile, AppController.credentials, Integer.toString(provider.ID));
                sendProfile.execute();
                progress.hide();

            }


        }
        // Hides the dialog even when providersToSelect is empty and the loop body never ran.
        progress.hide();

        elapsedTime = System.nanoTime() - startTime;
        Log.e("Mesure", " TASK3 took empty : " + elapsedTime/1000000 + "mS" + "\n");
        startTime= System.nanoTime();

    }

    /**
     * The positive button opens ProfileActivity with the segment's title under "SegmentTitle"; the
     * negative button only closes the dialog.
     */
    private void showProfileDialog(final Provider provider) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setMessage("Če želite pošiljati sporočila iz menija Sosed Sosedu, morate predhodno posredovati osebne podatke iz menija 'Profil'.");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Profil", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent i = new Intent(ctx, ProfileActivity.class);
                i.putExtra("SegmentTitle", provider.Title);
                ctx.startActivity(i);
            }
        });

        alertDialogBuilder.setNegativeButton("NE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Posts the client's profile to the provider whose ID is given as sendTO and shows a success
     * or failure dialog; being an inner class, it reads and resets the outer task's startTime.
     */
    public class SendProfile extends AsyncTask<String, String, Boolean> {

        private Profile profile;
        private Context ctx;
        private Credentials credentials;
        private String sendTO;

        public SendProfile(Context ctx, Profile profile, Credentials credentials, String sendTO) {
            this.profile = profile;
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                String Date = "";
                // A date with exactly three dot-separated parts a.b.c is sent as "b,a,c"; any
                // other shape sends an empty Date.
                String[] arr = profile.Date.split("\\.");
                if (arr.length == 3) {
                    Date = arr[1] + "," + arr[0] + "," + arr[2];
                }
                // GenderIndex 0 is sent as "1" and every other index as "0".
                String Gender = "0";
                if (profile.GenderIndex == 0) {
                    Gender = "1";
                }
                StringBuilder builder = new StringBuilder();
                builder.append(Const.api);
                builder.append("SendClientInformationPost/");
                String url = builder.toString();

                HttpPost request = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cID", credentials.clientID));
                nameValuePairs.add(new BasicNameValuePair("sID", sendTO));
                nameValuePairs.add(new BasicNameValuePair("Hash", credentials.hash));
                nameValuePairs.add(new BasicNameValuePair("Name", profile.Name));
                nameValuePairs.add(new BasicNameValuePair("Surname", profile.Surname));
                nameValuePairs.add(new BasicNameValuePair("Address", profile.Address));
                nameValuePairs.add(new BasicNameValuePair("City", profile.City));
                nameValuePairs.add(new BasicNameValuePair("Date", Date));
                nameValuePairs.add(new BasicNameValuePair("Email", profile.Email));
                nameValuePairs.add(new BasicNameValuePair("Phone", profile.Phone));
                nameValuePairs.add(new BasicNameValuePair("Gender", Gender));

                // The form is URL-encoded as UTF-8 so non-ASCII characters in names and addresses
                // survive.
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


                HttpClient client = new DefaultHttpClient();
                HttpResponse localHttpResponse = client.execute(request);
                int Status = localHttpResponse.getStatusLine().getStatusCode();
                if (Status == 200) {
                    HttpEntity entity = localHttpResponse.getEntity();

                    // The response body is read but not used; only status 200 decides success.
                    String data = EntityUtils.toString(entity);

                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean data) {


            long elapsedTime = System.nanoTime() - startTime;
            Log.e("Mesure", " TASK took4 subscribed : " + elapsedTime/1000000 + "mS" + "\n");
            startTime= System.nanoTime();


            // Shows a success dialog for true and a failure dialog for false, each with one button
            // that only closes it.
            if (data) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setMessage("Uspešno ste prijavljeni.");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setMessage("Neuspešno");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }


}
