/*
 * Runs the app's main screen: a toolbar with scan, search and back buttons above one fragment
 * slot, plus a menu whose overlays hide once data refreshes start. On creation it restores cached
 * notifications, InfoHub data and providers from the "SharedPref" preferences into static
 * AppController fields, registers local broadcast receivers and builds a location client. Resume,
 * the receivers and returning child screens start background tasks that refresh notifications,
 * providers and the first provider's InfoHub data, all keyed by AppController.credentials. onStop
 * saves that shared state and sends the last known location. Other screens use the public
 * navigation and lookup methods to switch the fragment slot.
 */
package si.branevia.infohub.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.MenuFragment;
import si.branevia.infohub.Fragments.MessageConFragment;
import si.branevia.infohub.Fragments.NotificationDetailsFragment;
import si.branevia.infohub.Fragments.NotificationListFragment;
import si.branevia.infohub.Fragments.PovezaveListFragment;
import si.branevia.infohub.Fragments.TicketDetailsFragment;
import si.branevia.infohub.Fragments.TicketListFragment;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.Filter;
import si.branevia.infohub.Helpers.Token;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.InfoHubData;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;
import si.branevia.infohub.Models.Ticket;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.GetInfoHubDataTask;
import si.branevia.infohub.Tasks.GetMessagesTask;
import si.branevia.infohub.Tasks.GetNotificationsTask;
import si.branevia.infohub.Tasks.GetProvidersTask;
import si.branevia.infohub.Tasks.GetTicketsTask;
import si.branevia.infohub.Tasks.SaveCredentialsTask;
import si.branevia.infohub.Tasks.SaveInfoHubDataTask;
import si.branevia.infohub.Tasks.SaveNotificationsTask;
import si.branevia.infohub.Tasks.SaveProvidersTask;
import si.branevia.infohub.Tasks.SendLocationTask;

/**
 * Acts as the Google API client's connection listener, so onConnected can read the last location
 * once connect() from onStart succeeds.
 */
public class MainActivity extends MyBaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * True while the search field is open; the search icon toggles it and onBackPressed clears it.
     */
    private Boolean SearchActive =  false;
    private LinearLayout powerBar;
    /**
     * Both start at 0.0, meaning no location yet. onStop sends the location only when both are
     * non-zero, so a fix with either coordinate exactly 0 is never sent.
     */
    public double lat = 0.0,lon=0.0;
    private GoogleApiClient mGoogleApiClient;
    public Filter filter;
    private Location mLastLocation;
    private ImageView scanImg,searchImg,backImg;
    private EditText editSearch;
    private LinearLayout backReplacment;

    //UI
    private RelativeLayout messagesOverlay;
    /**
     * Together with messagesOverlay, these views come from the menu layout via SetOverlays. The
     * refresh paths hide them once they start the matching task, and the last five are hidden only
     * when a provider is known.
     */
    private RelativeLayout eventsOverlay;
    private RelativeLayout pobudeOverly;
    private RelativeLayout povezaveOverlay;
    private RelativeLayout ozavescenoverlay;
    private RelativeLayout sosedOverlay;

    /**
     * Notification ID as text, taken from the "notId" push extra or the decoder's result.
     * mOpenNotificationReceiver parses it as an int.
     */
    private String openNotificationID;

    /**
     * The steps run in this order for a reason: overlays are bound before onNewIntent touches
     * them, and cached data is restored before onNewIntent and the ticket fetch read
     * AppController.providers and credentials.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until MenuFragment shows its menu (SetOverlays), the overlay fields point at a menu that
        // is not on screen.
        SetOverlays(getLayoutInflater().inflate(R.layout.fragment_menu, null));

        setContentView(R.layout.activity_main);

        // The "powered by" bar shares the toolbar with the search icon; SetSearchVisible shows one
        // or the other.
        powerBar=(LinearLayout) findViewById(R.id.powerdByE);

        filter=new Filter(this);

        scanImg = (ImageView) findViewById(R.id.scanImg);
        // Scanning goes through the camera permission check first; see StartDecoderActivity.
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartDecoderActivity();
            }
        });

        editSearch=(EditText) findViewById(R.id.editSearch);
        backReplacment=(LinearLayout)findViewById(R.id.backReplacment);
        backImg = (ImageView) findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchImg= (ImageView) findViewById(R.id.searchImg);
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(!SearchActive) {
                    SearchActive = true;
                    editSearch.setVisibility(View.VISIBLE);
                    // Focus is requested before showSoftInput because the keyboard attaches to the
                    // focused view.
                    editSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    SearchActive = false;
                    editSearch.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding needs the field's window token, so it works even after the field is
                    // set to GONE.
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The slot holds one fragment at a time, so at most one of these three casts
                // succeeds. Each other cast throws ClassCastException, or NullPointerException
                // when the slot is empty, and the empty catch lets the next try run.
                try {
                    TicketListFragment ticketListFragment=(TicketListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
                    ticketListFragment.UpdateSearch(s);
                }catch (Exception e){}

                try {
                    NotificationListFragment notificationListFragment=(NotificationListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
                    notificationListFragment.UpdateSearch(s);
                }catch (Exception e){}

                try {
                    PovezaveListFragment povezaveListFragment =(PovezaveListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
                    povezaveListFragment.UpdateSearch(s);
                }catch (Exception e){}


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Losing focus only hides the field; its text and SearchActive are left as they are.
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    editSearch.setVisibility(View.GONE);
                }
            }
        });

        // The initial MenuFragment is not added to the back stack, so back from it leaves the
        // activity. A recreated activity keeps the screens its fragment manager restored.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment menuFragment = new MenuFragment();
        fragmentTransaction.replace(R.id.fragment_placeholder, menuFragment);
        if (savedInstanceState == null)
            fragmentTransaction.commit();

        // Both receivers stay registered from here until onDestroy, so they also fire while the
        // activity is paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("registered-event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mProvidersReceiver,
                new IntentFilter("providers-request-event"));

        // Saved credentials JSON is parsed into AppController.credentials. Without it, the FCM
        // token is sent for registration, and mMessageReceiver takes the credentials when a
        // "registered-event" arrives. The stored "FCMToken" is preferred over asking
        // FirebaseInstanceId.
        SharedPreferences pref = this.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        try {
            String credentialsJSONString = pref.getString("Credentials", "");
            if (!credentialsJSONString.equals("") && credentialsJSONString != "null" && credentialsJSONString != null &&
                    !credentialsJSONString.isEmpty() && credentialsJSONString != "" && !credentialsJSONString.equals("null")) {
                Gson gson = new Gson();
                AppController.credentials = gson.fromJson(credentialsJSONString, Credentials.class);
            } else {
                String token = pref.getString("FCMToken", "");
                if (!token.equals("")) {
                    Token.sendRegistrationToServer(token, this);
                } else {
                    token = FirebaseInstanceId.getInstance().getToken();
                    if (!token.equals("")) {
                        Token.sendRegistrationToServer(token, this);
                    }
                }
            }
        } catch (Exception ignored) {}

        // Built once per activity. onStart connects it, onStop disconnects it, and onConnected
        // reads the location from it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }


        // Must run before onNewIntent below, because that method checks AppController.providers
        // for the InfoHub refresh.
        GetSavedData();
        // Handles the launch intent the same way as later intents, so a notification tap that
        // creates this activity still opens that notification.
        onNewIntent(getIntent());
        // Runs on every creation. Credentials may still be null here on a first start, before
        // registration completes.
        new GetTicketsTask(this, AppController.credentials, false).execute();
    }//on create

    //setup overlays
    public void SetOverlays(View menu) {
        messagesOverlay = (RelativeLayout) menu.findViewById(R.id.sporocilaOverlay);
        eventsOverlay= (RelativeLayout) menu.findViewById(R.id.dogodekOverlay);
        pobudeOverly= (RelativeLayout) menu.findViewById(R.id.pobudeOverlay);
        povezaveOverlay= (RelativeLayout) menu.findViewById(R.id.povezaveOverlay);
        ozavescenoverlay= (RelativeLayout) menu.findViewById(R.id.ozavescenOverlay);
        sosedOverlay= (RelativeLayout) menu.findViewById(R.id.sosedSoseduOverlay);
    }

    private void GetSavedData() {
        Gson gson = new Gson();
        SharedPreferences pref = this.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);

        String notificationsJSONString = pref.getString("Notifications", "");
        if (!notificationsJSONString.equals("")) {
            // The anonymous TypeToken keeps the generic element type, which Gson cannot get from
            // List.class because of type erasure.
            AppController.notifications = gson.fromJson(notificationsJSONString, new TypeToken<List<Notification>>(){}.getType());
        }

        String infoHubDataJSONString = pref.getString("InfoHubData", "");
        if (!infoHubDataJSONString.equals("")) {
            AppController.infoHubData = gson.fromJson(infoHubDataJSONString, new TypeToken<InfoHubData>(){}.getType());
        } else {
            AppController.infoHubData = new InfoHubData();
        }

        String pobudeJSONString = pref.getString("Pobude", "");
        if (!pobudeJSONString.equals("")) {
            Type listType = new TypeToken<List<Pobuda>>(){}.getType();
            // A separately saved list replaces the one that came inside the InfoHubData JSON.
            AppController.infoHubData.Pobude = gson.fromJson(pobudeJSONString, listType);
        }

        String dogodekJSONString = pref.getString("Dogodki", "");
        if (!dogodekJSONString.equals("")) {
            Type listType = new TypeToken<List<Dogodek>>(){}.getType();
            AppController.infoHubData.Dogodki = gson.fromJson(dogodekJSONString, listType);
        }

        String ozavescenJSONString = pref.getString("Ozavescen", "");
        if (!ozavescenJSONString.equals("")) {
            Type listType = new TypeToken<List<Ozavescen>>(){}.getType();
            AppController.infoHubData.OzavescenObcanList = gson.fromJson(ozavescenJSONString, listType);
        }

        String sosedJSONString = pref.getString("Sosed", "");
        if (!sosedJSONString.equals("")) {
            Type listType = new TypeToken<List<Sosed>>(){}.getType();
            AppController.infoHubData.Sosed = gson.fromJson(sosedJSONString, listType);
        }

        String providersJSONString = pref.getString("Providers", "");
        if (!providersJSONString.equals("")) {
            AppController.providers = gson.fromJson(providersJSONString, new TypeToken<List<Provider>>(){}.getType());
        }
    }

    /**
     * Showing search swaps the power bar for the search icon. Hiding it also closes the field and
     * the keyboard; the icon goes INVISIBLE, not GONE, so it keeps its toolbar space.
     */
    public void SetSearchVisible(Boolean visible) {
        if(visible) {
            searchImg.setVisibility(View.VISIBLE);
            powerBar.setVisibility(View.GONE);
        } else {
            editSearch.setVisibility(View.GONE);
            powerBar.setVisibility(View.VISIBLE);
            searchImg.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        }
    }

    /**
     * Exactly one of backImg and backReplacment is visible after each call, so the toolbar slot is
     * always filled.
     */
    public void SetBackVisible(Boolean visible) {
        if (visible) {
            backImg.setVisibility(View.VISIBLE);
            backReplacment.setVisibility(View.GONE);
        } else {
            backImg.setVisibility(View.GONE);
            backReplacment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        String package1 = intent.getPackage();
        Uri data = intent.getData();
        String string = intent.getDataString();
        String package1string = intent.getPackage();
        String action = intent.getAction();

        if ( package1 != null){
            Log.e("aa", package1);
        }

        if ( data != null){
            Log.e("bb", String.valueOf(data));
        }

        if ( string != null){
            Log.e("cc", string);
        }

        if ( package1string != null){
            Log.e("dd", package1string);
        }

        if ( action != null){
            Log.e("ee", action);
        }

        if ( extras != null){
            Log.e("exstras", extras.toString());
        }

        // The extra must be a string. getString yields null for a missing or non-string value, and
        // the receiver's parseInt then fails silently.
        if ( extras != null && extras.containsKey("notId")){
            openNotificationID = extras.getString("notId");

            LocalBroadcastManager.getInstance(this).registerReceiver(mOpenNotificationReceiver,
                    new IntentFilter("open-notification-event"));

            new GetNotificationsTask(this,AppController.credentials,true).execute();

            //UI
            messagesOverlay.setVisibility(View.GONE);
            // Only the first provider is refreshed. With an empty list, the five provider overlays
            // stay as they are.
            if (AppController.providers != null && AppController.providers.size() != 0) {
                new GetInfoHubDataTask(this, AppController.credentials,false, AppController.providers.get(0).ID).execute();
                pobudeOverly.setVisibility(View.GONE);
                povezaveOverlay.setVisibility(View.GONE);
                eventsOverlay.setVisibility(View.GONE);
                ozavescenoverlay.setVisibility(View.GONE);
                sosedOverlay.setVisibility(View.GONE);
            }



        }




    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (AppController.credentials != null) {
            new GetNotificationsTask(MainActivity.this,AppController.credentials,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            //UI
            messagesOverlay.setVisibility(View.GONE);
            new GetProvidersTask(this, AppController.credentials).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // This check reads the provider list as it was before the GetProvidersTask just
            // started, because that task runs in parallel.
            if (AppController.providers != null && AppController.providers.size() != 0) {
                new GetInfoHubDataTask(this, AppController.credentials,false, AppController.providers.get(0).ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                pobudeOverly.setVisibility(View.GONE);
                povezaveOverlay.setVisibility(View.GONE);
                eventsOverlay.setVisibility(View.GONE);
                ozavescenoverlay.setVisibility(View.GONE);
                sosedOverlay.setVisibility(View.GONE);

            }
        }

    }

    @Override
    public void onBackPressed() {
        if(this.SearchActive) {
            this.SearchActive = false;
            this.editSearch.setVisibility(View.GONE);
            this.editSearch.setText("");
        }

        // collapse an expanded sliding panel instead of going back
        try {
            // On any other fragment the cast throws, the catch skips the panel check, and back
            // proceeds normally.
            NotificationListFragment notificationListFragment = (NotificationListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
            if (notificationListFragment.mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                notificationListFragment.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
        } catch (Exception e) {}
        super.onBackPressed();
    }

    /**
     * The "flag" extra holds either credentials JSON or "Error". Good JSON is saved raw under
     * "Credentials" and parsed. "Error" falls back to any previously saved credentials. When
     * credentials then exist, the same refreshes as onResume start, on the serial executor.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("flag");
            Gson gson = new Gson();
            SharedPreferences pref = MainActivity.this.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
            if (!message.equals("Error")) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("Credentials", message);
                edit.apply();
                AppController.credentials = gson.fromJson(message, Credentials.class);
            } else {
                String credentialsString = pref.getString("Credentials", "");
                if (!credentialsString.equals("")) {
                    AppController.credentials = gson.fromJson(credentialsString, Credentials.class);
                }
            }
            if (AppController.credentials != null) {
                new GetNotificationsTask(MainActivity.this, AppController.credentials,true).execute();
                //UI
                messagesOverlay.setVisibility(View.GONE);
                new GetProvidersTask(MainActivity.this, AppController.credentials).execute();
                // This path also requires the first list entry to be non-null before reading its
                // ID.
                if (AppController.providers != null && !AppController.providers.isEmpty() && AppController.providers.get(0) != null) {
                    new GetInfoHubDataTask(MainActivity.this, AppController.credentials,false, AppController.providers.get(0).ID).execute();
                    pobudeOverly.setVisibility(View.GONE);
                    povezaveOverlay.setVisibility(View.GONE);
                    eventsOverlay.setVisibility(View.GONE);
                    sosedOverlay.setVisibility(View.GONE);
                    ozavescenoverlay.setVisibility(View.GONE);
                }
            }
        }
    };

    // The welcome pager opens once, on the first start, after the providers have loaded.
    private BroadcastReceiver mProvidersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences pref = MainActivity.this.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
            // The flag defaults to true, so a missing key counts as a first start. It is written
            // before WelcomeActivity starts, so a second providers broadcast does not open it
            // again.
            if (pref.getBoolean("firstStart", true)) {
                pref.edit().putBoolean("firstStart", false).apply();
                startActivity(new Intent(MainActivity.this, WelcomeActivity.class));
            }
        }
    };

    /**
     * When "open-notification-event" arrives, openNotificationID is parsed and looked up by
     * notification or offer ID, then details open for that same ID. A null or non-numeric ID, a
     * null notification list, or a lookup miss leaves the screen unchanged.
     */
    private BroadcastReceiver mOpenNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int id = Integer.parseInt(openNotificationID);
                Notification notification = GetNotification(id);
                if (notification != null) {
                    NavigateToNotificationDetails(id);
                }
            } catch (Exception ignored) {}
        }
    };


    @Override
    protected void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOpenNotificationReceiver);
        // AppController.badgeCount drives the launcher badge: 0 clears it, any other value is
        // shown as the count.
        if (AppController.badgeCount == 0) {
            ShortcutBadger.removeCount(getApplicationContext());
        } else {
            ShortcutBadger.applyCount(getApplicationContext(), AppController.badgeCount);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate, which live for the activity's whole life.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProvidersReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Connection completes later in onConnected, where the location is read.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The four save tasks use execute(), so they run one after another in this order on
        // AsyncTask's serial executor. Location is sent only if onConnected or the permission
        // result filled both coordinates.
        mGoogleApiClient.disconnect();
        new SaveNotificationsTask(this).execute();
        new SaveInfoHubDataTask(this).execute();
        new SaveProvidersTask(this).execute();
        new SaveCredentialsTask(this).execute();
        if (lat != 0.0 && lon != 0.0) {
            new SendLocationTask(AppController.credentials, lat, lon).execute();
        }
        super.onStop();
    }

    /**
     * Without camera permission, the request uses code 345, which onRequestPermissionsResult
     * matches to start the decoder. With permission, the decoder starts at once with request code
     * 1, which onActivityResult handles.
     */
    public void StartDecoderActivity() {
        int MY_PERMISSIONS = 345;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS);
        } else {
            // Permission has already been granted
            Intent decoder = new Intent(this, DecoderActivity.class);
            this.startActivityForResult(decoder, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 345: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent decoder = new Intent(this, DecoderActivity.class);
                    this.startActivityForResult(decoder, 1);
                }
            }
            // falls through to the location check
            case 346: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // The last location can be null; lat and lon then keep their previous
                        // values.
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                                mGoogleApiClient);

                        if (mLastLocation != null) {
                            lat = mLastLocation.getLatitude();
                            lon = mLastLocation.getLongitude();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                String notificationID = result.getStringExtra("result");
                if (notificationID.equals("Refresh")) {
                    new GetNotificationsTask(MainActivity.this, AppController.credentials,false).execute();
                    //UI
                    messagesOverlay.setVisibility(View.GONE);
                } else {
                    openNotificationID = notificationID;
                    LocalBroadcastManager.getInstance(this).registerReceiver(mOpenNotificationReceiver,
                            new IntentFilter("open-notification-event"));

                    new GetNotificationsTask(MainActivity.this, AppController.credentials,true).execute();
                    //UI
                    messagesOverlay.setVisibility(View.GONE);
                }
                // After either decoder outcome, the first provider's InfoHub data is refreshed in
                // parallel.
                if (AppController.providers != null && AppController.providers.size() != 0) {
                    new GetInfoHubDataTask(MainActivity.this, AppController.credentials,false, AppController.providers.get(0).ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    pobudeOverly.setVisibility(View.GONE);
                    povezaveOverlay.setVisibility(View.GONE);
                    eventsOverlay.setVisibility(View.GONE);
                    ozavescenoverlay.setVisibility(View.GONE);
                    sosedOverlay.setVisibility(View.GONE);
                }


            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String notificationID = result.getStringExtra("result");
                if (notificationID.equals("Restart")) {
                    Intent i = new Intent(this, MainActivity.class);
                    // Finishing and starting a new instance makes onCreate run again, reloading
                    // cached data and the menu.
                    finish();
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Asks the server whether the user is activated for the provider whose ID is passed. It
     * then opens TicketActivity with the reply or PobudeActivity with "1".
     */
    public class SendProfileIsUserActivated extends AsyncTask<String , String ,String > {

        /**
         * Held but not read by the request; doInBackground takes clientID and hash from
         * AppController.credentials instead of this field.
         */
        private Context ctx;
        private Profile profile;
        private String sendTO;
        private Credentials credentials;


        public SendProfileIsUserActivated(Context context,Credentials credentials,String providerID){
            ctx=context;
            this.credentials=credentials;
            // The provider ID is posted as the "sID" form field.
            sendTO=providerID;


        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }

        @Override
        protected String doInBackground(String... args) {
            try{

                String url = Const.api+"IsUserActivatedPost/";
                HttpPost post = new HttpPost(url);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                nameValuePair.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
                nameValuePair.add(new BasicNameValuePair("sID", sendTO));
                nameValuePair.add(new BasicNameValuePair("Hash", AppController.credentials.hash));
                //Encoding POST data
                post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));




                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(post);
                if(response != null){

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        return EntityUtils.toString(response.getEntity());
                    }
                }
            } catch (IOException e){
                e.printStackTrace();

            }


            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // The reply counts as activated unless it is empty, "null", "0", or "0" with one
            // character on each side. For example, the quoted "0" reply or "[0]" both open
            // PobudeActivity with "1", while a body such as a JSON object goes to UserIsActivated.
            if(result!=null && !result.isEmpty() && !result.equals("null") && !result.equals("0") && !result.equals("\"0\"") && (result.length() < 2 || !result.substring(1, result.length()-1).equals("0"))){
                if(result.length() > 1 && result.substring(1, result.length()-1) == "0"){
                    OpenPobude("1");
                }
                UserIsActivated(result);
            }else {
                OpenPobude("1");
            }
        }

    }


    /**
     * The public (View) signature is the form Android's XML onClick handlers need. The messages
     * button swaps in the notification list. Provider-dependent screens and settings start for
     * result code 2, so a "Restart" reply rebuilds this activity. Without a provider, those
     * screens show the not-subscribed dialog instead.
     */
    public void menuItemClicked(final View view)  throws IOException {
        if (view.getId() == R.id.messagesBtn) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            if (view.getId() == R.id.messagesBtn) {//messages
                fragment = NotificationListFragment.newInstance(1);
            }

            if (fragment != null) {
                fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else {
            switch (view.getId()) {
                // Unlike the first menu in onCreate, this one goes on the back stack, so back
                // returns to the screen it replaced.
                case R.id.Home:{//home
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment menuFragment = new MenuFragment();
                fragmentTransaction.replace(R.id.fragment_placeholder, menuFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } break;
                case R.id.eventsBtn:
                    if (AppController.providers != null && !AppController.providers.isEmpty()) {
                        Intent iDogodek = new Intent(this, DogodekMenuActivity.class);
                        this.startActivityForResult(iDogodek, 2);
                    } else {
                        NotSubscribedToProvider();
                    }
                    break;
                case R.id.pobudeBtn:
                    if (AppController.providers != null && !AppController.providers.isEmpty()) {
                        Intent pobude = new Intent(this, PobudeMenuActivity.class);
                        this.startActivityForResult(pobude, 2);
                    } else {
                        NotSubscribedToProvider();
                    }
                    break;
                case R.id.ozavescenBtn:
                    if (AppController.providers != null && !AppController.providers.isEmpty()) {
                        Intent ozavescen = new Intent(this, OzavescenMenuActivity.class);
                        this.startActivityForResult(ozavescen, 2);
                    } else {
                        NotSubscribedToProvider();
                    }
                    break;

                case R.id.sosedBtn:
                    if (AppController.providers != null && !AppController.providers.isEmpty()) {
                        Intent sosed = new Intent(this, SosedMenuActivity.class);
                        this.startActivityForResult(sosed, 2);
                    } else {
                        NotSubscribedToProvider();
                    }
                    break;
                case R.id.providersBtn:
                    Intent providers = new Intent(this, ProvidersActivity.class);
                    this.startActivity(providers);
                    break;
                case R.id.profileBtn:
                    Intent profile = new Intent(this, ProfileActivity.class);
                    this.startActivity(profile);
                    break;
                case R.id.settingsBtn:
                    Intent settings = new Intent(this, SettingsActivity.class);
                    this.startActivityForResult(settings, 2);
                    break;
                case R.id.povezaveBtn:
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Fragment povezaveFragment = new PovezaveListFragment();
                    fragmentTransaction.replace(R.id.fragment_placeholder, povezaveFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                // Any other id only shows the not-subscribed dialog, and only when no provider is
                // known.
                default:
                    if (AppController.providers == null || AppController.providers.isEmpty()) {
                        NotSubscribedToProvider();
                    }
                    break;
            }
        }
    }

    /**
     * Checks activation against the first provider only. With no provider, the not-activated
     * dialog is shown without any request.
     */
    public void isUserActivated() {
        if (AppController.providers != null && !AppController.providers.isEmpty()) {
            Provider p = AppController.providers.get(0);
            String providerID = String.valueOf(p.ID);
            SendProfileIsUserActivated sprofile = new SendProfileIsUserActivated(this, AppController.credentials, providerID);
            sprofile.execute();
        } else {
            UserNotActivated();
        }
    }

    /**
     * Runs the same activation request as isUserActivated, with the same fallback.
     */
    public void isUserKnown() {
        if (AppController.providers != null && !AppController.providers.isEmpty()) {
            Provider p = AppController.providers.get(0);
            String providerID = String.valueOf(p.ID);
            SendProfileIsUserActivated sprofile = new SendProfileIsUserActivated(this, AppController.credentials, providerID);
            sprofile.execute();
        } else {
            UserNotActivated();
        }
    }

    /**
     * The raw server reply is passed to TicketActivity as the "UserInfo" extra.
     */
    public void UserIsActivated(String userInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Intent intent = new Intent(this, TicketActivity.class);
        intent.putExtra("UserInfo", userInfo);
        startActivity(intent);
    }

    /**
     * PobudeActivity gets the given text as "UserInfo"; both callers in this class pass "1".
     */
    public void OpenPobude(String userInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Intent intent = new Intent(this, PobudeActivity.class);
        intent.putExtra("UserInfo", userInfo);
        startActivity(intent);
    }

    /**
     * Dismissing with OK cancels the dialog and starts MainActivity again; a cancel without OK
     * only closes it.
     */
    public void UserNotActivated() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(R.string.userNotActivated);
        dialog.setCancelable(true);
        final Activity activity = this;
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent i = new Intent(activity, MainActivity.class);
                startActivity(i);
            }
        });
        android.app.AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Same flow as UserNotActivated, with the not-subscribed message.
     */
    public void NotSubscribedToProvider() {
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(R.string.notSubscribedToProvider);
        dialog.setCancelable(true);
        final Activity activity = this;
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent i = new Intent(activity, MainActivity.class);
                startActivity(i);
            }
        });
        android.app.AlertDialog alert = dialog.create();
        alert.show();
    }




    /**
     * The caller must be on the main thread, since the overlay is changed directly after the task
     * starts.
     */
    public void RefreshNotifications() {
        new GetNotificationsTask(MainActivity.this, AppController.credentials,false).execute();

        //UI
        messagesOverlay.setVisibility(View.GONE);
    }

    /**
     * Linear search in list order. An entry matches on its own ID first, then on its Offer's ID,
     * and the first match wins. For example, a notification with ID 5 whose Offer has ID 42 is
     * returned for both 5 and 42. A null notification list throws.
     */
    public Notification GetNotification(int ID) {
        for (Notification notification : AppController.notifications) {
            if (notification.ID == ID) {
                return notification;
            } else if (notification.Offer != null) {
                if (notification.Offer.ID == ID) {
                    return notification;
                }
            }
        }
        return null;
    }

    public Ticket GetTicket(int ID) {
        // TicketID is text, so it is compared with the decimal form of ID; a stored "007" does not
        // match 7.
        String strID = Integer.toString(ID);
        for (Ticket ticket : AppController.tickets) {
            if (ticket.TicketID.equals(strID)) {
                return ticket;
            }
        }
        return null;
    }

    /**
     * The fragment is created first so the same instance goes to both the messages task and the
     * transaction; back returns to the previous screen.
     */
    public void NavigateToTicketDetails(int ID){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TicketDetailsFragment ticketDetailsFragment = TicketDetailsFragment.newInstance(ID);
        new GetMessagesTask(this,AppController.credentials,ID, ticketDetailsFragment).execute();
        fragmentTransaction.replace(R.id.fragment_placeholder, ticketDetailsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void NavigateToMessageCon(int ID) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MessageConFragment messageConFragment = MessageConFragment.newInstance(ID);
        new GetMessagesTask(this,AppController.credentials,ID, messageConFragment).execute();
        fragmentTransaction.replace(R.id.fragment_placeholder, messageConFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * No fetch starts here; the details fragment gets only the ID.
     */
    public void NavigateToNotificationDetails(int ID) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NotificationDetailsFragment notificationDetailsFragment = NotificationDetailsFragment.newInstance(ID);
        fragmentTransaction.replace(R.id.fragment_placeholder, notificationDetailsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Shows the same list fragment as onClickNotificationBtn, created with argument 5 instead of
     * 1, and adds it to the back stack.
     */
    public void onClickPushNotificationBtn(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NotificationListFragment fragment = NotificationListFragment.newInstance(5);

        if (fragment != null) {
            fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void onClickNotificationBtn(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NotificationListFragment fragment = NotificationListFragment.newInstance(1);

        if (fragment != null) {
            fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Saves notifications and InfoHub data only; providers and credentials are saved in onStop.
     */
    public void SaveNot() {
        new SaveNotificationsTask(this).execute();
        new SaveInfoHubDataTask(this).execute();
    }


    @Override
    public void onConnected(Bundle dataBundle) {
        // Gets the best and most recent location currently available, which may be null
        // in rare cases when a location is not available.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // ask for the location permission only once
            SharedPreferences sharedPreferences = getSharedPreferences("locationAsk", MODE_PRIVATE);

            // The flag lives in its own "locationAsk" preferences and is cleared before asking.
            // After a denial, later connections do nothing, lat and lon stay 0.0, and onStop sends
            // no location.
            Boolean isFSTRun= sharedPreferences.getBoolean("firstTime", true);
            if (isFSTRun) {
                sharedPreferences.edit().putBoolean("firstTime", false).apply();

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        346);
            }

        } else {
            // With permission already granted, the location is read directly and the permission
            // dialog is skipped.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);

            if (mLastLocation != null) {
                lat = mLastLocation.getLatitude();
                lon = mLastLocation.getLongitude();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

}
