/*
 * Lets the user edit a profile that is kept as JSON in the default SharedPreferences. onCreate
 * binds the form views, loads the saved profile into the static profile field and fills the form
 * from it. The confirm button copies the fields back, saves the profile under the "Profile" key
 * and closes the screen. A date picker keeps the chosen day, month and year in three fields and
 * shows them as day.month.year text, and the gender spinner writes its position straight into
 * profile.GenderIndex. SendProfile is an AsyncTask that posts a profile as a form to the server's
 * EditClientInformationPost endpoint and reports the outcome in a dialog that closes the screen.
 */
package si.branevia.infohub.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.R;

public class editProfileActivity extends MyBaseActivity {

    /**
     * Static, so every instance of this activity shares it and it stays set after the screen
     * closes; tryPopulateView and getProfile replace it, while the spinner listener and the
     * confirm button write into it.
     */
    public static Profile profile;
    //EditTexts
    private EditText name;
    private EditText surname;
    private EditText address;
    private EditText city;
    private EditText email;
    private EditText phone;
    private EditText tag;
	private LinearLayout infoLayout;

    //Spinner
    private Spinner gender;
    private String[] arraySpinner;

    //Button
    private Button confirm;
    private CheckBox check_gdpr;

    // TextView
    private TextView birthDate;

    // source passed in the intent extras; decides whether the provider info is shown
    private String source = "";

    /**
     * Copied from the intent extras Name, Address, Phone and Email in onCreate; the form itself is
     * filled from the saved profile, not from these.
     */
    public String profileName;
    public String profileAddress;
    public String profilePhone;
    public String profileEmail;

    // variables for back button, gets called on click
	private ImageView back;

    // progress dialog
    private ProgressDialog progress;

    // Variables for date
    private int mYear;
    /**
     * Zero-based, as Calendar and DatePicker use it, so January is 0; updateDisplay adds one
     * before showing it.
     */
    private int mMonth;
    private int mDay;

    /**
     * Passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // A missing "source" key makes getInt return 0, so the text becomes "0"; a missing
            // extras bundle throws here and the exception is swallowed, leaving source as the
            // empty string.
            source = String.valueOf(getIntent().getExtras().getInt("source"));
        } catch (Exception ec) {
            //do nothing
        }
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        profileName = extras.getString("Name");
        profileAddress = extras.getString("Address");
        profilePhone = extras.getString("Phone");
        profileEmail = extras.getString("Email");
        // setContentView must come before every findViewById call, including those in
        // DeclareViews, or the lookups return null.
        setContentView(R.layout.activity_editprofile);

		back = (ImageView) findViewById( R.id.profile_back );
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        // all views from this class
        DeclareViews();

        // showing profile provider info if needed
        if (source != "") {
			// infoLayout is only assigned in DeclareViews, so this check has to come after that
			// call.
			infoLayout.setVisibility( View.VISIBLE );
        } else {
			infoLayout.setVisibility( View.GONE );
        }

        // onClickListener for date
        birthDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showDialog routes to onCreateDialog with this id; the activity creates the
                // dialog on the first tap and reuses it on later taps.
                showDialog(DATE_DIALOG_ID);
            }
        });

        //Date:
        final Calendar c = Calendar.getInstance();
        // The picker starts at today's date; a date already saved in the profile is only shown as
        // text and does not set these fields.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Position 0 is R.string.moski and position 1 is R.string.zenska; SendProfile relies on
        // this order when it turns GenderIndex into the posted value.
        arraySpinner = new String[]{
                getResources().getString(R.string.moski), getResources().getString(R.string.zenska)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, arraySpinner);

        gender.setAdapter(adapter);
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes into the static profile that tryPopulateView creates, so the chosen
                // position is saved when the confirm button stores the profile.
                profile.GenderIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //checks if there is anything already saved..
        tryPopulateView();

		((TextView) findViewById( R.id.gdprAgreeInfoText )).setMovementMethod( LinkMovementMethod.getInstance() );

        // onClickListener for confirmation button
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loaded profile (with the chosen gender) is stored under the key that
                // ProfileActivity and the other screens read.
                profile.Name = name.getText().toString();
                profile.Surname = surname.getText().toString();
                profile.Address = address.getText().toString();
                profile.City = city.getText().toString();
                profile.Date = birthDate.getText().toString();
                profile.Email = email.getText().toString();
                profile.Phone = phone.getText().toString();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(editProfileActivity.this);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                Gson gson = new Gson();
                // Gson serialises the whole object, so the stored JSON also carries GenderIndex
                // and any other fields that were loaded earlier.
                String json = gson.toJson(profile);
                prefsEditor.putString("Profile", json);
                prefsEditor.apply();

                // Closing right after apply is enough here: apply updates the in-memory
                // preferences at once and writes them to disk in the background.
                finish();
            }
        });
    }

    //checks for profile information and returns it if there is any, if not, just new empty profile.
    public Profile getProfile() {
        // Loads the profile the same way tryPopulateView does: an absent or empty "Profile" entry
        // gives a fresh Profile, and otherwise the JSON is parsed; either way the static field is
        // replaced before it is returned.
        Gson gson = new Gson();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(editProfileActivity.this);
        String json = preferences.getString("Profile", "");
        if (json != "") {
            profile = gson.fromJson(json, Profile.class);
        } else {
            profile = new Profile();
        }
        return profile;
    }

    //fill the edittexts/views with previous data from profile or refresh it if possible.
    private void tryPopulateView() {
        // Loading here replaces the static profile, so values left in it from an earlier visit
        // give way to what was last saved.
        Gson gson = new Gson();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(editProfileActivity.this);
        String json = preferences.getString("Profile", "");
        if (json != "") {
            profile = gson.fromJson(json, Profile.class);
        } else {
            profile = new Profile();
        }
        name.setText(profile.Name);
        surname.setText(profile.Surname);
        address.setText(profile.Address);
        city.setText(profile.City);
        phone.setText(profile.Phone);

        // checking if values are null - crasher
        if (profile.Email != null) {
            email.setText(profile.Email);
        }

        // preventing crash if some values are empty/null
        if (profile.Date != null) {
            birthDate.setText(profile.Date);
        }
        // Restores the spinner position that onItemSelected stored before the profile was saved.
        gender.setSelection(profile.GenderIndex);
    }

    // updates while you change date..
    private void updateDisplay() {
        // Example: 5 March 2021 arrives as mDay 5, mMonth 2 and mYear 2021 and is shown as
        // "5.3.2021". No zero padding is added, and SendProfile later splits this text on the
        // dots.
        birthDate.setText(
                new StringBuilder().append(mDay).append(".").append(mMonth + 1)
                        .append(".").append(mYear));
    }

    // date
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the picked values so that the text built by updateDisplay matches the dialog.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    // date
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);


        }
        // Any other id returns null, and showDialog then shows nothing.
        return null;
    }

    /**
     * Binds every view field from the content layout; it must run after setContentView and before
     * anything that touches these fields.
     */
    private void DeclareViews(){
        name = (EditText) findViewById(R.id.profileName);
        surname = (EditText) findViewById(R.id.profileSurname);
        address = (EditText) findViewById(R.id.profileAddress);
        city = (EditText) findViewById(R.id.profileCity);
        email = (EditText) findViewById(R.id.profileEmail);
        phone = (EditText) findViewById(R.id.profilePhone);
        gender = (Spinner) findViewById(R.id.profileGender);
        birthDate = (TextView) findViewById(R.id.profileDate);
        confirm = (Button) findViewById(R.id.profileConfirm);
        check_gdpr = (CheckBox) findViewById(R.id.checkbox_gdpr);
		infoLayout = (LinearLayout) findViewById( R.id.profileProviderInfo );
    }

    boolean isEmailValid(CharSequence email) {
        // matches() requires the whole text to fit Android's built-in email pattern, not just a
        // part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * doInBackground runs off the UI thread, and the pre and post callbacks run on it; as an inner
     * class, the task uses the activity's progress field and its finish method.
     */
    public class SendProfile extends AsyncTask<String, String, Boolean> {

        /**
         * Shadows the static profile, so the task sends the profile given to its constructor.
         */
        private Profile profile;
        private Context ctx;
        private Credentials credentials;
        /**
         * Sent as the sID form field.
         */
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
            // The progress dialog that onPostExecute hides.
            if (progress == null) {
                // The dialog is created by the first task and reused by later ones; onPostExecute
                // only hides it.
                progress = MyProgress.createProgressDialog(editProfileActivity.this);
            }
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String date = "";

                // Example: "5.3.2021" splits into 5, 3 and 2021 and is sent as "3,5,2021", month
                // first; text without exactly two dots is sent as an empty date.
                String[] spl = profile.Date.split("\\.");
                if (spl.length == 3) {
                    date = spl[1] + "," + spl[0] + "," + spl[2];
                }
                // Spinner position 0 is sent as "1" and any other position as "0".
                String gender = profile.GenderIndex == 0 ? "1" : "0";

                String url = Const.api + "EditClientInformationPost/";
                HttpPost httppost = new HttpPost(url);
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("cID", credentials.clientID));
                postParameters.add(new BasicNameValuePair("sID", sendTO));
                postParameters.add(new BasicNameValuePair("Hash", credentials.hash));
                postParameters.add(new BasicNameValuePair("Name", profile.Name.toString()));
                postParameters.add(new BasicNameValuePair("Surname", profile.Surname));
                postParameters.add(new BasicNameValuePair("Address", profile.Address));
                postParameters.add(new BasicNameValuePair("City", profile.City));
                postParameters.add(new BasicNameValuePair("Date", date));
                postParameters.add(new BasicNameValuePair("Email", profile.Email.toString()));
                postParameters.add(new BasicNameValuePair("Phone", profile.Phone.toString()));
                postParameters.add(new BasicNameValuePair("Tag", profile.Tag));
                postParameters.add(new BasicNameValuePair("Gender", gender));
                // The fields are sent URL-encoded as UTF-8, so non-ASCII letters in names keep
                // their form.
                httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

                final HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httppost);

                // Only a 200 response whose body reads true, in any letter case, counts as
                // success; any other status, any other body or an IOException yields false.
                if (response.getStatusLine().getStatusCode() == 200) {
                    return Boolean.parseBoolean(EntityUtils.toString(response.getEntity()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Hidden rather than dismissed, so the same dialog can be shown again by a later task.
            progress.hide();
            // Both outcomes show a cancelable dialog whose Ok button closes the activity;
            // dismissing it any other way leaves the screen open.
            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                // The message comes from the activity's resources, while the dialog itself is
                // built on the ctx passed in.
                builder.setMessage(getResources().getString(R.string.osebniPodatkiPoslani1));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                builder.setMessage(getResources().getString(R.string.napakaPosiljanjePodatkov1));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                builder.show();
            }
        }
    }
}
