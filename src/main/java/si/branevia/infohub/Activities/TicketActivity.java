/*
 * Shows a form for sending a support ticket: it fills name, address, e-mail and phone from a
 * '|'-separated UserInfo extra, and the user picks a category in the spinner, whose position is
 * kept in selectedTicketCategoryIndex. Confirm builds a Profile from the fields and saves it as
 * JSON in this activity's preferences. Then it either finishes or, when source is non-empty, runs
 * SendProfile, which posts the profile, credentials, first provider's ID, category and text as a
 * form. The reply picks a dialog whose OK closes the screen. Edit instead opens
 * editProfileActivity with the current field values.
 */
package si.branevia.infohub.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

/**
 * The UserInfo fields, provider and views are set up in onCreate and are read later by the button
 * listeners and by SendProfile on its background thread.
 */
public class TicketActivity extends MyBaseActivity {

    public static Profile profile;
    static final int DATE_DIALOG_ID = 0;
    public Provider provider;
    public String UserInfoAll;
    private EditText name, surname, address, city, email, tag, ticketContent;
    private TextView birthDate;
    private Button confirm, edit;
    private Spinner gender, filter_per_ticketCategory;
    private CheckBox check_gdpr;
    private int mYear;
    private int mMonth;
    private int mDay;
    private ImageView back, ticket_img;
    private ProgressDialog progress;
    public String UserInfoFull[];
    private LinearLayout infoLayout;
    private String[] arraySpinner;
    public String UserInfoFullName, UserInfoAddress, UserInfoEmail, UserInfoPhone, UserInfoActivationCode, UserInfoActivated;
    private ArrayAdapter<String> ticketCategoryAdapter;
    private List<String> ticketCategoryList;
    /**
     * Stays -1 until the spinner reports a selection; otherwise it holds 0 to 17, the position in
     * ticketCategoryList.
     */
    private int selectedTicketCategoryIndex = -1;
    private EditText phone;
    /**
     * Stays "" only when the intent has no extras; onCreate's confirm handler sends the ticket
     * only when this is non-empty.
     */
    private String source = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // getInt returns 0 for a missing key, so any intent that carries extras gives "0" here
            // and enables sending; with no extras the exception leaves source "".
            source = String.valueOf(getIntent().getExtras().getInt("source"));
        } catch (Exception ex) {
        }

        try {
            // A missing key reaches String.valueOf as null and becomes the text "null", which
            // splits into one element, so tryPopulateView skips it while Tag would be "null".
            UserInfoAll = String.valueOf(getIntent().getExtras().getString("UserInfo"));

            // Removes every double quote before splitting, so a JSON-quoted string such as
            // "\"T1|Ana|...\"" yields T1 as the first field rather than "T1.
            UserInfoAll = UserInfoAll.replace("\"", "");
            // The pipe is escaped because split takes a regex; the first element is later used as
            // the profile Tag.
            UserInfoFull = UserInfoAll.toString().trim().split("\\|");
        } catch (Exception ex) {
        }



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        back = (ImageView) findViewById(R.id.profile_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TicketActivity.this.finish();
            }
        });


        filter_per_ticketCategory = (Spinner) findViewById(R.id.filter_per_ticketCategory);
        ticketContent = (EditText) findViewById(R.id.ticketContent);

        // Fills the spinner and registers the listener that records the chosen position.
        initCategorySpinner();
        // Must run before the image listener below and before tryPopulateView, which use the views
        // found here.
        DeclareViews();


        ticket_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image opens the category spinner's drop-down as if the spinner
                // itself were tapped.
                filter_per_ticketCategory.performClick();
            }
        });

        try {
            if (AppController.providers != null) {
                // Only the first provider is used; an empty list throws, and the catch finishes
                // the activity.
                provider = AppController.providers.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            TicketActivity.this.finish();
        }

        tryPopulateView();


        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //Profil
                Profile profile=new Profile();
                profile.Name = name.getText().toString();
                profile.Address = address.getText().toString();
                profile.Email = email.getText().toString();
                profile.Phone  = phone.getText().toString();
                // UserInfoFull[0] is the Tag segment of the UserInfo string.
                profile.Tag = UserInfoFull != null ? UserInfoFull[0].toString() : null;
                //Shrani v pref
                final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String jsonProfile = gson.toJson(profile);
                editor.putString("Profile", jsonProfile);
                editor.apply();




                // With a source the ticket is posted and the dialog in onPostExecute closes the
                // screen; without one, the profile is only saved.
                if (!source.equals(""))
                {
                    if (progress == null) {
                        // Created once and reused on later confirms; onPostExecute hides it.
                        progress = MyProgress.createProgressDialog(TicketActivity.this);
                    }
                    progress.show();

                    SendProfile sendProfile = new SendProfile(TicketActivity.this, profile, AppController.credentials, source);
                    sendProfile.execute();

                } else {
                    finish();
                }

            }
        });
        // Keeps a reference to the activity for the Intent built inside the anonymous listener.
        TicketActivity context = this;
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The four field values are passed as extras under the keys Name, Address, Email
                // and Phone.
                Intent intent = new Intent(context, editProfileActivity.class);

                Profile profile = new Profile();
                profile.Name = name.getText().toString();
                profile.Address = address.getText().toString();
                profile.Email = email.getText().toString();
                profile.Phone  = phone.getText().toString();
                profile.Tag = UserInfoFull != null ? UserInfoFull[0].toString() : null;

                Bundle extras = new Bundle();
                extras.putString("Name", profile.Name);
                extras.putString("Address",profile.Address);
                extras.putString("Email", profile.Email);
                extras.putString("Phone", profile.Phone);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

    }

    /**
     * Loads the Profile saved by the confirm handler and also stores it in the static profile
     * field; when no JSON is stored, a fresh empty Profile is returned.
     */
    public Profile getProfile() {
        Gson gson = new Gson();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String json = prefs.getString("Profile", "");
        if (json != "")
            profile = gson.fromJson(json, Profile.class);
        else
            profile = new Profile();
        return profile;
    }

    private void initCategorySpinner() {
        // The adapter is built only on the first call; the listener is attached on every call.
        if (ticketCategoryList == null) {
            ticketCategoryList = new ArrayList<>();
            // The spinner position itself is sent as TicketCategory, so kategorijaN is sent as N
            // and drugo as 17. Reordering entries changes the values sent.
            ticketCategoryList.add(getResources().getString(R.string.kategorija0));
            ticketCategoryList.add(getResources().getString(R.string.kategorija1));
            ticketCategoryList.add(getResources().getString(R.string.kategorija2));
            ticketCategoryList.add(getResources().getString(R.string.kategorija3));
            ticketCategoryList.add(getResources().getString(R.string.kategorija4));
            ticketCategoryList.add(getResources().getString(R.string.kategorija5));
            ticketCategoryList.add(getResources().getString(R.string.kategorija6));
            ticketCategoryList.add(getResources().getString(R.string.kategorija7));
            ticketCategoryList.add(getResources().getString(R.string.kategorija8));
            ticketCategoryList.add(getResources().getString(R.string.kategorija9));
            ticketCategoryList.add(getResources().getString(R.string.kategorija10));
            ticketCategoryList.add(getResources().getString(R.string.kategorija11));
            ticketCategoryList.add(getResources().getString(R.string.kategorija12));
            ticketCategoryList.add(getResources().getString(R.string.kategorija13));
            ticketCategoryList.add(getResources().getString(R.string.kategorija14));
            ticketCategoryList.add(getResources().getString(R.string.kategorija15));
            ticketCategoryList.add(getResources().getString(R.string.kategorija16));
            ticketCategoryList.add(getResources().getString(R.string.drugo));


            // Eighteen entries give spinner positions 0 to 17, with the "drugo" entry at 17.
            String[] ticketCategoryArray = new String[ticketCategoryList.size()];

            ticketCategoryArray = ticketCategoryList.toArray(ticketCategoryArray);

            ticketCategoryAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, ticketCategoryArray);
            ticketCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            filter_per_ticketCategory.setAdapter(ticketCategoryAdapter);
        }

        filter_per_ticketCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Holds the index that SendProfile sends as TicketCategory and compares with the
                // last list position.
                selectedTicketCategoryIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

    /**
     * Fills the form from the server's user data, UserInfo "Tag|full name|address|e-mail|phone|
     * activation code|activated". Any other UserInfo leaves the form empty.
     */
    private void tryPopulateView() {
        // Fewer than seven segments, or no parsed UserInfo, leaves the fields as they are, so the
        // user fills them in by hand.
        if (UserInfoFull == null || UserInfoFull.length < 7) {
            return;
        }
        UserInfoFullName = UserInfoFull[1];
        UserInfoAddress = UserInfoFull[2];
        UserInfoEmail = UserInfoFull[3];
        UserInfoPhone = UserInfoFull[4];
        UserInfoActivationCode = UserInfoFull[5];
        UserInfoActivated = UserInfoFull[6];
        name.setText(UserInfoFullName);
        address.setText(UserInfoAddress);
        email.setText(UserInfoEmail);
        phone.setText(UserInfoPhone);
    }

    private void DeclareViews() {
        name = (EditText) findViewById(R.id.profileName);
        address = (EditText) findViewById(R.id.profileAddress);
        email = (EditText) findViewById(R.id.profileEmail);
        phone = (EditText) findViewById(R.id.profilePhone);
        confirm = (Button) findViewById(R.id.profileConfirm);
        edit = (Button) findViewById(R.id.profileEdit);

        ticket_img=(ImageView)findViewById(R.id.ticket_img);
    }

    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    private void updateDisplay() {
    }


    /**
     * Runs the ticket POST off the UI thread and reports the outcome in a dialog; the outer
     * activity supplies provider, ticketContent and the selected category.
     */
    public class SendProfile extends AsyncTask<String, String, String> {

        /**
         * Used to build the AlertDialogs shown for the result.
         */
        private Context ctx;
        private Profile profile;
        private Credentials credentials;
        private String sendTO;

        public SendProfile(Context context, Profile profile, Credentials credentials, String sendTO) {
            this.profile = profile;
            this.ctx = context;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns the response body on status 200; every other outcome returns "", which
            // onPostExecute treats as an error.
            HttpPost post;
            String response = "";
            try {
                // Without a provider (none was known when the screen opened) nothing is sent, and
                // onPostExecute shows its error dialog.
                if (provider == null)
                    return response;
                String httpHost = Const.api + "SendTicketPost/";
                post = new HttpPost(httpHost);

                // Add parameters
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                // cID and Hash come from the credentials passed at construction, and sID from the
                // provider chosen in onCreate.
                postParams.add(new BasicNameValuePair("cID", credentials.clientID));
                postParams.add(new BasicNameValuePair("sID", String.valueOf(provider.ID)));
                postParams.add(new BasicNameValuePair("Hash", credentials.hash));
                postParams.add(new BasicNameValuePair("Name", profile.Name));
                postParams.add(new BasicNameValuePair("Surname", profile.Surname));
                postParams.add(new BasicNameValuePair("Address", profile.Address));
                postParams.add(new BasicNameValuePair("Email", profile.Email));
                postParams.add(new BasicNameValuePair("Phone", profile.Phone));
                postParams.add(new BasicNameValuePair("Tag", profile.Tag));
                postParams.add(new BasicNameValuePair("TicketCategory", String.valueOf(selectedTicketCategoryIndex)));

                // Only the last category ("drugo", index 17) requires ticket text; for the others
                // TicketContent is sent even when empty.
                if (selectedTicketCategoryIndex == ticketCategoryList.size() - 1) {
                    if (ticketContent.getText().toString() == "" || ticketContent.getText().toString() == null || ticketContent.getText().toString().isEmpty()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage("Error");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Ok",  // Обрабатываем нажатия
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        TicketActivity.this.finish();
                                    }
                                });

                        // Dialogs can only be shown from the UI thread
                        TicketActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.show();
                            }
                        });
                        // This empty result also reaches onPostExecute, which shows its own error
                        // dialog as well.
                        return response;
                    }
                }

                postParams.add(new BasicNameValuePair("TicketContent", ticketContent.getText().toString()));

                // Form fields are URL-encoded as UTF-8 so non-ASCII names and addresses arrive
                // intact.
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams, "UTF-8");
                post.setEntity(formEntity);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse resp = httpClient.execute(post);
                int code = resp.getStatusLine().getStatusCode();
                // A non-200 status leaves response "", for example 500 yields the error dialog.
                if (code == 200)
                    response = EntityUtils.toString(resp.getEntity());
            } catch (IOException e) {
                // Network failures are only logged; the empty response then leads to the error
                // dialog.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the request, so dismissing the progress and showing
            // dialogs happens here.
            progress.hide();
            // A body that is empty or is the literal text "null" counts as failure.
            if (result == null || result.isEmpty() || result.equals("null")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Error");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",  // Обрабатываем нажатия
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                TicketActivity.this.finish();
                            }
                        });

                builder.show();

            } else {
                // Any other body counts as success; its content is not parsed.
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(getResources().getString(R.string.ticketPoslan));
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",  // Обрабатываем нажатия
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                TicketActivity.this.finish();
                            }
                        });

                builder.show();
            }

        }

    }


}
