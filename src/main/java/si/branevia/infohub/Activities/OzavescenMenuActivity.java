/*
 * Hosts a set of screens in one placeholder container and swaps fragments there: an info screen or
 * a menu on start, then lists, a personal list and a details view, each added to the back stack.
 * The toolbar search box and the filter spinners forward typed text and chosen positions to
 * whichever list fragment currently fills the placeholder. Categories depend on the chosen
 * provider segment, so the segment spinner must be set before the category spinner is rebuilt.
 * Shared data comes from static AppController fields (providers, infoHubData, credentials). A
 * background POST decides whether the user goes to TicketActivity or OzavescenActivity, and a
 * language change or credential reset finishes the activity with a "Restart" result.
 */
package si.branevia.infohub.Activities;

import android.app.Activity;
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
import si.branevia.infohub.Fragments.InfoOzavescenFragment;
import si.branevia.infohub.Fragments.OzavescenDetailsFragment;
import si.branevia.infohub.Fragments.OzavescenListFragment;
import si.branevia.infohub.Fragments.OzavescenMenuFragment;
import si.branevia.infohub.Fragments.OzavescenMyListFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.Filter;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

/**
 * Activity for the screens stacked in R.id.ozavescen_placeholder; the list fragments there take
 * filter and search updates from the toolbar controls set up here.
 */
public class OzavescenMenuActivity extends MyBaseActivity {
    private ArrayAdapter<String> pobudeCategoryAdapter, pobudeStatusAdapter;
    private List<String> PobudeCategoryList, PobudeStatusList, segmentCategoryList;
    private List<Kategorija> LoadedKategorije;
    private String[] arraySpinnerStatus;
    private String[] arraySpinner;
    private Spinner filterPobudeCat, filterPobudeStatus, filter_per_segmentProvider;
    private ImageView pobudeDropdown, pobudeDropdownStatus, searchBtn, segment_img, back;
    private TextView titleText;
    public Filter filter;
    private LinearLayout dropPobudeBtn,dropPobudeSBtn, dropPobudeSort, segmentSelector;
    private EditText editTexbox;
    /**
     * Tracks whether the search box was opened by the search button; the focus listener can hide
     * the box without resetting this flag.
     */
    private Boolean SearchActive = false;
    /**
     * Spinner positions, -1 until the matching spinner reports a selection.
     */
    private int selectedPobudeCategoryIndex = -1, selectedPobudeStatusIndex = -1,
            selectedSegmentCategoryIndex = -1;
    private ArrayAdapter<String> segmentCategoryAdapter;
    /**
     * Title of the chosen provider segment; initCategorySpinner maps it back to a provider ID
     * through providerID.
     */
    private String selectedSegmentCategory = "";
    private String source = "";
    private ImageView scanImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent has no extras the exception is swallowed and source keeps its initial
        // ""; that, a missing key (null) or an empty string selects the menu fragment below.
        try {
            // Reads the optional "source" extra; when it is missing, getExtras() returns null and
            // the call throws.
            source = getIntent().getExtras().getString("source");
        } catch (Exception ex){

        }
        setContentView(R.layout.activity_ozavescen_menu);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A recreated activity keeps the screens its fragment manager restored.
        if(source != null && !source.isEmpty()){
            InfoOzavescenFragment infoFrag = new InfoOzavescenFragment();
            transaction.replace(R.id.ozavescen_placeholder, infoFrag);
            if (savedInstanceState == null)
                transaction.commit();
        } else {
            transaction.replace(R.id.ozavescen_placeholder, new OzavescenMenuFragment());
            if (savedInstanceState == null)
                transaction.commit();
        }

        segmentSelector = (LinearLayout) findViewById(R.id.segmentSelector);
        segment_img = (ImageView) findViewById(R.id.segment_drop_img);
        filterPobudeCat = (Spinner) findViewById(R.id.filter_per_ozavescenCat);
        filterPobudeStatus = (Spinner) findViewById(R.id.filter_per_ozavescenstatus);
        filter_per_segmentProvider = (Spinner) findViewById(R.id.filter_per_segmentProvider);
        pobudeDropdown = (ImageView) findViewById(R.id.ozavescenC_img);
        pobudeDropdownStatus = (ImageView) findViewById(R.id.ozavescenStatus_img);
        dropPobudeBtn = (LinearLayout) findViewById(R.id.dropOzavescenKat);
        dropPobudeSBtn = (LinearLayout) findViewById(R.id.dropOzavescenStatus);
        filter = new Filter(this);
        titleText = (TextView)findViewById(R.id.settingsTitle);

        back = (ImageView)findViewById(R.id.settings_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchBtn = (ImageView) findViewById(R.id.imageView41);
        searchBtn.setVisibility(View.VISIBLE);
        dropPobudeSort = (LinearLayout) findViewById(R.id.ozavescenDropSort);

        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the arrow image opens the spinner's dropdown as if the spinner itself
                // had been tapped; the status and category arrows work the same way.
                filter_per_segmentProvider.performClick();
            }
        });
        editTexbox = (EditText) findViewById(R.id.editSearch);


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: the first tap shows the box, focuses it and asks for the
                // keyboard, and the next tap hides both.
                if (!SearchActive) {
                    SearchActive = true;
                    editTexbox.setVisibility(View.VISIBLE);
                    // Set focus on EditText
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


        //region EditView Search Listener

        editTexbox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Each change sends the whole current text, not just the edited span, so the fragment
            // can filter from scratch.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only the fragment type currently shown accepts the search; the other cast fails silently
                try {
                    OzavescenMyListFragment fragmentToFind = (OzavescenMyListFragment) getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
                    fragmentToFind.UpdateSearch(s);
                } catch (Exception e) {
                }

                try {
                    OzavescenListFragment fragmentToFindProvider = (OzavescenListFragment) getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
                    fragmentToFindProvider.UpdateSearch(s);
                } catch (Exception e) {
                }
            }
        });
        editTexbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the box but leaves SearchActive true, so the next tap on the
                // search button takes the hide branch and only a second tap shows the box again.
                if (!hasFocus) {
                    editTexbox.setVisibility(View.GONE);
                }
            }
        });
        //endregion

        scanImg = (ImageView) findViewById(R.id.scanImg);

        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is checked inside StartDecoderActivity before the scanner
                // opens.
                StartDecoderActivity();
            }
        });
    }

    private void initCategorySpinnerStatus() {
        // The status list and adapter are built only once, while the selection listener is
        // attached again on every call.
        if (PobudeStatusList == null) {
            PobudeStatusList = new ArrayList<String>();
            PobudeStatusList.add("Vsi statusi");
            PobudeStatusList.add("Za obdelati");
            PobudeStatusList.add("V obdelavi");
            PobudeStatusList.add("Zaključeno");


            // Copies the list into a sized array, which toArray fills and returns.
            arraySpinnerStatus = new String[PobudeStatusList.size()];
            arraySpinnerStatus = PobudeStatusList.toArray(arraySpinnerStatus);

            int layout = android.R.layout.simple_spinner_item;

            pobudeStatusAdapter = new ArrayAdapter<String>(this, layout, arraySpinnerStatus);
            pobudeStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterPobudeStatus.setAdapter(pobudeStatusAdapter);
        }
        filterPobudeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The status position is passed both as the index and as the value, with 0 as the
                // second argument, whereas the category spinner passes 1; for example, "V
                // obdelavi" at position 2 sends UpdateDropSearch(2, 0, 2).
                selectedPobudeStatusIndex = position;
                try {
                    OzavescenMyListFragment fragmentToFind = (OzavescenMyListFragment) getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
                    fragmentToFind.UpdateDropSearch(selectedPobudeStatusIndex, 0, selectedPobudeStatusIndex);
                } catch (Exception e) {
                }
                try {
                    OzavescenListFragment fragmentToFindProvider = (OzavescenListFragment) getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
                    fragmentToFindProvider.UpdateDropSearch(selectedPobudeStatusIndex, 0, selectedPobudeStatusIndex);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        pobudeDropdownStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPobudeStatus.performClick();
            }
        });
    }

    private void initSegmentSpinner() {
        // Built once from the providers loaded in AppController; a later call reuses the existing
        // adapter.
        if (segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<String>();

            if (AppController.providers != null && AppController.providers.size() != 0) {
                for (Provider provider : AppController.providers) {
                    // Only providers marked as main sender are listed; a null IsMainSender counts
                    // as false.
                    if (provider.Segment.IsMainSender != null && provider.Segment.IsMainSender) {
                        segmentCategoryList.add(provider.Title);
                    }
                }
            }

            String[] segmentCategoryArray = new String[segmentCategoryList.size()];
            segmentCategoryArray = segmentCategoryList.toArray(segmentCategoryArray);

            int layout = android.R.layout.simple_spinner_item;

            segmentCategoryAdapter = new ArrayAdapter<String>(this, layout, segmentCategoryArray);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }

        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected title is stored so that initCategorySpinner can look up the
                // provider ID that categories are matched against.
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
                selectedSegmentCategoryIndex = position;

                // Each segment choice rebuilds the category spinner so that only that provider's
                // categories remain.
                initCategorySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initCategorySpinner() {

        // Unlike the other spinners, this one is rebuilt on every call, replacing both lists and
        // the adapter.
        PobudeCategoryList = new ArrayList<String>();
        LoadedKategorije = new ArrayList<Kategorija>();

        // Position 0 is the all-categories entry, so LoadedKategorije stays one entry shorter than
        // PobudeCategoryList.
        PobudeCategoryList.add("Vse kategorije");

        if (AppController.infoHubData.kategorijeOzavescen != null && AppController.infoHubData.kategorijeOzavescen.size() > 0) {
            for (Kategorija category : AppController.infoHubData.kategorijeOzavescen) {
                // A category is kept only when its sID equals the provider ID; if no provider
                // title matches, providerID returns null, equals(null) is false, and only the
                // all-categories entry remains.
                if (category.sID.equals(providerID(selectedSegmentCategory))){
                    PobudeCategoryList.add(category.Name);
                    LoadedKategorije.add(category);
                }
            }

        }

        arraySpinner = new String[PobudeCategoryList.size()];
        arraySpinner = PobudeCategoryList.toArray(arraySpinner);
        //region Category spinner
        int layout = android.R.layout.simple_spinner_item;

        pobudeCategoryAdapter = new ArrayAdapter<String>(this, layout, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterPobudeCat.setAdapter(pobudeCategoryAdapter);

        filterPobudeCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedPobudeCategoryIndex = position;
                // Spinner position 0 is "Vse kategorije", so loaded categories are offset by one
                try {
                    OzavescenMyListFragment fragmentToFind = (OzavescenMyListFragment) getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
                    if (selectedPobudeCategoryIndex != 0) {
                        // Example: spinner position 3 reads LoadedKategorije.get(2) and sends its
                        // ID parsed as an int; an ID that is not numeric throws
                        // NumberFormatException, the catch swallows it and no update is sent.
                        fragmentToFind.UpdateDropSearch(selectedPobudeCategoryIndex, 1, Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex - 1).ID));
                    } else {
                        // Position 0 still sends the first loaded category's ID as the value; with
                        // no loaded categories the get throws IndexOutOfBoundsException, the catch
                        // swallows it and the fragment is not updated.
                        fragmentToFind.UpdateDropSearch(selectedPobudeCategoryIndex, 1, Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex).ID));
                    }
                } catch (Exception e) {

                }
                try {
                    OzavescenListFragment fragmentToFind = (OzavescenListFragment) getSupportFragmentManager().findFragmentById(R.id.ozavescen_placeholder);
                    if (selectedPobudeCategoryIndex != 0) {
                        fragmentToFind.UpdateDropSearch(selectedPobudeCategoryIndex, 1, Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex - 1).ID));
                    } else {
                        fragmentToFind.UpdateDropSearch(selectedPobudeCategoryIndex, 1, Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex).ID));
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        pobudeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPobudeCat.performClick();
            }
        });
        //endregion
    }

    /**
     * Passing true only shows the search button again; the sort bar and segment selector hidden by
     * false stay hidden.
     */
    public void SetSearchVisible(Boolean visible){
        if(visible){
            searchBtn.setVisibility(View.VISIBLE);
        } else {
            dropPobudeSort.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            // The later INVISIBLE call is the one that takes effect, so the button keeps its
            // layout space while it is not shown.
            searchBtn.setVisibility(View.INVISIBLE);
            segmentSelector.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the search button's window token, which closes the keyboard opened for the
            // search box in the same window.
            imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
        }
    }

    public void StartDecoderActivity() {
        // The request code 345 must match the case in onRequestPermissionsResult, or the scanner
        // is never opened after the user grants access.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // There is NO CAMERA permission.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 345);
        } else {
            // Starts the scanner for a result with request code 1.
            startActivityForResult(new Intent(this, DecoderActivity.class), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 345: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(new Intent(this, DecoderActivity.class), 1);
                }
                return;
            }
        }
    }

    public void ChangeSettingsTitle(String title){
        titleText.setText(title);
    }

    public void ozavescenItemClicked(View view) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragToShow = null;

        // Cases that open another activity leave fragToShow null, so the transaction begun above
        // is never committed for them.
        switch (view.getId()) {

            case R.id.Home:
                fragToShow = null;
                Intent mainActivity = new Intent(this, MainActivity.class);
                startActivity(mainActivity);
                break;

            case R.id.infoozavescen:
                fragToShow = new InfoOzavescenFragment();
                break;
            case R.id.listOzavescen:
                fragToShow = OzavescenListFragment.newInstance(1);
                break;
            case R.id.MylistOzavescen:
                fragToShow = OzavescenMyListFragment.newInstance(1);
                break;
            case R.id.createOzavescen:
                // Opens the new-entry screen directly with "1", without the activation check done
                // by isUserKnown.
                OpenOzavescen("1");
                break;
            case R.id.settingsBtn:
                Intent settingsActivity = new Intent(this, SettingsActivity.class);
                // Settings opens for a result with request code 2, unlike the profile and provider
                // screens.
                startActivityForResult(settingsActivity, 2);
                break;

            case R.id.profileBtn:
                Intent profileActivity = new Intent(this, ProfileActivity.class);
                startActivity(profileActivity);
                break;

            case R.id.providersBtn:
                Intent providersActivity = new Intent(this, ProvidersActivity.class);
                startActivity(providersActivity);
                break;

        }

        if (fragToShow != null) {
            transaction.replace(R.id.ozavescen_placeholder, fragToShow);
            // Each shown fragment goes on the back stack, so the back arrow returns to the
            // previous screen instead of leaving the activity.
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    public void lanSelected(View view) {
        String langCode = null;
        // Only these three ids set a code; any other view leaves langCode null and nothing
        // changes.
        switch (view.getId()) {
            case R.id.lanEn:
                langCode = "en";
                break;

            case R.id.lanSl:
                langCode = "sl";
                break;

            case R.id.lanDe:
                langCode = "de";
                break;
        }

        if (langCode != null) {
            setLocale(langCode);
        }
    }

    public void NavigateToOzavescenDetails(int ozavescenID, int fromC){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragToShow = OzavescenDetailsFragment.newInstance(ozavescenID);
        Bundle args = new Bundle();
        args.putInt("param1", ozavescenID);
        args.putInt("from", fromC);
        // setArguments replaces the bundle, so the fragment gets exactly param1 (the ID) and from
        // (the caller code fromC).
        fragToShow.setArguments(args);

        transaction.replace(R.id.ozavescen_placeholder, fragToShow);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public Ozavescen GetOzavescen(int ozavescenId) {
        String ozavescenIDS = Integer.toString(ozavescenId);

        // Compares string IDs, so for example 42 matches "42" but not "042"; the first match is
        // returned and null means no entry has that ID.
        for (Ozavescen ozavescen : AppController.infoHubData.OzavescenObcanList) {
            if (ozavescen.ID.equals(ozavescenIDS)) {
                return ozavescen;
            }
        }
        return null;
    }

    public void isUserKnown(){
        List<Provider> providers = AppController.providers;
        if (providers != null && !providers.isEmpty()) {
            Credentials credentials = AppController.credentials;
            // The activation check is always sent for the first provider in the list; with no
            // providers, nothing is sent and no screen opens.
            String sendTO = String.valueOf(providers.get(0).ID);

            SendProfileIsUserActivated sendProfileIsUserActivated = new SendProfileIsUserActivated(this, credentials, sendTO);
            // The request runs off the main thread, and the resulting screen is chosen in
            // onPostExecute.
            sendProfileIsUserActivated.execute();
        }
    }

    /**
     * Inner (non-static) task, so onPostExecute can call the enclosing activity's OpenOzavescen
     * and UserIsActivated.
     */
    public class SendProfileIsUserActivated extends AsyncTask<String, String, String> {
        private Context ctx;
        private Credentials credentials;
        private String sendTO;
        private Profile profile;

        public SendProfileIsUserActivated(Context ctx, Credentials credentials, String sendTO) {
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String apiURL = Const.api + "IsUserActivatedPost/";
                HttpPost httpPost = new HttpPost(apiURL);

                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The form fields are read from AppController.credentials when the request is
                // sent, not from the credentials field given to the constructor.
                param.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
                param.add(new BasicNameValuePair("sID", sendTO));
                param.add(new BasicNameValuePair("Hash", AppController.credentials.hash));

                // Url Encoding the POST parameters
                httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
                // Making HTTP Request
                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                // Only a 200 response yields its body; any other status falls through to the
                // empty-string return.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty string here leads onPostExecute to the new-entry screen, the same as a "0"
            // reply.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty body, the literal "null", "0", or "0" wrapped in one pair of outer
            // characters (e.g. "\"0\"" stripped to "0") all open the new-entry screen with "1";
            // any other body, a single character too, goes to TicketActivity as the user info.
            if (result != null && !result.isEmpty() && !result.equals("null") && !result.equals("0") && !result.equals("\"0\"") && (result.length() < 2 || !result.substring(1, result.length() - 1).equals("0"))) { // success
                if (result.length() > 1 && result.substring(1, result.length() - 1).equals("0")) {
                    OpenOzavescen("1");
                }
                // Any body that passed the checks is forwarded unchanged as the user info.
                UserIsActivated(result);
            } else {
                // Covers a failed request, a non-200 status and every reply that means zero.
                OpenOzavescen("1");
            }
        }
    }

    public void UserIsActivated(String _userInfo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        Intent ticketActivity = new Intent(this, TicketActivity.class);
        // TicketActivity receives the raw server reply under the "UserInfo" key.
        ticketActivity.putExtra("UserInfo", _userInfo);
        startActivity(ticketActivity);
    }

    public void setLocale(String lang) {
        // The locale is built from the two-letter language code alone, with no country part.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // Updating the shared Resources configuration changes the language used for resources
        // loaded from then on; views already shown are not re-inflated.
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent();
        refresh.putExtra("result", "Restart");
        // The OK result with result="Restart" reaches the caller only if this activity was started
        // for a result; finish then closes it either way.
        setResult(Activity.RESULT_OK, refresh);
        finish();

    }

    /**
     * Returns the provider ID as a decimal string for the first provider whose title equals
     * segName, or null if none matches; iterating a null AppController.providers would throw.
     */
    public String providerID(String segName) {
        for (Provider provider : AppController.providers) {
            // Callers pass the exact title chosen in the segment spinner; the first equal title wins.
            if (provider.Title.equals(segName)) {
                return Integer.toString(provider.ID);
            }
        }
        return null;
    }

    /**
     * Starts OzavescenActivity with the given value under the "UserInfo" extra; callers here pass
     * "1".
     */
    public void OpenOzavescen(String _userInfo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        Intent ozavescenActivity = new Intent(this, OzavescenActivity.class);
        ozavescenActivity.putExtra("UserInfo", _userInfo);
        startActivity(ozavescenActivity);
    }

    public void completeReboot(Credentials credentials) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the credentials as Gson JSON under "credentials" in the default shared
        // preferences.
        editor.putString("credentials", new Gson().toJson(credentials));
        // apply writes every change queued so far, so this call saves the credentials and the
        // Notifications removal, the next call saves the Providers removal, and the final apply
        // has nothing left to write.
        editor.remove("Notifications").apply();
        editor.remove("Providers").apply();
        editor.apply();

        Intent refresh = new Intent();
        refresh.putExtra("result", "Restart");
        // Ends the same way as setLocale, returning the "Restart" result and then finishing.
        setResult(Activity.RESULT_OK, refresh);
        finish();
    }
}
