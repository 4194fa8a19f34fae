/*
 * Hosts the event screens in one fragment placeholder under a header bar with a search box, a
 * segment (provider) spinner and a category spinner, and forwards typed text and the chosen
 * category to whichever event list fragment is showing. The segment spinner lists main-sender
 * providers from AppController. Choosing one rebuilds the category spinner from the categories
 * whose sID equals that provider's ID, as found by providerID. Menu clicks either swap fragments
 * onto the back stack or start other activities, and the scan button starts DecoderActivity after
 * a camera permission check. A background post asks the server whether the user is activated and
 * opens the event form or the ticket screen from the reply, while language and credential changes
 * end the activity with a "Restart" result.
 */
package si.branevia.infohub.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.DogodekDetailsFragment;
import si.branevia.infohub.Fragments.DogodekListFragment;
import si.branevia.infohub.Fragments.DogodekMenuFragment;
import si.branevia.infohub.Fragments.DogodekMineListFragment;
import si.branevia.infohub.Fragments.InfoDogodekFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.Filter;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class DogodekMenuActivity extends MyBaseActivity {

    /**
     * Posts the client ID and hash from AppController.credentials, with a provider ID, to the
     * IsUserActivatedPost endpoint off the UI thread. It then routes the reply on the UI thread to
     * OpenDogodek or UserIsActivated.
     */
    public class SendProfileIsUserActivated extends AsyncTask<String, String, String> {

        private Credentials credentials;
        private Context ctx;
        /**
         * Provider ID sent as the sID parameter; isUserKnown passes the first provider's ID here.
         */
        private String sendTO;
        private Profile profile;


        public SendProfileIsUserActivated(Context ctx, Credentials credentials, String sendTo){
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The varargs passed to execute are not read; every request value comes from fields and
         * AppController.
         */
        @Override
        protected String doInBackground(String... args) {

            // Stays empty unless the server answers 200, so a network failure or any other status
            // reaches onPostExecute as "", which opens the event form.
            String result = "";
            try {
                String urlPath = Const.api + "IsUserActivatedPost/";
                HttpPost httpPost = new HttpPost(urlPath);
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();

                postParams.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
                postParams.add(new BasicNameValuePair("sID", sendTO));
                postParams.add(new BasicNameValuePair("Hash", AppController.credentials.hash));

                // Form-encodes the three parameters as UTF-8 in the order cID, sID, Hash.
                httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
                // Making HTTP Request
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // A new client is made per call; execute blocks this worker thread until the
                // server answers or throws IOException, which is printed and leaves result empty.
                HttpResponse response = httpClient.execute(httpPost);

                // response status code - 200 ok
                int statusCode = response.getStatusLine().getStatusCode();

                if(statusCode == HttpStatus.SC_OK) {
                    // The whole response body is returned as text, unparsed, and decides the
                    // branch taken in onPostExecute.
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Every zero or empty form of reply opens the event form with "1": null, "", "null",
            // 0, quoted "0", or any reply whose characters between the first and last are "0",
            // such as "[0]". The length check comes first, so substring is never reached on a
            // reply shorter than two characters.
            if(result == null || result.isEmpty()|| result.equals("null")|| result.equals("0") || result.equals("\"0\"")|| result.length() > 1 && result.substring(1, result.length() - 1).equals("0")){
                OpenDogodek("1");
            } else {
                if(result.length() > 1 && result.substring(1, result.length() - 1).equals("0")){
                    OpenDogodek("1");
                }
                // Any other non-empty reply is handed unchanged to TicketActivity as its UserInfo
                // extra.
                UserIsActivated(result);

            }
        }
    }

    private TextView titleText;
    private ImageView back;
    private ImageView searchBtn;
    private ImageView pobudeDropdown;
    private EditText editTexbox;
    private ImageView scanImg;
    /**
     * Segment (provider) spinner and event category spinner; the category spinner is rebuilt every
     * time the segment selection changes.
     */
    private Spinner filter_per_segmentProvider, filterPobudeCat;
    /**
     * Display strings for the two spinners; PobudeCategoryList always has "Vse kategorije" at
     * index 0, ahead of one entry per item of LoadedKategorije.
     */
    private List<String> PobudeCategoryList, segmentCategoryList;
    /**
     * Categories in the same order as PobudeCategoryList from index 1 on, so spinner position p
     * maps to LoadedKategorije.get(p - 1).
     */
    private List<Kategorija> LoadedKategorije;
    private LinearLayout segmentSelector,dropPobudeBtn;
    /**
     * Whether the search box is shown; the search button flips it on each tap.
     */
    private Boolean SearchActive = false;
    /**
     * Stays -1 until the category spinner reports a selection.
     */
    private int selectedPobudeCategoryIndex = -1;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    private ArrayAdapter<String> segmentCategoryAdapter;
    private ImageView segment_img;
    /**
     * Stays the literal "" when the activity is started without extras, and onCreate uses that to
     * pick the menu fragment over the info fragment.
     */
    private String source = "";

    private int selectedSegmentCategoryIndex = -1;
    /**
     * Title of the selected provider; providerID turns it into the ID that filters the category
     * list.
     */
    private String selectedSegmentCategory = "";

    public Filter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, getExtras returns null and the call throws; the empty catch then leaves
        // source as "".
        try {
            Bundle extras = getIntent().getExtras();
            source = extras.getString("source");
        }catch (Exception ex){

        }

        setContentView(R.layout.activity_dogodek_menu);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A recreated activity keeps the screens its fragment manager restored.
        if (source!="") {
            transaction.replace(R.id.dogodek_placeholder, new InfoDogodekFragment());
            if (savedInstanceState == null)
                transaction.commit();
        } else {
            transaction.replace(R.id.dogodek_placeholder, new DogodekMenuFragment());
            if (savedInstanceState == null)
                transaction.commit();
        }


        // The header views must be bound before initSegmentSpinner and initCategorySpinner, which
        // set adapters and listeners on them.
        filter_per_segmentProvider = (Spinner)findViewById(R.id.filter_per_segmentProvider);
        filterPobudeCat = (Spinner)findViewById(R.id.filter_per_pobudecat);
        segment_img = (ImageView)findViewById(R.id.segment_drop_img);
        segmentSelector = (LinearLayout)findViewById(R.id.segmentSelector);
        pobudeDropdown = (ImageView)findViewById(R.id.pobudeC_img);
        dropPobudeBtn = (LinearLayout)findViewById(R.id.dropPobudeKat);
        filter = new Filter(DogodekMenuActivity.this);
        // The segment spinner is set up first so its selected title is known when the category
        // list is built; with no main-sender providers, getSelectedItem is null and
        // selectedSegmentCategory stays "".
        initSegmentSpinner();
        if(filter_per_segmentProvider.getSelectedItem()!=null) {
            selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
        }
        // While selectedSegmentCategory is still "", providerID returns the first provider's ID
        // when providers is not empty, because every title contains the empty string.
        initCategorySpinner();

        titleText = (TextView) findViewById(R.id.settingsTitle);

        back = (ImageView) findViewById(R.id.settings_back);
        // Goes through onBackPressed, so a fragment on the back stack is popped before the
        // activity itself closes.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DogodekMenuActivity.this.onBackPressed();
                return;
            }
        });

        // Shown on start; SetSearchVisible(false) can hide it again.
        searchBtn = (ImageView) findViewById(R.id.searchImagePobude);
        searchBtn.setVisibility(View.VISIBLE);

        editTexbox = (EditText) findViewById(R.id.editSearch);
        // The arrow image opens the segment spinner's dropdown, the same as tapping the spinner.
        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_per_segmentProvider.performClick();
            }
        });
        // The first tap shows the box, focuses it and asks for the keyboard; the next tap hides
        // both.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SearchActive) {
                    SearchActive = true;
                    editTexbox.setVisibility(View.VISIBLE);
                    editTexbox.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTexbox, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    SearchActive = false;
                    editTexbox.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTexbox.getWindowToken(), 0);
                }
            }
        });
        // Each change is offered to the placeholder fragment as both list types. The cast that
        // does not match throws ClassCastException and is swallowed, as is a missing fragment. So
        // only a DogodekListFragment or DogodekMineListFragment gets the text, and any other
        // screen ignores it.
        editTexbox.addTextChangedListener(new TextWatcher() {
                                              @Override
                                              public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                              }

                                              @Override
                                              public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  try {
                                                      FragmentManager fragmentManager = DogodekMenuActivity.this.getSupportFragmentManager();
                                                      DogodekListFragment fragment = (DogodekListFragment) fragmentManager.findFragmentById(R.id.dogodek_placeholder);
                                                      fragment.UpdateSearch(s);
                                                  } catch (Exception ex) {

                                                  }
                                                  try {
                                                      FragmentManager fragmentManager = DogodekMenuActivity.this.getSupportFragmentManager();
                                                      DogodekMineListFragment fragment = (DogodekMineListFragment) fragmentManager.findFragmentById(R.id.dogodek_placeholder);
                                                      fragment.UpdateSearch(s);
                                                  } catch (Exception ex) {

                                                  }
                                              }

                                              @Override
                                              public void afterTextChanged(Editable s) {
                                              }
                                          }
        );


        // Losing focus hides the box without resetting SearchActive.
        editTexbox.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    editTexbox.setVisibility(View.GONE);
                }
            }
        });
        scanImg = (ImageView) findViewById(R.id.scanImg);
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartDecoderActivity();

            }
        });
    }
    /**
     * Builds the adapter only on the first call, from providers whose Segment.IsMainSender is
     * true, kept in AppController.providers order. The selection listener is attached on every
     * call.
     */
    private void initSegmentSpinner() {
        if (segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<String>();
            if(AppController.providers!=null) {
                if (AppController.providers.size() != 0) {
                    for (Provider prvi : AppController.providers) {
                        // IsMainSender is a Boolean that may be null, so it is checked before
                        // unboxing; null counts the same as false.
                        if (prvi.Segment.IsMainSender != null) {
                            if (prvi.Segment.IsMainSender == true) {
                                 segmentCategoryList.add(prvi.Title);
                            }
                        }
                    }
                }
            }
            // An empty list still yields an adapter; the spinner then shows nothing and
            // getSelectedItem returns null.
            String[] segmentCategoryArray = segmentCategoryList.toArray(new String[segmentCategoryList.size()]);
            segmentCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, segmentCategoryArray);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
                   }
        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?>parent, View view, int position, long id) {
                // Each selection, including the one Spinner reports for its initial item, rebuilds
                // the category spinner for the new provider. This puts the category choice back on
                // "all".
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
                selectedSegmentCategoryIndex = position;
                initCategorySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Rebuilds both category lists and a new adapter from
     * AppController.infoHubData.kategorijeDogodki, keeping only categories whose sID equals
     * providerID(selectedSegmentCategory). Setting the new adapter returns the spinner to position
     * 0.
     */
    private void initCategorySpinner() {
        PobudeCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();

        // Always at position 0, so the list is never empty and selecting it means no category
        // filter.
        PobudeCategoryList.add("Vse kategorije");
        if (AppController.infoHubData.kategorijeDogodki != null) {
            if (AppController.infoHubData.kategorijeDogodki.size() > 0) {
                for (Kategorija kat : AppController.infoHubData.kategorijeDogodki) {
                    // providerID may return null; equals(null) is then false for every category,
                    // and only "Vse kategorije" is listed.
                    if(kat.sID.equals(providerID(selectedSegmentCategory))){
                        PobudeCategoryList.add(kat.Name);
                        LoadedKategorije.add(kat);
                    }
                }
            }
        }


        String[] pobudeCategoryArray = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);
        pobudeCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pobudeCategoryArray);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterPobudeCat.setAdapter(pobudeCategoryAdapter);
        filterPobudeCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Kept because the fragments receive the raw spinner position along with the
                // category ID.
                selectedPobudeCategoryIndex = position;
                // index 0 is "all categories", so the loaded category is one position back
                try {
                    // Position 3 sends LoadedKategorije.get(2).ID parsed as an int. Position 0
                    // ("all categories") sends 0, which clears the category search. The cast rule
                    // is the same as in the text watcher.
                    FragmentManager fragmentManager = DogodekMenuActivity.this.getSupportFragmentManager();
                    DogodekListFragment fragment = (DogodekListFragment) fragmentManager.findFragmentById(R.id.dogodek_placeholder);
                    fragment.UpdateDropSearch(selectedPobudeCategoryIndex, selectedPobudeCategoryIndex == 0 ? 0 : Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex - 1).ID));
                } catch (Exception ex) {

                }
                try {
                    FragmentManager fragmentManager = DogodekMenuActivity.this.getSupportFragmentManager();
                    DogodekMineListFragment fragment = (DogodekMineListFragment) fragmentManager.findFragmentById(R.id.dogodek_placeholder);
                    fragment.UpdateDropSearch(selectedPobudeCategoryIndex, selectedPobudeCategoryIndex == 0 ? 0 : Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex - 1).ID));
                } catch (Exception ex) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Re-attached on each rebuild; the arrow image opens the category dropdown.
        pobudeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPobudeCat.performClick();
            }
        });

    }

    /**
     * Passing true shows the search button, the category dropdown and the segment selector again;
     * false hides them.
     */
    public void SetSearchVisible(Boolean search){
        if (search){
            searchBtn.setVisibility(View.VISIBLE);
            dropPobudeBtn.setVisibility(View.VISIBLE);
            segmentSelector.setVisibility(View.VISIBLE);
        }else{
            dropPobudeBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.INVISIBLE);
            segmentSelector.setVisibility(View.GONE);
            // The keyboard is hidden through the search button's window token, which belongs to
            // the same window as the search box.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
        }
    }

    /**
     * Starts DecoderActivity with request code 1 when the camera permission is already held.
     * Otherwise it asks for the permission with request code 345, and onRequestPermissionsResult
     * starts the decoder once the user grants it.
     */
    public void StartDecoderActivity() {
        if (ContextCompat.checkSelfPermission(DogodekMenuActivity.this,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DogodekMenuActivity.this,
                    new String[]{android.Manifest.permission.CAMERA}, 345);
        }else{
            Intent i = new Intent(DogodekMenuActivity.this, DecoderActivity.class);
            startActivityForResult(i, 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only the camera request started in StartDecoderActivity is handled; an empty
        // grantResults, as when the request is interrupted, or a denial starts nothing.
        if(requestCode == 345){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(DogodekMenuActivity.this, DecoderActivity.class);
                startActivityForResult(i, 1);
            }
        }
    }

    public void ChangeSettingsTitle(String title){
        titleText.setText(title);
    }

    /**
     * Shared click handler for the menu buttons, dispatched on view ID. Event screens replace the
     * placeholder and go on the back stack, so Back returns to the menu. Home, profile, providers
     * and settings start activities, settings with request code 2, and createDogodek opens the
     * event form with "1".
     */
    public void dogodekItemClicked(View v){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment frag;
        switch (v.getId()) {
            case R.id.Home:
                Intent intentHome = new Intent(DogodekMenuActivity.this, MainActivity.class);
                startActivity(intentHome);
                frag = null;
                break;
            case R.id.createDogodek:
                OpenDogodek("1");
                frag = null;
                break;
            case R.id.infoDogodek:
                frag = new InfoDogodekFragment();
                break;
            case R.id.listDogodek:
                frag = DogodekListFragment.newInstance(1);
                break;
            case R.id.listMineDogodek:
                frag = DogodekMineListFragment.newInstance(1);
                break;
            case R.id.profileBtn:
                Intent intentProfile = new Intent(DogodekMenuActivity.this, ProfileActivity.class);
                startActivity(intentProfile);
                frag = null;
                break;
            case R.id.providersBtn:
                Intent intentProvider = new Intent(DogodekMenuActivity.this, ProvidersActivity.class);
                startActivity(intentProvider);
                frag = null;
                break;
            case R.id.settingsBtn:
                Intent intentSet = new Intent(DogodekMenuActivity.this,SettingsActivity.class);
                startActivityForResult(intentSet,2);
                frag = null;
                break;
            default:
                frag = null;
        }
        // Only the fragment cases reach the transaction; for the others, the transaction begun
        // above is left uncommitted.
        if (frag != null) {
            transaction.replace(R.id.dogodek_placeholder, frag);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * An unlisted view ID leaves the language unchanged.
     */
    public void lanSelected(View v){
        switch (v.getId()) {
            case R.id.lanEn:
                setLocale("en");
                break;
            case R.id.lanSl:
                setLocale("sl");
                break;
            case R.id.lanDe:
                setLocale("de");
            break;
        }

    }
    /**
     * Switches the resource locale to the given language code, then ends this activity with
     * RESULT_OK and the extra result "Restart" for the activity that started it.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Applies the new locale to this context's Resources before finishing, so strings loaded
        // from them afterwards use the chosen language.
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent();
        refresh.putExtra("result", "Restart");
        setResult(RESULT_OK, refresh);
        finish();
    }

    /**
     * Checks activation against only the first provider in AppController.providers; with null or
     * empty providers no request is sent and nothing opens.
     */
    public void isUserKnown() {
        List<Provider> providers = AppController.providers;
        if (providers != null) {
            if (!providers.isEmpty() ) {
                Provider provider = providers.get(0);

                String  sendTo = String.valueOf(provider.ID);

                SendProfileIsUserActivated sendProfileActivationTask = new SendProfileIsUserActivated(this, AppController.credentials, sendTo);
                // Started with no arguments because the task reads its request values from the
                // constructor fields and AppController.
                sendProfileActivationTask.execute();
            }
        }
    }
    /**
     * Passes the raw server reply to TicketActivity under the UserInfo extra.
     */
    public void UserIsActivated(String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(DogodekMenuActivity.this);

        Intent i = new Intent(DogodekMenuActivity.this, TicketActivity.class);
        i.putExtra("UserInfo", text);
        startActivity(i);
    }
    /**
     * Shows the details fragment for the given event on the back stack, so Back returns to the
     * list that opened it.
     */
    public void NavigateToEventDetails(int id) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.dogodek_placeholder, DogodekDetailsFragment.newInstance(id));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Linear search of AppController.infoHubData.Dogodki comparing each string ID with id written
     * in decimal. For example, 42 matches ID "42" but not "042", and null is returned when nothing
     * matches.
     */
    public Dogodek GetDogodek(int id) {

        String mID = Integer.toString(id);

        for (Dogodek dogod : AppController.infoHubData.Dogodki) {
            if(dogod.ID.equals(mID)){
                return dogod;

            }
        }

        return null;
    }
    /**
     * Returns the ID of the first provider whose Title contains segName, so matching is by
     * substring: segName "Park" would match a provider titled "City Park". Returns null when none
     * match.
     */
    public String providerID(String segName){
        String id = "";
        for (Provider prov : AppController.providers){
            if(prov.Title.contains(segName)){
                id = Integer.toString(prov.ID);
                return id;
            }
        }
        return null;
    }

    /**
     * Opens DogodekActivity with text as its UserInfo extra; every caller here passes "1".
     */
    public void OpenDogodek(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DogodekMenuActivity.this);



        Intent i = new Intent(DogodekMenuActivity.this, DogodekActivity.class);
        i.putExtra("UserInfo", text);
        startActivity(i);
    }
    /**
     * Saves the credentials as JSON under "credentials" and removes the "Notifications" and
     * "Providers" entries from default preferences. It then ends with the same "Restart" result
     * that setLocale returns.
     */
    public void completeReboot(Credentials credentials) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        Gson gson = new Gson();
        String mCredentialsJson = gson.toJson(credentials);
        editor.putString("credentials", mCredentialsJson);
        editor.remove("Notifications").apply();
        editor.remove("Providers").apply();
        editor.apply();

        Intent refresh = new Intent();
        refresh.putExtra("result", "Restart");
        setResult(RESULT_OK, refresh);
        finish();

    }
}
