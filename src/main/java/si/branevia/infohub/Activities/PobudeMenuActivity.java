/*
 * Hosts the pobude screens in one placeholder container and swaps fragments there in response to
 * menu taps, detail requests and the initial "source" extra. onCreate wires the top bar (back,
 * search toggle, scan) and keeps the filter spinners, whose adapters the init methods build from
 * the shared AppController.providers and AppController.infoHubData. Search text is forwarded to
 * whichever list fragment sits in the placeholder. The scan path checks the camera permission and
 * starts DecoderActivity either directly or from onRequestPermissionsResult. isUserKnown posts to
 * the server in an AsyncTask whose result opens PobudeActivity or TicketActivity, while setLocale
 * and completeReboot finish the activity with a "Restart" result.
 */
package si.branevia.infohub.Activities;

import android.Manifest;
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
import si.branevia.infohub.Fragments.InfoPobudeFragment;
import si.branevia.infohub.Fragments.PobudaDetailsFragment;
import si.branevia.infohub.Fragments.PobudeListFragment;
import si.branevia.infohub.Fragments.PobudeMenuFragment;
import si.branevia.infohub.Fragments.PobudeMyListFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.Filter;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class PobudeMenuActivity extends MyBaseActivity {



    private String [] arraySpinner;
    private String [] arraySpinnerStatus;
    private List<String> PobudeCategoryList;
    private List<String> PobudeStatusList;
    private List<String> segmentCategoryList;
    private Spinner filterPobudeCat;
    private Spinner filterPobudeStatus;
    private Spinner filter_per_segmentProvider;
    /**
     * Set by the search button to decide whether its next tap shows the search box and keyboard or
     * hides them.
     */
    private Boolean SearchActive = false;
    private LinearLayout dropPobudeSBtn;
    private EditText editTexbox;
    private ImageView scanImg;
    private LinearLayout dropPobudeSort;
    private int selectedPobudeCategoryIndex = -1;
    private ArrayAdapter<String> pobudeCategoryAdapter;
    private ArrayAdapter<String> pobudeStatusAdapter;
    private int selectedPobudeStatusIndex = -1;
    private LinearLayout dropPobudeBtn;
    private LinearLayout segmentSelector;
    private TextView titleText;
    private ImageView segment_img;
    private ImageView pobudeDropdownStatus;
    private ImageView pobudeDropdown;
    private ImageView searchBtn;
    /**
     * Stays "" when the intent has no extras, because getExtras returns null and the resulting
     * exception is swallowed. It becomes null when extras exist without a "source" key, which is
     * why onCreate checks for both null and empty.
     */
    private String source="";
    public Filter filter;
    private ImageView back ;
    /**
     * Parallel to PobudeCategoryList without its leading "Vse kategorije" entry, so spinner
     * position n maps to LoadedKategorije.get(n - 1), and position 0 has no category.
     */
    private List<Kategorija> LoadedKategorije;
    private int selectedSegmentCategoryIndex = -1;
    /**
     * Parallel to segmentCategoryList: index 0 holds an empty Provider that matches the "Vse
     * občine" entry, so spinner position n maps straight to listSubProv.get(n).
     */
    private List<Provider> listSubProv = new ArrayList<Provider>();
    private ArrayAdapter<String> segmentCategoryAdapter;
    /**
     * Starts as "", which does not equal "Vse občine", so initCategorySpinner filters by
     * providerID(""). Since every title contains "", that resolves to the first provider's ID.
     */
    private String selectedSegmentCategory = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras can return null, and the catch lets that case fall through with source left as
        // "".
        try{
            Bundle extras = getIntent().getExtras();
            source =   extras.getString("source");

        }catch (Exception e){

        }
        // The layout must be set before the fragment transaction targets R.id.pobude_placeholder
        // and before any findViewById below.
        setContentView(R.layout.activity_pobude_menu);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // opened from another screen with a source: show the info page directly. A recreated
        // activity keeps the screens its fragment manager restored.
        if(source != null && !source.isEmpty()){
            ft.replace(R.id.pobude_placeholder, new InfoPobudeFragment());
            if (savedInstanceState == null)
                ft.commit();

        }
        else {
            ft.replace(R.id.pobude_placeholder, new PobudeMenuFragment());
            if (savedInstanceState == null)
                ft.commit();
        }


        filter_per_segmentProvider = (Spinner) findViewById(R.id.filter_per_segmentProvider);
        segment_img =  (ImageView) findViewById(R.id.segment_drop_img);
        filterPobudeCat = (Spinner) findViewById(R.id.filter_per_pobudecat);
        filterPobudeStatus = (Spinner) findViewById(R.id.filter_per_pobudestatus);
        pobudeDropdown = (ImageView) findViewById(R.id.pobudeC_img);
        pobudeDropdownStatus = (ImageView) findViewById(R.id.pobudeStatus_img);
        dropPobudeBtn = (LinearLayout)findViewById(R.id.dropPobudeKat);
        dropPobudeSBtn = (LinearLayout)findViewById(R.id.dropPobudeStatus);
        segmentSelector=(LinearLayout) findViewById(R.id.segmentSelector);
        titleText =(TextView)findViewById(R.id.settingsTitle);

        // The image has no dropdown of its own, so performClick opens the segment spinner's list
        // as if the spinner itself were tapped.
        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_per_segmentProvider.performClick();
            }
        });

        back = (ImageView)findViewById(R.id.settings_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchBtn =  (ImageView) findViewById(R.id.searchImagePobude);
        searchBtn.setVisibility(View.VISIBLE);
        dropPobudeSort = (LinearLayout) findViewById(R.id.pobudaDropSort);

        editTexbox = (EditText) findViewById(R.id.editSearch);
        filter = new Filter(this);

        // Showing requests focus before showSoftInput so the keyboard attaches to the search box.
        // Hiding uses the box's window token to dismiss it.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SearchActive) {
                    SearchActive = true;
                    editTexbox.setVisibility(View.VISIBLE);
                    editTexbox.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTexbox, InputMethodManager.SHOW_IMPLICIT);
                }
                else {
                    SearchActive = false;
                    editTexbox.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
                // forward the search text to whichever list fragment is currently shown
                try{
                    // Only one of the two casts can match the fragment in the placeholder. The
                    // other throws ClassCastException and is swallowed, and when another kind of
                    // fragment is shown, both fail quietly and the text is ignored.
                    PobudeMyListFragment fragment = (PobudeMyListFragment)getSupportFragmentManager().findFragmentById(R.id.pobude_placeholder);
                    fragment.UpdateSearch(charSequence);
                }catch (Exception e){

                }

                try{
                    PobudeListFragment fragment = (PobudeListFragment)getSupportFragmentManager().findFragmentById(R.id.pobude_placeholder);
                    fragment.UpdateSearch(charSequence);
                }catch (Exception e){

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Losing focus hides the box. It leaves SearchActive unchanged, so the next button tap
        // acts on the stored flag rather than on the box's visibility.
        editTexbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b == false){
                editTexbox.setVisibility(View.GONE);
            }
        }
    });

     scanImg = (ImageView) findViewById(R.id.scanImg);
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartDecoderActivity();
            }
        });

    }

    /**
     * Builds the list only once, guarded by segmentCategoryList being null, but reattaches the
     * listener on every call. For example, providers A (main sender), B (not) and C (main sender)
     * give entries ["Vse občine", A.Title, C.Title] and listSubProv [empty, A, C].
     */
    private void initSegmentSpinner() {
        if(segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<String>();
            listSubProv = new ArrayList<Provider>();
            listSubProv.add(new Provider());
            segmentCategoryList.add("Vse občine");
            if (AppController.providers != null && AppController.providers.size() != 0) {
                for (Provider p : AppController.providers) {
                    // The null check comes first because comparing the Boolean with == true
                    // unboxes it, and a null IsMainSender would throw.
                    if (p.Segment.IsMainSender != null && p.Segment.IsMainSender == true) {

                        segmentCategoryList.add(p.Title);
                        listSubProv.add(p);
                    }
                }
            }

            // The array is sized to the list so toArray fills it in place, and the adapter reads
            // this snapshot, not the list.
            String[] segmentArray = segmentCategoryList.toArray(new String[segmentCategoryList.size()]);

            segmentCategoryAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, segmentArray);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }

        // Setting a listener replaces any earlier one, so repeated calls leave exactly one
        // attached.
        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

           }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * The four status entries are fixed, with "Vsi statusi" at position 0. As with the segment
     * spinner, the adapter is created only on the first call, while both listeners are set again
     * on each call.
     */
    private void initCategorySpinnerStatus(){
        if(PobudeStatusList==null){
        PobudeStatusList = new ArrayList<String>();
        PobudeStatusList.add("Vsi statusi");
        PobudeStatusList.add("Za obdelati");
        PobudeStatusList.add("V obdelavi");
        PobudeStatusList.add("Zaključeno");

        arraySpinnerStatus = PobudeStatusList.toArray(new String[PobudeStatusList.size()]);

        pobudeStatusAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arraySpinnerStatus);
        pobudeStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        filterPobudeStatus.setAdapter(pobudeStatusAdapter);
        }

        filterPobudeStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the arrow image opens the status spinner's dropdown.
        pobudeDropdownStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPobudeStatus.performClick();
            }
        });

    }

    /**
     * Unlike the other two init methods, this one has no null guard, so each call rebuilds the
     * list and adapter from the current selectedSegmentCategory. That lets a call made after the
     * segment changes refresh the categories.
     */
    private void initCategorySpinner() {


        PobudeCategoryList = new ArrayList<String>();
        LoadedKategorije = new ArrayList<Kategorija>();

        PobudeCategoryList.add("Vse kategorije");

    // With "Vse občine" selected, only "Vse kategorije" is offered and LoadedKategorije stays
    // empty.
    if( !selectedSegmentCategory.equals("Vse občine")) {
        if (AppController.infoHubData.kategorijePobud != null && AppController.infoHubData.kategorijePobud.size() > 0) {
            for (Kategorija p : AppController.infoHubData.kategorijePobud) {
                // providerID is looked up again for every category. When no provider title
                // matches, it returns null, equals(null) is false, and the list keeps only its
                // first entry.
                if (p.sID.equals(providerID(selectedSegmentCategory))) {
                    PobudeCategoryList.add(p.Name);
                    LoadedKategorije.add(p);
                }
            }
        }
    }

        arraySpinner = PobudeCategoryList.toArray(new String[PobudeCategoryList.size()]);

        pobudeCategoryAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, arraySpinner);
        pobudeCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        filterPobudeCat.setAdapter(pobudeCategoryAdapter);


        filterPobudeCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pobudeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterPobudeCat.performClick();
            }
        });


    }


    /**
     * true only makes the search button visible again. false also hides the sort bar and segment
     * selector and dismisses the keyboard, and the button ends up INVISIBLE, so it keeps its space
     * in the layout.
     */
    public void SetSearchVisible(Boolean visible) {

        if(visible){
            searchBtn.setVisibility(View.VISIBLE);
        }else{

            dropPobudeSort.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.INVISIBLE);
            segmentSelector.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBtn.getWindowToken(), 0);
        }

    }

    /**
     * Without the camera permission, this only requests it with code 345, and
     * onRequestPermissionsResult starts the decoder once it is granted. With the permission, the
     * decoder starts at once with request code 1.
     */
    public void StartDecoderActivity() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},345);
        }
        else{
            Intent decoder = new Intent(this, DecoderActivity.class);
            startActivityForResult(decoder,1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 345 is the camera permission request from StartDecoderActivity
        if (requestCode == 345 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Same launch and request code 1 as the granted branch of StartDecoderActivity, so the
        // decoder result is handled the same way on both paths.
        Intent decoder = new Intent(this, DecoderActivity.class);
        startActivityForResult(decoder,1);
    }
}

    /**
     * Lets the hosted fragments set the top bar's title text.
     */
    public void ChangeSettingsTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Fragment cases are committed into the placeholder. The other cases start an activity, or
     * OpenPobude, and leave the transaction uncommitted because fragment stays null.
     */
    public void pobudeItemClicked(View view) {


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;

        switch (view.getId()) {
            case R.id.createPobudo: {
                // Opens PobudeActivity with "1" directly, without the server check that
                // isUserKnown performs.
                OpenPobude("1");
                break;
            }
            case R.id.infoPobude: {
                fragment = new InfoPobudeFragment();
                break;
            }
            case R.id.listMyPobud:{
                fragment = PobudeMyListFragment.newInstance(1);
                break;
            }
            case R.id.listPobud:{
                fragment = PobudeListFragment.newInstance(1);
                break;
            }
            case R.id.Home:{
                Intent home = new Intent(this, MainActivity.class);
                startActivity(home);
                break;
            }
            case R.id.providersBtn:{
                Intent providers = new Intent(this, ProvidersActivity.class);
                startActivity(providers);
                break;
            }
            case R.id.settingsBtn:{
                Intent settings = new Intent(this, SettingsActivity.class);
                // Started with request code 2, separate from the decoder's code 1.
                startActivityForResult(settings, 2);
                break;
            }
            case R.id.profileBtn:{
                Intent profile = new Intent(this, ProfileActivity.class);
                startActivity(profile);
                break;
            }
        }
        if(fragment!=null) {
            ft.replace(R.id.pobude_placeholder, fragment);
            // Adding to the back stack makes Back, or the back image, return to the previous
            // fragment instead of closing the activity.
            ft.addToBackStack(null);
            ft.commit();
        }
    }



    /**
     * Each language view maps to a locale code, and setLocale then finishes this activity.
     */
    public void lanSelected(View view){
        switch (view.getId()){
            case R.id.lanDe:{
                setLocale("de");
                break;
            }
            case R.id.lanSl:{
                setLocale("sl");
                break;
            }
            case R.id.lanEn:{
                setLocale("en");
                break;
            }
        }
    }




    /**
     * The bundle is set after newInstance, and setArguments replaces any arguments that
     * newInstance may have set. That is why "param1" is stored again alongside "from".
     */
    public void NavigateToPobudaDetails(int id, int from){

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = PobudaDetailsFragment.newInstance(id);

        Bundle bundle = new Bundle();
        bundle.putInt("param1", id);
        bundle.putInt("from", from);
        fragment.setArguments(bundle);

        ft.replace(R.id.pobude_placeholder, fragment);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * IDs are compared as strings, so id = 7 matches only an ID of exactly "7", not "07". It
     * returns null when nothing matches, and a null Pobude list throws NullPointerException.
     */
    public Pobuda GetPobuda(int id){
        String pobudaID = Integer.toString(id);

        // Returns the first match in list order, so with duplicate IDs the earlier Pobuda wins.
        for (Pobuda p : AppController.infoHubData.Pobude) {


            if(p.ID.equals(pobudaID))

                return  p;

        }

        return null;

        }



    /**
     * Changes the app resources' locale in place, then ends the activity with "Restart" in the
     * result intent so the caller can rebuild its screens in the new language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        Intent result = new Intent();
        result.putExtra("result", "Restart");
        setResult(MainActivity.RESULT_OK, result);
        finish();
    }

    /**
     * Only the first provider's ID is sent. When providers is null or empty, no request is made
     * and nothing opens.
     */
    public void isUserKnown(){
        List<Provider> list = AppController.providers;
        if(list != null && !list.isEmpty()) {
            Provider p = list.get(0);
            String id = String.valueOf(p.ID);

            SendProfileIsUserActivated sipa = new SendProfileIsUserActivated(this, AppController.credentials, id);
            sipa.execute();
        }
    }

    public void UserIsActivated(String userInfo){
        new AlertDialog.Builder(this);
        // The server's reply is passed on unchanged, including any surrounding quotes, as the
        // "UserInfo" extra.
        Intent ticket = new Intent(this, TicketActivity.class);
        ticket.putExtra("UserInfo", userInfo);
        startActivity(ticket);
    }

    /**
     * Matching is by substring, not equality, and the first provider in list order wins. For
     * example, titles "North Valley" then "Valley" with stitle "Valley" return the ID of "North
     * Valley". Returns null when none match, and a null providers list throws
     * NullPointerException.
     */
    public String providerID(String stitle) {
        List<Provider> listp = AppController.providers;


        for (Provider p: listp) {
            if(p.Title.contains(stitle)){
                return Integer.toString(p.ID);
            }
        }
        return null;
    }

    public void OpenPobude(String userInfo){
        new AlertDialog.Builder(this);
        Intent pobude = new Intent(this, PobudeActivity.class);
        // The "UserInfo" extra carries either "1" or the server's user info string.
        pobude.putExtra("UserInfo", userInfo);
        startActivity(pobude);
    }

    /**
     * The task is an inner class, so onPostExecute can call this activity's OpenPobude and
     * UserIsActivated directly. The constructor stores ctx and credentials, but the request body
     * reads AppController.credentials.
     */
    public class SendProfileIsUserActivated extends AsyncTask<String, String, String> {

        private Context ctx;
        private Credentials credentials;
        private Profile profile;
        private String sendTO;

        public SendProfileIsUserActivated(Context ctx, Credentials credentials, String sendTO) {
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            // Builds the endpoint from the Const.api base plus the "IsUserActivatedPost/" path.
            String sUserPost = Const.api + "IsUserActivatedPost/";
            HttpPost request = new HttpPost(sUserPost);

            // Sent as a UTF-8 form body: client ID, the provider ID as sID, and the credentials
            // hash.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
            nameValuePairs.add(new BasicNameValuePair("sID", sendTO));
            nameValuePairs.add(new BasicNameValuePair("Hash", AppController.credentials.hash));


            try {
                request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = new DefaultHttpClient().execute(request);

                // On a non-200 status or an IOException, result stays "", which onPostExecute
                // treats like an unknown user.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            return result;

        }

        /**
         * Worked cases: "" from a failed request opens PobudeActivity. A reply of "\"0\"" has
         * length 3, and substring(1, 2) is "0", so it also opens PobudeActivity. Any other text,
         * such as a JSON object, goes to UserIsActivated.
         */
        @Override
        protected void onPostExecute(String result){
            // the server answers with the user info, or "0" (possibly quoted) for an unknown user
            if(result==null || result.isEmpty() || result.equals("null") || result.equals("0") || result.equals("\"0\"") || (result.length() >= 2 && result.substring(1,result.length()-1).equals("0"))){

                OpenPobude("1");

            }
            else{
                if (result.length() >= 2 && result.substring(1,result.length()-1) == "0") {
                    OpenPobude("1");
                }
                UserIsActivated(result);
            }
        }
    }


    /**
     * Stores the credentials as Gson JSON under "credentials" and drops the cached "Notifications"
     * and "Providers" entries. It then finishes with the same "Restart" result as setLocale. The
     * first apply already writes the queued put together with the first removal, and each later
     * apply writes whatever is pending.
     */
    public void completeReboot(Credentials credentials) {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = SP.edit();
        String cjson = new Gson().toJson(credentials);
        editor.putString("credentials", cjson);
        editor.remove("Notifications").apply();
        editor.remove("Providers").apply();
        editor.apply();
        Intent result = new Intent();
        result.putExtra("result", "Restart");
        setResult(MainActivity.RESULT_OK, result);
        finish();
    }



}
