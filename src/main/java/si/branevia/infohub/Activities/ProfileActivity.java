/*
 * Edits the user's personal profile, stores it as JSON in the default shared preferences, and can
 * post it to one provider or to all providers. onCreate reads the intent extras and starts a
 * background fetch of the user's groups. It then binds the views, fills them from the stored
 * profile through tryPopulateView and builds the provider spinner in initSegmentSpinner. The
 * confirm handler checks the consent box, the required fields and the email flag kept by a text
 * watcher, then saves the form and either finishes or starts SendProfile tasks. Those tasks share
 * the runningSends counter and one progress dialog, so the dialog hides and OK closes the screen
 * only after the last send ends.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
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
import si.branevia.infohub.Models.UserGroup;
import si.branevia.infohub.R;

public class ProfileActivity extends MyBaseActivity {
    /**
     * Static, so it is shared by every instance of this screen. tryPopulateView replaces it on
     * each onCreate, and the gender listener and the confirm handler write into it.
     */
    public static Profile profile;
    private EditText name;
    private EditText surname;
    private EditText address;
    private EditText city;
    private EditText email;
    private EditText phone;
    private TextView birthDate;
    private Spinner gender;
    private Button confirm;
    private CheckBox check_gdpr;
    /**
     * Picker state for the birth date; mMonth is 0-based as Calendar and DatePicker use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private EditText tag;
    private EditText usergroups;
    /**
     * An empty value makes the provider spinner choose the send target and hides the info and
     * groups sections; a non-empty value is sent as sID as it stands.
     */
    private String source = "";
    private LinearLayout infoLayout;
    private LinearLayout groupsstringSegment;
    /**
     * Created on the first send and then reused by every later send, so onPostExecute can hide the
     * same instance.
     */
    private ProgressDialog progress;
    public String groupsstring;
    private LinearLayout segmentLayout;
    private CheckBox activationCheckbox;
    private CheckBox confirmBonusCheckbox;
    private ImageView back;
    private Spinner filter_per_segmentProvider;
    private List<String> segmentCategoryList;
    private ArrayAdapter<String> segmentCategoryAdapter;
    private ImageView segment_img;
    private String SegmentTitle = "";
    public String sentDate;
    /**
     * Set by the check at the end of onCreate and then by the email watcher; the confirm handler
     * refuses to save while it is false.
     */
    public Boolean validEmail = false;
    private String[] arraySpinner;
    public List<UserGroup> groups;
    // SendProfile tasks still running; OK closes the screen only when none is left, so no later
    // result shows its dialog on a finished screen.
    private int runningSends = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If there is no extras Bundle, the first call throws, the empty catch swallows it, and
        // SegmentTitle keeps its "" default.
        try {
            Bundle extras = getIntent().getExtras();
            SegmentTitle = extras.getString("SegmentTitle");
            groupsstring = extras.getString("groupsstring");
            sentDate = extras.getString("sentdate");
        } catch (Exception e) {

        }
        // The group request runs on its own thread because Android does not allow network calls on
        // the main thread.
        Thread groupsThread = new Thread(new Runnable() {
            public void run() {

                // This compares references with the literal, so a groupsstring from the intent, or
                // a null one, takes the fetch branch.
                if (groupsstring != "") {
                    try {
                        // The request identifies the client by clientID and passes source as sid.
                        String query_url = Const.api + "GetMyUserGroups?cid=" + AppController.credentials.clientID + "&sid=" + source;
                        HttpGet request = new HttpGet(query_url);
                        HttpClient client = new DefaultHttpClient();
                        HttpResponse response;
                        response = client.execute(request);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String json_string = EntityUtils.toString(response.getEntity());
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type
                            // List<UserGroup>, which erasure would otherwise lose, so Gson can
                            // build typed elements.
                            Type listType = new TypeToken<List<UserGroup>>() {
                            }.getType();
                            groups = gson.fromJson(json_string, listType);
                            if (groups != null) {
                                String groupNames = "";
                                // The names are joined with a leading space: groups A and B give "
                                // A B". sentDate ends up holding the last group's value.
                                for (int i = 0; i < groups.size(); i++) {
                                    groupNames = groupNames + " " + groups.get(i).GroupName;
                                    sentDate = groups.get(i).sentDate;

                                }
                                // The text is written only when source is non-empty, because the
                                // groups field is visible only in that layout.
                                if (source != "") {
                                    usergroups.setText(groupNames);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged. groups stays null and the groups field keeps
                        // its text.
                        e.printStackTrace();
                    }
                } else {
                    if (source != "") {
                        usergroups.setText(groupsstring);
                    }
                }

            }
        });
        groupsThread.start();
        // The groups thread already runs before the layout is set, so it can reach usergroups
        // before DeclareViews has assigned it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        back = (ImageView) findViewById(R.id.profile_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        segmentLayout = (LinearLayout) findViewById(R.id.SegmentLayout);
        // This must run before any code below, because the layout switch, the listeners and
        // tryPopulateView all use the fields it assigns.
        DeclareViews();
        // With a source, the spinner section is hidden and the provider info is shown. Without
        // one, the button starts as Shrani and both the info and groups sections are hidden.
        if (source != "") {
            segmentLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            confirm.setText("Shrani");
            groupsstringSegment.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
        birthDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showDialog with this id makes the system call onCreateDialog, which builds the
                // date picker from mYear, mMonth and mDay.
                showDialog(DATE_DIALOG_ID);
            }
        });
        // get the current date
        final Calendar c = Calendar.getInstance();
        // Today's date seeds the picker and the label. tryPopulateView then overwrites the label
        // if the stored profile has a Date.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // display the current date (this method is below)
        updateDisplay();
        // The order of the entries matters: position 0 is stored as GenderIndex 0, which
        // SendProfile sends as Gender "1"; any other position is sent as "0".
        arraySpinner = new String[]{
                getResources().getString(R.string.moski), getResources().getString(R.string.zenska)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, arraySpinner);
        gender.setAdapter(adapter);
        gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The position is written straight into the static profile, which tryPopulateView
                // has already set before any selection event arrives.
                profile.GenderIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        filter_per_segmentProvider = (Spinner) findViewById(R.id.filter_per_segmentProvider);
        segment_img = (ImageView) findViewById(R.id.segment_drop_img);
        // tryPopulateView must run before initSegmentSpinner. It sets profile and the field
        // values, and the spinner listener needs confirm from DeclareViews.
        tryPopulateView();
        initSegmentSpinner();
        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_per_segmentProvider.performClick();
            }
        });
        TextView gdprAgreeInfoText = (TextView) findViewById(R.id.gdprAgreeInfoText);
        // LinkMovementMethod makes the links in the consent text respond to taps.
        gdprAgreeInfoText.setMovementMethod(LinkMovementMethod.getInstance());

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent box is checked first, so no other validation runs until it is
                // ticked.
                if (!check_gdpr.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setMessage(getResources().getString(R.string.napacenCheck));
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    return;
                }
                // Name, surname, city and phone are required. Address may be empty, and email is
                // judged only by validEmail.
                if (!name.getText().toString().equals("") && !surname.getText().toString().equals("") && !city.getText().toString().equals("") && !phone.getText().toString().equals("")) {

                    if (validEmail == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                        builder.setMessage("Popravite vnešen Epoštni naslov");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "DA",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.show();
                        return;
                    }
                    // The form is copied into the shared profile; GenderIndex is already there
                    // from the spinner listener.
                    profile.Name = name.getText().toString();
                    profile.Surname = surname.getText().toString();
                    profile.Address = address.getText().toString();
                    profile.City = city.getText().toString();
                    profile.Date = birthDate.getText().toString();
                    profile.Email = email.getText().toString();
                    profile.Phone = phone.getText().toString();
                    profile.AActivation = activationCheckbox.isChecked();
                    profile.ConfirmBonus = confirmBonusCheckbox.isChecked();
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(ProfileActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    Gson gson = new Gson();
                    // Saved under the key "Profile", which tryPopulateView and getProfile read
                    // back on the next visit.
                    editor.putString("Profile", gson.toJson(profile));
                    editor.apply();
                    // With no source, the spinner position picks the action: 0 only saves, 1 sends
                    // to every provider, and higher positions send to the matching provider.
                    if (source.equals("")) {
                        switch (selectedSegmentCategoryIndex) {
                            // Position 0 saves locally and closes without a network call.
                            case 0:
                                finish();
                                break;
                            // If the providers list is empty, no task starts and the screen stays
                            // open with nothing sent.
                            case 1:
                                // One SendProfile per provider. Each shows its own result dialog,
                                // and OK calls finish() once no send is still running.
                                for (Provider p : AppController.providers) {
                                    // The dialog is created once and shown again on each loop
                                    // pass; showing an already visible dialog only keeps it up.
                                    if (progress == null) {
                                        progress = MyProgress.createProgressDialog(ProfileActivity.this);
                                    }
                                    progress.show();
                                    new SendProfile(ProfileActivity.this, profile, AppController.credentials, Integer.toString(p.ID)).execute();
                                }
                                break;
                            // Positions from 2 upward hold provider titles in
                            // AppController.providers order, so position 2 maps to the first
                            // provider's ID through providerID.
                            default:
                                if (progress == null) {
                                    progress = MyProgress.createProgressDialog(ProfileActivity.this);
                                }
                                progress.show();
                                new SendProfile(ProfileActivity.this, profile, AppController.credentials, String.valueOf(providerID(selectedSegmentCategory))).execute();
                                break;
                        }
                    } else {
                        // A non-empty source is posted to that single target.
                        if (progress == null) {
                            progress = MyProgress.createProgressDialog(ProfileActivity.this);
                        }
                        progress.show();
                        new SendProfile(ProfileActivity.this, profile, AppController.credentials, source).execute();
                    }
                } else {
                    // Shown when any of the four required fields is empty.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                    builder.setMessage("Izpolnite obvezna polja označena z (*).");
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            }
        });
        // The text watcher is added only after tryPopulateView has set the stored email, so that
        // stored value must be checked here or validEmail would stay false.
        if (email != null && !email.equals("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(this.email.getText().toString().trim()).matches()) {
                validEmail = true;
            }
        }
        this.email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher runs on every edit, so a toast appears after each keystroke. An
                // empty field never counts as valid.
                if (Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches() && s.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Veljaven Epoštni naslov", Toast.LENGTH_SHORT).show();
                    validEmail = true;
                } else {
                    Toast.makeText(getApplicationContext(), "Neveljaven Epoštni naslov", Toast.LENGTH_SHORT).show();
                    validEmail = false;
                }
            }
        });

    }

    /**
     * Loads the stored profile the same way tryPopulateView does, replaces the static profile and
     * returns it. A missing entry yields a new Profile.
     */
    public Profile getProfile() {
        Gson gson = new Gson();
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ProfileActivity.this);
        String storedProfile = settings.getString("Profile", "");
        if (storedProfile != "") {
            profile = gson.fromJson(storedProfile, Profile.class);
        } else {
            profile = new Profile();
        }
        return profile;

    }

    /**
     * Stays at -1 until the spinner listener first fires.
     */
    private int selectedSegmentCategoryIndex = -1;
    private String selectedSegmentCategory = "";

    /**
     * The list is built only once. Its fixed entries are position 0 (save only) and position 1
     * (all providers), followed by each provider Title in list order.
     */
    private void initSegmentSpinner() {
        if (segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<>();
            segmentCategoryList.add("Nobena");
            segmentCategoryList.add("Vse občine");
            if (AppController.providers != null && AppController.providers.size() != 0) {
                for (Provider provider : AppController.providers) {
                    segmentCategoryList.add(provider.Title);
                }
            }
            String[] segmentCategoryArray = new String[segmentCategoryList.size()];
            segmentCategoryArray = segmentCategoryList.toArray(segmentCategoryArray);
            segmentCategoryAdapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_spinner_item, segmentCategoryArray);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
            // Preselects the entry whose text equals SegmentTitle; getPosition returns -1 when no
            // entry matches.
            if (!SegmentTitle.equals("")) {
                int spinnerPosition = segmentCategoryAdapter.getPosition(SegmentTitle);
                filter_per_segmentProvider.setSelection(spinnerPosition);
            }
        }
        // The listener is attached on every call, outside the null check, and it records both the
        // text and the index that the confirm handler switches on.
        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
                selectedSegmentCategoryIndex = position;
                // The button label follows the action: Shrani for position 0, which only saves,
                // and Pošlji for every position that sends.
                if (selectedSegmentCategoryIndex == 0) {
                    confirm.setText("Shrani");
                } else {
                    confirm.setText("Pošlji");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Returns the ID of the first provider whose Title equals the given text (the spinner shows the
     * titles as they are). Returns null when nothing matches.
     */
    public String providerID(String source) {
        for (Provider provider : AppController.providers) {
            if (provider.Title.equals(source)) {
                return Integer.toString(provider.ID);
            }
        }
        return null;
    }

    /**
     * The fields are filled here before the email watcher exists, so filling them does not raise
     * toasts or change validEmail.
     */
    private void tryPopulateView() {
        Gson gson = new Gson();
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ProfileActivity.this);
        String storedProfile = settings.getString("Profile", "");
        if (storedProfile != "") {
            profile = gson.fromJson(storedProfile, Profile.class);
        } else {
            profile = new Profile();
        }
        name.setText(profile.Name);
        surname.setText(profile.Surname);
        address.setText(profile.Address);
        city.setText(profile.City);
        phone.setText(profile.Phone);

        if (profile.Email != null)
            email.setText(profile.Email);

        if (profile.Date != null) {
            birthDate.setText(profile.Date);
        }
        // The explicit null check avoids unboxing a null Boolean. A box that is already checked is
        // never unchecked here.
        if (profile.AActivation != null && profile.AActivation == true) {
            activationCheckbox.setChecked(true);
        }
        if (profile.ConfirmBonus != null && profile.ConfirmBonus == true) {
            confirmBonusCheckbox.setChecked(true);
        }
        // Restores the gender spinner, which also fires its listener and writes the same index
        // back.
        gender.setSelection(profile.GenderIndex);

    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Stores the picked values and refreshes the label. The next dialog opens on this date
        // because onCreateDialog reads these fields.
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    // updates the date we display in the TextView
    private void updateDisplay() {
        // The label has no zero padding: day 7 with month index 0 shows "7.1." followed by the
        // year. SendProfile relies on these dots to split the parts.
        birthDate.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(mDay).append(".").append(mMonth + 1).append(".")
                .append(mYear));
    }

    /**
     * The id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog; any other id returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
        }
        return null;
    }

    /**
     * Every lookup depends on setContentView having loaded activity_profile first.
     */
    private void DeclareViews() {
        this.name = (EditText) findViewById(R.id.profileName);
        this.surname = (EditText) findViewById(R.id.profileSurname);
        this.address = (EditText) findViewById(R.id.profileAddress);
        this.city = (EditText) findViewById(R.id.profileCity);
        this.usergroups = (EditText) findViewById(R.id.profileGroups);
        this.email = (EditText) findViewById(R.id.profileEmail);
        this.phone = (EditText) findViewById(R.id.profilePhone);
        this.gender = (Spinner) findViewById(R.id.profileGender);
        this.birthDate = (TextView) findViewById(R.id.profileDate);
        this.confirm = (Button) findViewById(R.id.profileConfirm);
        this.check_gdpr = (CheckBox) findViewById(R.id.checkbox_gdpr);
        this.infoLayout = (LinearLayout) findViewById(R.id.profileProviderInfo);
        this.groupsstringSegment = (LinearLayout) findViewById(R.id.selectedGroupsSegment);
        this.activationCheckbox = (CheckBox) findViewById(R.id.checkbox_activate);
        this.confirmBonusCheckbox = (CheckBox) findViewById(R.id.checkbox_confirm_bonus);
    }

    /**
     * Uses the same pattern as the watcher but does not trim the input.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An inner class, so it can read and change runningSends and progress and call finish on the
     * enclosing activity.
     */
    public class SendProfile extends AsyncTask<String, String, Boolean> {
        private Profile profile;
        private Credentials credentials;
        private Context ctx;
        private String sendTO;

        public SendProfile(Context ctx, Profile profile, Credentials credentials,
                           String sendTO) {
            this.profile = profile;
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute and onPostExecute both run on the main thread, so runningSends changes
            // only there and needs no locking.
            runningSends++;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                String niz = "";
                // The label's day, month and year parts become "month,day,year". Any label that
                // does not split into exactly three parts sends an empty Date.
                String[] dob = profile.Date.split("\\.");
                if (dob.length == 3) {
                    niz = dob[1] + "," + dob[0] + "," + dob[2];
                }
                String gender = "";
                // Gender position 0 is sent as "1" and any other index as "0".
                if (profile.GenderIndex == 0) {
                    gender = "1";
                } else {
                    gender = "0";
                }
                String url = Const.api + "SendClientInformationPost/";
                HttpPost post = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("cID", credentials.clientID));
                // sendTO is the provider ID or the source value chosen by the confirm handler.
                nameValuePairs.add(new BasicNameValuePair("sID", sendTO));
                nameValuePairs.add(new BasicNameValuePair("Hash", credentials.hash));
                nameValuePairs.add(new BasicNameValuePair("Name", profile.Name));
                nameValuePairs.add(new BasicNameValuePair("Surname", profile.Surname));
                nameValuePairs.add(new BasicNameValuePair("Address", profile.Address));
                nameValuePairs.add(new BasicNameValuePair("City", profile.City));
                nameValuePairs.add(new BasicNameValuePair("Date", niz));
                nameValuePairs.add(new BasicNameValuePair("Email", profile.Email));
                nameValuePairs.add(new BasicNameValuePair("Phone", profile.Phone));
                nameValuePairs.add(new BasicNameValuePair("ConfirmBonus", profile.ConfirmBonus.toString()));
                nameValuePairs.add(new BasicNameValuePair("Gender", gender));
                // The fields are sent as a UTF-8 form-encoded body.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpClient client = new DefaultHttpClient();
                HttpResponse response;
                response = client.execute(post);
                // Only status 200 counts as success. The body is read but not used.
                if (response.getStatusLine().getStatusCode() == 200) {
                    EntityUtils.toString(response.getEntity());
                    return true;
                } else return false;

            } catch (IOException e) {
                // An I/O failure is only logged, and the method falls through to return false,
                // which shows the error dialog.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean userData) {
            // This hides the activity's shared progress dialog, which the click handler created
            // before execute, once the last running send has ended, so the screen cannot be left
            // while a result is still to come.
            runningSends--;
            if (runningSends == 0) {
                progress.hide();
            }
            // Each send shows its own dialog, so sending to every provider can stack one dialog
            // per provider.
            if (userData) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(getResources().getString(R.string.osebniPodatkiPoslani1));
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // On both success and failure, OK closes the activity once no
                                // other send is still running.
                                if (runningSends == 0) {
                                    finish();
                                }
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
                                // Same rule as on success: OK closes the screen only when no send
                                // is still running.
                                if (runningSends == 0) {
                                    finish();
                                }
                            }
                        });
                builder.show();
            }
        }
    }
}
