/*
 * Hosts a set of screens that share one fragment placeholder, and routes the toolbar's search box
 * and filter spinners to whichever list fragment fills that placeholder. Clicks from the layouts
 * arrive through pobudeItemClicked and lanSelected. These either swap fragments onto the back
 * stack or start other activities. The createPobudo button first checks activation: provider IDs
 * from AppController are posted to the server by an AsyncTask, and its reply decides between
 * opening SosedActivity and a dialog that leads to the profile screen. The progress dialog shown
 * before that request is shared state that each reply path hides, and language changes and
 * credential resets finish the activity with a Restart result for its caller.
 */
package si.branevia.infohub.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.InfoSosedFragment;
import si.branevia.infohub.Fragments.SosedDetailsFragment;
import si.branevia.infohub.Fragments.SosedListFragment;
import si.branevia.infohub.Fragments.SosedMenuFragment;
import si.branevia.infohub.Fragments.SosedMyListFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.Filter;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;
import si.branevia.infohub.R;

public class SosedMenuActivity extends MyBaseActivity {

    private ProgressDialog progress;
    private TextView titleText;
    private ImageView back;
    private ImageView scanImg;
    private ImageView searchBtn;
    /**
     * Toggled by the search button and true while the search box has been opened by it.
     */
    private Boolean SearchActive=false;
    private EditText editTexbox;
    private LinearLayout dropPobudeSort;
    /**
     * Built in onCreate with this activity as its context.
     */
    public Filter filter;

    private List<String> PobudeStatusList;
    private LinearLayout dropPobudeSBtn;
    private Spinner filterPobudeStatus;
    private String[] arraySpinnerStatus;
    private ArrayAdapter<String> pobudeStatusAdapter;
    private ImageView pobudeDropdownStatus;
    /**
     * Stays -1 until the status spinner reports a selection, then holds 0 to 3, matching the order
     * of PobudeStatusList.
     */
    private int selectedPobudeStatusIndex=-1;

    private LinearLayout dropPobudeBtn;
    private Spinner filterPobudeCat;
    private String [] arraySpinner;
    private List<String> PobudeCategoryList;
    /**
     * Holds the categories behind spinner entries 1..n in the same order, so spinner position p
     * maps to index p-1 here, because entry 0 is the all-categories label.
     */
    private List<Kategorija> LoadedKategorije;
    private ImageView pobudeDropdown;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    /**
     * Stays -1 until the category spinner reports a selection.
     */
    private int selectedPobudeCategoryIndex=-1;
    /**
     * Filled from the "source" intent extra and left as "" when the intent carries no extras.
     */
    private String source="";


    //spinner
    private LinearLayout segmentSelector;
    private List<String> segmentCategoryList;
    private ImageView segment_img;
    private Spinner filter_per_segmentProvider;
    private ArrayAdapter<String> segmentCategoryAdapter;
    private int selectedSegmentCategoryIndex=-1;
    /**
     * Title of the chosen provider. initCategorySpinner turns it back into an ID through
     * providerID.
     */
    private String selectedSegmentCategory="";

    private Integer countKnown =0;
    /**
     * String IDs of every provider. The list is rebuilt on each createPobudo click and posted as
     * the sID field.
     */
    private List<String> listSid = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() returns null when the intent has no extras, so the call throws and the empty
        // catch leaves source at its initial "".
        try {
            source = getIntent().getExtras().getString("source");

        }catch (Exception ex){}
        setContentView(R.layout.activity_sosed_menu);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // A recreated activity keeps the screens its fragment manager restored.
        if(source!="") {
            // When source holds the value read from the extra, the info fragment opens first. When
            // it is still the initial literal, the menu fragment opens instead.
            fragmentTransaction.replace(R.id.pobude_placeholder, new InfoSosedFragment());

            // If the activity is being recreated, the replace above is never committed and the
            // transaction is dropped.
            if (savedInstanceState == null)
                fragmentTransaction.commit();
        }
        else {
            fragmentTransaction.replace(R.id.pobude_placeholder, new SosedMenuFragment());

            if (savedInstanceState == null)
                fragmentTransaction.commit();
        }
        filter_per_segmentProvider = (Spinner)findViewById(R.id.filter_per_segmentProvider);
        segment_img = (ImageView)findViewById(R.id.segment_drop_img);
        filterPobudeCat = (Spinner)findViewById(R.id.filter_per_pobudecat);
        filterPobudeStatus = (Spinner)findViewById(R.id.filter_per_pobudestatus);
        pobudeDropdown = (ImageView)findViewById(R.id.pobudeC_img) ;
        pobudeDropdownStatus = (ImageView)findViewById(R.id.pobudeStatus_img) ;
        dropPobudeBtn = (LinearLayout)findViewById(R.id.dropPobudeKat) ;
        dropPobudeSBtn = (LinearLayout)findViewById(R.id.dropPobudeStatus) ;
        segmentSelector = (LinearLayout)findViewById(R.id.segmentSelector);
        filter = new Filter(this);
        titleText = (TextView)findViewById(R.id.settingsTitle);



        // The arrow image opens the provider spinner's dropdown by forwarding a click to it.
        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filter_per_segmentProvider.performClick();
            }
        });

        back = (ImageView)findViewById(R.id.settings_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchBtn = (ImageView)findViewById(R.id.searchImagePobude);
        searchBtn.setVisibility(View.VISIBLE);

        dropPobudeSort = (LinearLayout) findViewById(R.id.pobudaDropSort);




        editTexbox = (EditText)findViewById(R.id.editSearch);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The first tap shows and focuses the box and asks for the soft keyboard. A tap
                // while it is active hides the box and the keyboard again.
                if(!SearchActive){
                    SearchActive = true;
                    editTexbox.setVisibility(View.VISIBLE);
                    editTexbox.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTexbox, InputMethodManager.SHOW_IMPLICIT);

                }
                else{
                    SearchActive = false;
                    editTexbox.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTexbox.getWindowToken(), 0);
                }
            }
        });

        editTexbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The placeholder holds one fragment, so at most one of the two casts succeeds.
                // The other throws ClassCastException, or NullPointerException when nothing is
                // found, and the empty catch swallows it. With the menu or info fragment showing,
                // neither block delivers the text.
                try {

                    SosedMyListFragment targetFragment = (SosedMyListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.pobude_placeholder);

                    targetFragment.UpdateSearch(charSequence);
                }catch (Exception ex){}

                try {

                    SosedListFragment targetFragment = (SosedListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.pobude_placeholder);

                    targetFragment.UpdateSearch(charSequence);
                }catch (Exception ex){}
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Losing focus hides the box without resetting SearchActive. The next tap on the search
        // button then runs the hide branch rather than reopening the box.
        editTexbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    editTexbox.setVisibility(View.GONE);
                }
            }
        });

        // Scanning goes through StartDecoderActivity, which checks the camera permission before
        // launching anything.
        scanImg = (ImageView) findViewById(R.id.scanImg);
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartDecoderActivity();
            }
        });

    }

    /**
     * The adapter is built from provider titles only on the first call. Later calls keep it and
     * only replace the selection listener.
     */
    private void initSegmentSpinner() {



        if(segmentCategoryList==null) {

            segmentCategoryList = new ArrayList<>();

            // With no providers the spinner stays empty. No selection can then fire, so categories
            // are never loaded through this spinner.
            if (AppController.providers != null && AppController.providers.size() != 0) {
                for (si.branevia.infohub.Models.Provider prov :
                        AppController.providers) {
                    segmentCategoryList.add(prov.Title);
                }
            }

            String[] arraySpinnerSegment = segmentCategoryList.toArray(new String[segmentCategoryList.size()]);

            segmentCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinnerSegment);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }
        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Stores the chosen title and position, then rebuilds the category spinner so it
                // lists only that provider's categories.
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
                selectedSegmentCategoryIndex = position;

                // reload categories for the selected provider
                initCategorySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

    /**************************************************
     * iniciaclizacija spinnerja (status) dropn
     **************************************************/
    private void initCategorySpinnerStatus() {

        // The list and adapter are built once. The four labels keep fixed positions 0 to 3, and
        // the fragments receive those positions as indices.
        if(PobudeStatusList==null) {

            PobudeStatusList = new ArrayList<>();
            PobudeStatusList.add("Vsi statusi");
            PobudeStatusList.add("Za obdelati");
            PobudeStatusList.add("V obdelavi");
            PobudeStatusList.add("Zaključeno");

            arraySpinnerStatus = PobudeStatusList.toArray(new String[PobudeStatusList.size()]);

            pobudeStatusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinnerStatus);
            pobudeStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterPobudeStatus.setAdapter(pobudeStatusAdapter);
        }


        filterPobudeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position is passed as both the first and third argument. The middle 0 marks
                // a status change, while the category spinner passes 1. The same
                // try-both-fragments pattern as the search box applies.
                selectedPobudeStatusIndex = position;



                try {

                    SosedMyListFragment targetFragment = (SosedMyListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.pobude_placeholder);
                    targetFragment.UpdateDropSearch(selectedPobudeStatusIndex,0, selectedPobudeStatusIndex);

                }catch (Exception ex){}

                try {

                    SosedListFragment targetFragment = (SosedListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.pobude_placeholder);
                    targetFragment.UpdateDropSearch(selectedPobudeStatusIndex,0, selectedPobudeStatusIndex);

                }catch (Exception ex){}

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // The arrow image forwards its click to the status spinner so the dropdown opens.
        pobudeDropdownStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPobudeStatus.performClick();
            }
        });
    }

    /**************************************************
     * iniciaclizacija spinnerja (kategorije) drop
     **************************************************/

    private void initCategorySpinner() {

        // Both lists are rebuilt from scratch on every call, because the provider choice changes
        // which categories apply.
        PobudeCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();
        PobudeCategoryList.add("Vse kategorije");
        // Keeps only categories whose sID equals the chosen provider's ID. Example: a provider
        // with ID 4 makes providerID return "4", and only categories with sID "4" are added. If no
        // provider title matches, providerID returns null, equals(null) is false, and only the
        // all-categories label remains.
        if(AppController.infoHubData.kategorijeSosedSosedu != null && AppController.infoHubData.kategorijeSosedSosedu.size()>0){
                for (Kategorija kat:
                    AppController.infoHubData.kategorijeSosedSosedu) {
                    if(kat.sID.equals(providerID(selectedSegmentCategory))){
                        PobudeCategoryList.add(kat.Name);
                        LoadedKategorije.add(kat);
                    }
                }
        }

        if(PobudeCategoryList.size()==0){
            PobudeCategoryList.add("Ponudbe blaga in storitev");
            PobudeCategoryList.add("Povpraševanja po blagu ali storitvah");
            PobudeCategoryList.add("Deli ali zamenjaj blago in storitve");
            PobudeCategoryList.add("Sosedska pomoč");
            PobudeCategoryList.add("Delavnice/izobraževanja");
        }


        // A fresh adapter replaces the previous one each time, so the category selection starts
        // over after a provider change.
        arraySpinner = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);

        pobudeCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterPobudeCat.setAdapter(pobudeCategoryAdapter);

        filterPobudeCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                selectedPobudeCategoryIndex = position;


                try {
                    SosedMyListFragment targetFragment = (SosedMyListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.pobude_placeholder);
                    // Position 0 is the all-categories label and sends category ID 0. Any other
                    // position p sends the parsed ID of LoadedKategorije[p-1]; for example,
                    // position 2 sends the ID of the second loaded category. A non-numeric ID
                    // makes parseInt throw, the catch swallows it, and no update is sent.
                    if(selectedPobudeCategoryIndex!=0) {
                        targetFragment.UpdateDropSearch(selectedPobudeCategoryIndex, 1, Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex-1).ID));
                    }
                    else{
                        targetFragment.UpdateDropSearch(selectedPobudeCategoryIndex, 1, 0);
                    }


                }catch (Exception ex){}

                try {

                    SosedListFragment targetFragment = (SosedListFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.pobude_placeholder);
                    // Same mapping as the block above, for the list fragment. Only the fragment
                    // actually in the placeholder passes the cast.
                    if(selectedPobudeCategoryIndex!=0) {
                        targetFragment.UpdateDropSearch(selectedPobudeCategoryIndex, 1, Integer.parseInt(LoadedKategorije.get(selectedPobudeCategoryIndex-1).ID));
                    }
                    else{
                        targetFragment.UpdateDropSearch(selectedPobudeCategoryIndex, 1, 0);
                    }


                }catch (Exception ex){}

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        pobudeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPobudeCat.performClick();
            }
        });
    }

    /**
     * Showing brings back only the search button. Hiding also removes the sort dropdown and
     * provider selector and closes the keyboard, and this method never restores those.
     */
    public void SetSearchVisible(Boolean visible){
        if(visible){
            searchBtn.setVisibility(View.VISIBLE);
        }
        else{
            dropPobudeSort.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            // This later call overrides GONE, so the button ends INVISIBLE and keeps its space in
            // the layout.
            searchBtn.setVisibility(View.INVISIBLE);

            segmentSelector.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
        }
    }

    /**
     * Request code 345 ties the permission prompt to onRequestPermissionsResult, which starts the
     * decoder after a grant. When the permission is already held, the decoder starts at once with
     * request code 1.
     */
    public void StartDecoderActivity(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    345);
        }
        else{
            Intent intent = new Intent(SosedMenuActivity.this, DecoderActivity.class);
            startActivityForResult(intent, 1);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // A denial leaves the screen unchanged with no message. Only the first result is checked,
        // matching the single permission requested.
        switch (requestCode) {
            case 345: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, DecoderActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        }

    }

    public void ChangeSettingsTitle(String title){
        titleText.setText(title);
    }


    /**
     * Click handler chosen by view ID. Entries that start activities leave fragmentToShow null, so
     * the transaction begun above is never committed. Fragment entries replace the placeholder and
     * go onto the back stack, so Back returns to the previous screen.
     */
    public void pobudeItemClicked(View view) {
        Fragment fragmentToShow = null;

        // Get a Fragment Manager, and our FragmentTransaction
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (view.getId()) {
            case R.id.Home:
                startActivity(new Intent(this, MainActivity.class));

                break;

            case R.id.createPobudo:
                // The progress dialog is created once and reused on later clicks. onPostExecute
                // and UserNotActivated hide it.
                if(progress == null){
                    progress = MyProgress.createProgressDialog(this);
                }
                progress.show();
                // Cleared before the check, so a negative or failed reply leaves it empty instead
                // of holding an earlier result.
                AppController.aktiviraniProviderji = new ArrayList<>();
                listSid = new ArrayList<>();
                if(AppController.providers!=null && AppController.providers.size()!=0){
                    for (si.branevia.infohub.Models.Provider prov:AppController.providers) {
                        // IDs are collected as strings; for example, providers 3 and 7 give
                        // ["3","7"], which is posted as "[3, 7]".
                        listSid.add(Integer.toString(prov.ID));
                    }
                    isUserKnown(listSid);
                }
                else{
                    // Without providers no request is made, so nothing else would close the dialog
                    // and it is hidden here.
                    progress.hide();
                }
                break;

            case R.id.infoPobude:
                fragmentToShow = new InfoSosedFragment();
                break;

            case R.id.listPobud:
                fragmentToShow = SosedListFragment.newInstance(1);

                break;


            case R.id.listMyPobud:
                fragmentToShow = SosedMyListFragment.newInstance(1);
                break;

            case R.id.profileBtn:
                startActivity(new Intent(this, ProfileActivity.class));

                break;

            case R.id.providersBtn:
                startActivity(new Intent(this, ProvidersActivity.class));

                break;

            case R.id.settingsBtn:
                Intent intent = new Intent(this, SettingsActivity.class);
                // Settings is started for a result with request code 2, distinct from the
                // decoder's 1.
                startActivityForResult(intent, 2);
                break;

            default:
                break;
        }

        if (fragmentToShow != null) {
            // Show the selected fragment and add the transaction to the back stack
            fragmentTransaction.replace(R.id.pobude_placeholder, fragmentToShow);

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    /**
     * Each language button maps to its code. Any other view ID is ignored.
     */
    public void lanSelected(View view) {
        switch (view.getId()) {
            case R.id.lanSl:
                setLocale("sl");
                break;
            case R.id.lanDe:
                setLocale("de");
                break;
            case R.id.lanEn:
                setLocale("en");
                break;
            default:
                break;
        }
    }


    /**
     * The back stack entry lets Back return from the details to the list that opened them.
     */
    public void NavigateToSosedDetails(int id) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.pobude_placeholder, SosedDetailsFragment.newInstance(id));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Scans AppController.infoHubData.Sosed linearly, comparing IDs as strings because they are
     * stored as String. The first match wins, and null comes back when none matches.
     */
    public Sosed GetSosed(int id){
        String sosedID = Integer.toString(id);
        for (Sosed sosed:
        AppController.infoHubData.Sosed) {
            if(sosed.ID.equals(sosedID)){
                return sosed;
            }
        }

        return null;
    }

    /**
     * Changes the locale in this app's resource configuration. The activity does not recreate
     * itself; it finishes with RESULT_OK and the "Restart" marker for the activity that started it
     * for a result.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent refresh = new Intent();
        refresh.putExtra("result", "Restart");
        setResult(Activity.RESULT_OK, refresh);
        finish();
    }

    /**
     * doInBackground posts on a worker thread and returns the raw body. onPostExecute reads it on
     * the UI thread. As an inner class it can call this activity's dialog and navigation methods
     * and reach its progress dialog.
     */
    public class SendProfileIsUserActivated extends AsyncTask<String, String, String> {
        private Context ctx;
        private Profile profile;
        private Credentials credentials;
        private List<String> sendTO;

        public SendProfileIsUserActivated(Context ctx, Credentials credentials, List<String> providerIDs){
            this.ctx = ctx;
            this.credentials = credentials;
            sendTO = providerIDs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            String responseString = "";
            // The form is posted to the IsUserActivatedPostArray endpoint under the base URL in
            // Const.api.
            String link = Const.api + "IsUserActivatedPostArray/";

            try {
                HttpPost httpPost = new HttpPost(link);

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The client ID and Hash are read from AppController.credentials at send time.
                nvps.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
                // List.toString renders all IDs as one field, for example "[3, 7]".
                nvps.add(new BasicNameValuePair("sID", sendTO.toString()));
                nvps.add(new BasicNameValuePair("Hash", AppController.credentials.hash));

                httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Any status other than 200 leaves the body unread and returns "", as does an
                // IOException. onPostExecute treats "" as not activated.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    responseString = EntityUtils.toString(entity);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String response) {
            // Rejects null, empty, "null", "0" and "\"0\"", plus any reply whose text between its
            // first and last characters is "0", such as "[0]". A reply of "[]" passes, because its
            // inner text is empty.
            if(response != null && !response.isEmpty() && !response.equals("null") && !response.equals("0") && !response.equals("\"0\"") && !(response.length() > 1 && response.substring(1, response.length()-1).equals("0"))){
                // "[]" reaches this branch and shows the not-activated dialog. Every other reply
                // is parsed as a provider list.
                if(response.equals("0") || response.equals("") || response.equals("[]")){
                    UserNotActivated();
                }else{
                    try {
                        Gson gson = new Gson();
                        // The reply is read as a JSON array of Provider. A parse failure is caught
                        // silently and skips OpenPobude, but the progress dialog is still hidden
                        // below.
                        List<Provider> providersAktivacija = gson
                            .fromJson(response, new TypeToken<List<Provider>>() {
                            }.getType());

                        if(providersAktivacija != null){
                            AppController.aktiviraniProviderji = providersAktivacija;
                        }

                        // The fixed "1" travels to SosedActivity as the UserInfo extra.
                        OpenPobude("1");


                    } catch (Exception e) {
                    }
                    progress.hide();
                }
            }else{
                UserNotActivated();
            }
        }
    }

    /**
     * Starts the check only when AppController has providers. The thread-pool executor lets it run
     * alongside other AsyncTasks instead of queuing on the default serial executor.
     */
    public void isUserKnown(List<String> providerIDs) {

        if(AppController.providers != null && !AppController.providers.isEmpty()){
            new SendProfileIsUserActivated(this, AppController.credentials, providerIDs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Opens TicketActivity with the given response as its UserInfo extra.
     */
    public void UserIsActivated(String response){
        AlertDialog.Builder builder1;
        builder1 = new AlertDialog.Builder(this);

        Intent intent = new Intent(this, TicketActivity.class);
        intent.putExtra("UserInfo", response);
        startActivity(intent);
    }

    public String providerID(String title){
        // Reads AppController.providers directly, so that list must be non-null whenever a title
        // is resolved.
        for (Provider prov:AppController.providers) {
            // This is an exact match on the title, as the provider spinner lists it. It returns
            // null when none match.
            if(prov.Title.equals(title)){
                return Integer.toString(prov.ID);
            }
        }
        return null;
    }

    /**
     * Shows a cancelable dialog. "Zapri" only dismisses it, and "Profil" dismisses it and opens
     * ProfileActivity.
     */
    public void UserNotActivated() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Za posredovanje sporočil SosedSosedu morate posredovati osebne podatke preko 'Profila'. Za posredovanje teh podatkov kliknite gumb profil.");
        builder.setCancelable(true);
        builder.setNegativeButton("Zapri", new DialogInterface.OnClickListener(){

            public void onClick(final DialogInterface dialog, final int which){
                dialog.cancel();
            }
        });
        final Context ctx = this;
        builder.setPositiveButton("Profil", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(ctx, ProfileActivity.class);
                startActivity(intent);
            }
        });
        final android.app.AlertDialog dialog = builder.create();
        // progress must already exist here. createPobudo creates it before any request that can
        // lead to this dialog.
        progress.hide();
        dialog.show();
    }

    /**
     * Opens SosedActivity with the response as its UserInfo extra. This activity stays beneath it
     * on the task's back stack.
     */
    public void OpenPobude(String response){

            android.support.v7.app.AlertDialog.Builder builder1;
            builder1 = new android.support.v7.app.AlertDialog.Builder(this);

            Intent intent = new Intent(this, SosedActivity.class);
            intent.putExtra("UserInfo", response);
            startActivity(intent);
    }

    /**
     * Saves the credentials as JSON and drops the stored Notifications and Providers entries. It
     * then finishes with the same Restart result that setLocale uses.
     */
    public void completeReboot(Credentials credentials) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        editor.putString("credentials", new Gson().toJson(credentials));

        // Each apply writes every edit pending on this editor, so this first call already persists
        // the credentials together with the Notifications removal.
        editor.remove("Notifications").apply();

        editor.remove("Providers").apply();

        editor.apply();

        Intent refresh = new Intent();
        refresh.putExtra("result", "Restart");
        setResult(Activity.RESULT_OK, refresh);
        finish();
    }
}
