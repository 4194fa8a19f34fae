/*
 * Collects a citizen report and posts it to a server under the provider the user picks. The
 * provider (segment) spinner stores the chosen title and rebuilds the category spinner, keeping
 * only categories whose sID matches that provider's ID. The user fills text fields, may pick a
 * Places location for Latitude/Longitude, and may attach two images through camera or gallery
 * results handled in onActivityResult. The confirm button checks the input, saves it to
 * preferences, asks for confirmation and starts SendProfile. SendProfile reads the activity's
 * image strings, coordinates and category state only when it runs, uploads the images, then posts
 * the form.
 */
package si.branevia.infohub.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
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
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.MyProgress;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class OzavescenActivity extends MyBaseActivity {

    /**
     * Static, so every instance of this activity shares it; getProfile overwrites it each time it
     * is called, and tryPopulateView reads it to pre-fill the contact fields.
     */
    public static Profile profile;

    private ImageView back;
    private Button imgButton;
    private Button imgButton2;
    private Spinner filter_per_ticketCategory;
    private Spinner filter_per_segmentProvider;
    private Spinner gender;
    private TextView photoText;
    private TextView photoText2;
    private ProgressDialog progress;

    private EditText pobudaShortContent;
    private EditText pobudaContent;
    private EditText pobudaLocation;

    private EditText title;
    private EditText name;
    private EditText surname;
    private EditText address;
    private EditText email;
    private EditText phone;
    private EditText city;
    private EditText tag;

    private CheckBox potrdiPogoje;
    private TextView pogojiText;
    private ImageView ticket_img;
    public ImageView segment_img;
    private Button confirm;
    private LinearLayout infoLayout;
    private ImageView imgViewInfo;
    public LinearLayout SegmentLayout;
    private String LocationName;

    /**
     * The category names shown in the spinner. Entry i matches LoadedKategorije.get(i) for every i
     * below LoadedKategorije.size(), and one extra trailing entry from R.string.drugo has no
     * category behind it.
     */
    private List<String> ticketCategoryList;
    /**
     * The categories for the selected provider, in the same order as ticketCategoryList; confirm
     * reads the category ID from here by spinner index.
     */
    private List<Kategorija> LoadedKategorije;
    private ArrayAdapter<String> ticketCategoryAdapter;

    private List<String> segmentCategoryList;
    private ArrayAdapter<String> segmentCategoryAdapter;

    private String[] arraySpinner;


    /**
     * Content URI of a new MediaStore row that each selectImage call inserts, passed to the camera
     * as EXTRA_OUTPUT; onActivityResult decodes the photo from it.
     */
    public Uri image_uri;
    public ImageView cancleImage1;
    public ImageView cancleImage2;
    public Button odstraniSlike;
    public ImageView prikazIzSlike1;
    public ImageView prikazIzSlike2;
    public String imageString;
    public String imageString2;
    /**
     * cameraImage and galleryImage are scratch bitmaps for camera and gallery results.
     * finalImage/imageString and finalImage2/imageString2 hold the first and second attached image
     * and its Base64 JPEG.
     */
    public Bitmap cameraImage = null;
    public Bitmap galleryImage = null;
    public Bitmap finalImage = null;
    public Bitmap finalImage2 = null;
    /**
     * Set by the e-mail TextWatcher; confirm refuses to submit while it is false.
     */
    public Boolean validEmail = true;
    /**
     * Rebuilt on each confirm press that fails the required-field check, listing one missing field
     * per line.
     */
    public String izpolniString;

    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView birthDate;

    static final int DATE_DIALOG_ID = 0;
    public Provider provider;

    /**
     * The "source" int extra turned into text. If the intent has no extras at all, getExtras()
     * returns null, the exception is swallowed and this stays "", which blocks submission on
     * confirm. If extras exist without the key, getInt returns 0 and this becomes "0", which
     * counts as set.
     */
    private String source = "";
    private CheckBox check_gdpr;

    /**
     * Spinner position of the chosen category; -1 until the spinner reports a selection.
     */
    private int selectedTicketCategoryIndex = -1;
    private int selectedSegmentCategoryIndex = -1;

    /**
     * Title of the chosen provider, or the placeholder entry; providerID and the confirm check
     * both compare against it.
     */
    private String selectedSegmentCategory = "";

    public String UserInfoAll;
    public String[] UserInfoFull;
    public String UserInfoFullName;
    public String UserInfoEmail;
    public String UserInfoAddress;
    public String UserInfoPhone;
    public String UserInfoActivated;
    public String UserInfoActivationCode;

    /**
     * Coordinates of the selected place, with a decimal comma instead of a dot; they stay "0,0"
     * when no place was picked and are posted as-is by SendProfile.
     */
    public String Latitude = "0,0";
    public String Longitude = "0,0";

    /**
     * Returns the ID of the first provider in list order whose Title equals the text (callers pass
     * the exact title chosen in the segment spinner). Returns null when nothing matches.
     */
    public String providerID(String title)
    {
        // Walks the global provider list in order, so when two providers share a title the earlier
        // one wins. For a provider with ID 12 the result is "12".
        for(Provider prov: AppController.providers) {
            if (prov.Title.equals(title)){
                return Integer.toString(prov.ID);
            }
        }

        return null;
    }
    
    /**
     * The intent extras are read before super.onCreate. The views have to be bound before any
     * listener is attached, so the order is: spinners, initSegmentSpinner, initCategorySpinner,
     * DeclareViews, then the listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any failure here, such as a null extras bundle, leaves source as "".
        try {
            source = String.valueOf(getIntent().getExtras().getInt("source"));
        } catch (Exception ex) {
        }

        try {
            // getString returns null when the key is absent, and String.valueOf then gives the
            // text "null". The split then yields the single element "null". Without any extras,
            // getExtras() fails and both fields stay null.
            UserInfoAll = String.valueOf(getIntent().getExtras().getString("UserInfo"));
            UserInfoAll = UserInfoAll.replace("\"", "");

            UserInfoFull = UserInfoAll.toString().trim().split("\\|");
        } catch (Exception ex) {
        }

        // Has to run before setContentView and every findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ozavescen);

        back = findViewById(R.id.profile_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        filter_per_ticketCategory = (Spinner) findViewById(R.id.filter_per_ticketCategory);
        filter_per_segmentProvider = (Spinner) findViewById(R.id.filter_per_segmentProvider);

        pobudaShortContent = (EditText) findViewById(R.id.kratkaVsebina);
        pobudaContent = (EditText) findViewById(R.id.ticketContent);
        pobudaLocation = (EditText) findViewById(R.id.pobudaAdressV);

        // Fills the provider spinner first, so that its initial selection can be read next and
        // used to filter the first category list.
        initSegmentSpinner();

        // Takes the initial provider title right away instead of waiting for the selection
        // listener, so initCategorySpinner already filters by it. With more than one provider this
        // is the placeholder, which matches no ID and leaves only the trailing entry.
        if (filter_per_segmentProvider != null) {
            if (filter_per_segmentProvider.getSelectedItem() != null){
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
            }
        }

        // Builds the category list for the provider read just above; the segment listener calls it
        // again whenever the provider changes.
        initCategorySpinner();


        // Binds the remaining views. It must come before the listener setup and before
        // tryPopulateView, because those use the fields it sets.
        DeclareViews();

        // With fewer than two providers no placeholder is added, so the provider spinner already
        // holds the only option and its row is hidden.
        if(AppController.providers.size() < 2)
        {
            SegmentLayout.setVisibility(View.GONE);
        }

        // Places must be initialized once per process before the autocomplete fragment can work;
        // the check keeps a second onCreate from initializing it again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY", Locale.ENGLISH);

        }

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                // Format the location using the location information

                if(place.getAddress() != null) {
                    LocationName = place.getName() + " " + place.getAddress();
                }
                else
                {
                    LocationName = place.getName();
                }


                Latitude = String.valueOf(place.getLatLng().latitude).replace(".", ",");
                Longitude = String.valueOf(place.getLatLng().longitude).replace(".", ",");
            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });

        // Opens OzavescenMenuActivity with the string "source" extra, so the user can read the
        // terms that the potrdiPogoje checkbox agrees to.
        pogojiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OzavescenActivity.this, OzavescenMenuActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("source", "OzavescenActivity");
                intent.putExtras(bundle);

                startActivity(intent);



            }
        });

        // The arrow images forward their taps to the spinners beside them, so tapping either opens
        // the dropdown.
        ticket_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filter_per_ticketCategory.performClick();

            }
        });

        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filter_per_segmentProvider.performClick();

            }
        });


        // Both buttons call selectImage with their own view ID. selectImage branches on that ID to
        // pick the request codes, which later decide the slot the result fills.
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectImage(imgButton.getId());

            }
        });

        imgButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectImage(imgButton2.getId());

            }
        });


        // After confirmation, clears slot 1. Nulling imageString matters most: SendProfile uploads
        // only a non-empty imageString, so the removed image is not sent.
        cancleImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                    builder.setMessage("Ali res želite odstraniti to sliko?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "JA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    imageString = null;
                                    cameraImage = null;
                                    finalImage = null;

                                    prikazIzSlike1.setVisibility(View.GONE);
                                    cancleImage1.setVisibility(View.GONE);
                                    prikazIzSlike1.setImageBitmap(null);
                                    photoText.setText("Ni slike");


                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(
                            "NE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.show();
                }
            }
        });

        // Same as slot 1, for the second image; here the scratch bitmap cleared is galleryImage.
        cancleImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                    builder.setMessage("Ali res želite odstraniti to sliko?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "JA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    imageString2 = null;
                                    galleryImage = null;
                                    finalImage2 = null;

                                    prikazIzSlike2.setVisibility(View.GONE);
                                    cancleImage2.setVisibility(View.GONE);
                                    prikazIzSlike2.setImageBitmap(null);
                                    photoText2.setText("Ni slike");


                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(
                            "NE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.show();
                }
            }
        });

        // Pixel size of one density-independent pixel, used to size the preview at 250 dp. At
        // density 2.0 that is 500 px.
        final int dp1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // Defaults to the first provider. An empty list makes get(0) throw, and the activity
        // closes; a null list skips the assignment.
        try {
            if (AppController.providers != null) {
                provider = AppController.providers.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            finish();
        }

        // Pre-fills name, phone and e-mail from the stored profile; it needs the views bound by
        // DeclareViews.
        tryPopulateView();

        // Checks run in this order: a provider is chosen, the report is built and saved, the
        // required fields are filled, the e-mail is valid, then source is set and the terms box is
        // ticked. Only when all pass does a confirmation dialog start SendProfile.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!selectedSegmentCategory.equals("Izberite občino") && selectedSegmentCategory != null && !selectedSegmentCategory.equals("")) {

                    Ozavescen OzavesncenObcan = new Ozavescen();

                    OzavesncenObcan.cID = AppController.credentials.clientID;
                    // If no provider title matches, providerID returns null and String.valueOf
                    // turns it into the text "null", which is then sent as sID.
                    OzavesncenObcan.sID = String.valueOf(providerID(selectedSegmentCategory));
                    OzavesncenObcan.Hash = AppController.credentials.hash;

                    OzavesncenObcan.Title = title.getText().toString();
                    OzavesncenObcan.ShortContent = pobudaShortContent.getText().toString();
                    OzavesncenObcan.Content = pobudaContent.getText().toString();
                    OzavesncenObcan.Location = pobudaLocation.getText().toString();

                    OzavesncenObcan.Email = email.getText().toString();
                    OzavesncenObcan.Phone = phone.getText().toString();
                    OzavesncenObcan.Name = name.getText().toString();

                    // Maps the spinner position to a loaded category. With three categories loaded
                    // the spinner has four entries, and position 3 (the trailing entry) falls into
                    // the else branch.
                    if (selectedTicketCategoryIndex >= 0 && selectedTicketCategoryIndex < LoadedKategorije.size()) {
                        OzavesncenObcan.OzavescenObcanCategory = LoadedKategorije.get(selectedTicketCategoryIndex).ID;
                        OzavesncenObcan.CategoryID = LoadedKategorije.get(selectedTicketCategoryIndex).ID;
                    } else {
                        // The trailing "drugo" entry has no loaded category
                        OzavesncenObcan.OzavescenObcanCategory = "";
                        OzavesncenObcan.CategoryID = "";
                    }

                    // Saves the report as JSON under "Profile" before any validation, so even a
                    // failed attempt is stored. These are the activity's own preferences, not the
                    // default ones that getProfile reads.
                    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

                    // To save preference data
                    SharedPreferences.Editor editor = settings.edit();

                    Gson gson = new Gson();
                    String json = gson.toJson(OzavesncenObcan);
                    editor.putString("Profile", json);
                    editor.apply();

                    // Title, short content and location are required here. An empty category is
                    // reported only through the message built in the else branch, and only when
                    // one of these three is also empty.
                    if (!OzavesncenObcan.Title.equals("") && !OzavesncenObcan.ShortContent.equals("") && !OzavesncenObcan.Location.equals("")) {

                        if (validEmail != false) {

                            // One message covers both a missing source and an unticked terms box.
                            if (!source.equals("") && potrdiPogoje.isChecked()) {

                                // The progress dialog is created once and reused on later
                                // submissions; it is shown only when the user confirms.
                                if (progress == null) {
                                    progress = MyProgress.createProgressDialog(OzavescenActivity.this);
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                                // Repeats the contact data back to the user. The dialog cannot be
                                // cancelled, so the user has to choose one of the two buttons.
                                builder.setMessage("S klikom na 'DA' potrdite podane podatke, s klikom na 'NE' se omogoči urejanje podatkov. \n\n Ime: " + OzavesncenObcan.Name + "\n Telefon: " + OzavesncenObcan.Phone + "\n E-pošta: " + OzavesncenObcan.Email);
                                builder.setCancelable(false);

                                builder.setNegativeButton(
                                        "NE",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                dialog.cancel();
                                                progress.cancel();
                                            }
                                        });

                                builder.setPositiveButton(
                                        "DA",
                                        new DialogInterface.OnClickListener() {
                                            // Shows the progress dialog first, because
                                            // SendProfile.onPostExecute hides it. The task is
                                            // built with the report, but it reads the images,
                                            // coordinates and category index from the activity
                                            // when it runs.
                                            public void onClick(DialogInterface dialog, int id) {

                                                progress.show();
                                                SendProfile mSendIncident =
                                                        new SendProfile(OzavescenActivity.this, OzavesncenObcan, AppController.credentials, source);
                                                mSendIncident.execute();

                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert = builder.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                                builder.setMessage("Označite da se strinjate s pogoji.");
                                builder.setCancelable(true);

                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                AlertDialog alert = builder.show();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                            builder.setMessage("Popravite vnešen Epoštni naslov");
                            builder.setCancelable(true);

                            builder.setPositiveButton(
                                    "DA",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert = builder.show();
                        }
                    } else {
                        // Reset before each build. For example, an empty title and an empty
                        // location give "Zadeva \nLokacija \n".
                        izpolniString = "";
                        AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                        builder.setTitle("Izpolnite obvezna polja označena z (*): ");

                        if (OzavesncenObcan.CategoryID.equals("")) {
                            izpolniString += "Kategorija \n";
                        }
                        if (OzavesncenObcan.Title.equals("")) {
                            izpolniString += "Zadeva \n";
                        }
                        if (OzavesncenObcan.ShortContent.equals("")) {
                            izpolniString += "Kratka vsebina \n";
                        }
                        if (OzavesncenObcan.Location.equals("")) {
                            izpolniString += "Lokacija \n";
                        }

                        builder.setMessage(izpolniString);
                        builder.setCancelable(true);

                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.show();
                    }
                } else {
                    // Reached when the placeholder or an empty title is selected as the provider.
                    AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                    builder.setMessage("Potrebna je izbira občine");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.show();
                }
            }
        });

        // Builds the preview programmatically: an ImageView with wrap-content width and a fixed
        // 250 dp height inside padded LinearLayout. If finalImage is null the dialog shows an
        // empty frame.
        prikazIzSlike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout = new LinearLayout(OzavescenActivity.this);
                ImageView image = new ImageView(OzavescenActivity.this);
                if (finalImage != null)
                    image.setImageBitmap(finalImage);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp1 * 250);
                linearLayout.setPadding(15, 15, 15, 0);

                image.setLayoutParams(lp);
                linearLayout.addView(image);

                AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                builder.setTitle("Izbrana slika:");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        }).setView(linearLayout);

                AlertDialog alert = builder.show();

            }
        });

        // Same preview as slot 1, for finalImage2.
        prikazIzSlike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout = new LinearLayout(OzavescenActivity.this);
                ImageView image = new ImageView(OzavescenActivity.this);
                if (finalImage2 != null)
                    image.setImageBitmap(finalImage2);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp1 * 250);
                linearLayout.setPadding(15, 15, 15, 0);

                image.setLayoutParams(lp);
                linearLayout.addView(image);

                AlertDialog.Builder builder = new AlertDialog.Builder(OzavescenActivity.this);
                builder.setTitle("Izbrana slika:");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        }).setView(linearLayout);

                AlertDialog alert = builder.show();

            }
        });

        // Checks the address that tryPopulateView has just filled in; after this the watcher below
        // updates validEmail on every edit.
        if (email != null && !email.equals("")) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                validEmail = true;
            }
        }

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable email_toCheck) {

                // The e-mail is optional, so a cleared field is valid too.
                if (email_toCheck.length() == 0 || android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                    Toast.makeText(getApplicationContext(), "Veljaven email", Toast.LENGTH_SHORT).show();
                    validEmail = true;
                } else {
                    Toast.makeText(getApplicationContext(), "Neveljaven email", Toast.LENGTH_SHORT).show();
                    validEmail = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }

    /**
     * Reads "Profile" from the default shared preferences and parses it with Gson. With no stored
     * value it returns a new empty Profile. The result is also stored in the static profile field.
     */
    public Profile getProfile() {
        Gson gson = new Gson();
        SharedPreferences profileSP = PreferenceManager.getDefaultSharedPreferences(this);
        String json = profileSP.getString("Profile", "");

        if (json != "") {
            profile = gson.fromJson(json, Profile.class);
        } else {
            profile = new Profile();
        }
        return profile;
    }

    /**
     * Joins Name and Surname with a space when both are set. A null field leaves its view
     * unchanged rather than clearing it.
     */
    private void tryPopulateView() {
        profile = this.getProfile();
        if (profile.Name != null) {
            if (profile.Surname != null) {
                this.name.setText(profile.Name + " " + profile.Surname);
            } else {
                this.name.setText(profile.Name);
            }
        }
        if (profile.Phone != null) {
            this.phone.setText(profile.Phone);
        }
        if (profile.Email != null) {
            this.email.setText(profile.Email);
        }
    }


    /**
     * Rebuilds both lists from scratch on every call, so categories from an earlier provider never
     * remain. A new adapter is then set on the spinner.
     */
    private void initCategorySpinner() {


        ticketCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<Kategorija>();

        if (AppController.infoHubData.kategorijeOzavescen != null && AppController.infoHubData.kategorijeOzavescen.size() > 0) {

            for (Kategorija category : AppController.infoHubData.kategorijeOzavescen) {

                // When selectedSegmentCategory is the placeholder, providerID returns null,
                // equals(null) is false, and no category is added. The spinner then holds only the
                // trailing entry.
                if(category.sID.equals(providerID(selectedSegmentCategory)))
                {
                    ticketCategoryList.add(category.Name);
                    LoadedKategorije.add(category);
                }
                 }
        }


        // Always appended last; SendProfile recognizes this entry by its position,
        // ticketCategoryList.size() - 1.
        ticketCategoryList.add(getResources().getString(R.string.drugo));

        String[] ticketCategoryArray = ticketCategoryList.toArray(new String[ticketCategoryList.size()]);

        ticketCategoryAdapter = new ArrayAdapter<String>(
                OzavescenActivity.this, android.R.layout.simple_spinner_item, ticketCategoryArray);
        ticketCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        filter_per_ticketCategory.setAdapter(ticketCategoryAdapter);

        filter_per_ticketCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the raw position, which confirm and SendProfile map back to
                // LoadedKategorije or the trailing entry.
                selectedTicketCategoryIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The list and adapter are built only on the first call, while segmentCategoryList is still
     * null. The selection listener is attached on every call.
     */
    private void initSegmentSpinner() {

        if (segmentCategoryList == null) {

            segmentCategoryList = new ArrayList<>();

            // A placeholder goes first only when there is more than one provider. For example,
            // with three providers of which two qualify, the spinner shows the placeholder plus
            // two titles.
            if (AppController.providers != null && AppController.providers.size() > 1) {
                segmentCategoryList.add("Izberite občino");
            }

            if (AppController.providers != null && AppController.providers.size() != 0) {

                for (Provider provider : AppController.providers) {
                    // The null checks come first because unboxing a null Boolean throws
                    // NullPointerException. A provider is listed only when both flags are true.
                    if (provider.Segment.IsMainSender != null &&
                            provider.Segment.ProviderOzavescenObcanRights != null &&
                            provider.Segment.IsMainSender &&
                            provider.Segment.ProviderOzavescenObcanRights) {
                        segmentCategoryList.add(provider.Title);
                    }
                }
            }

            String[] segmentCategoryListArray = segmentCategoryList.toArray(new String[segmentCategoryList.size()]);

            segmentCategoryAdapter = new ArrayAdapter<String>(
                    OzavescenActivity.this, android.R.layout.simple_spinner_item, segmentCategoryListArray);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }

        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Each provider change stores the new title and refilters the categories.
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();


                selectedSegmentCategoryIndex = i;
                initCategorySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Binds the views used by the listeners and by tryPopulateView. It must run before either, or
     * they would see null fields.
     */
    private void DeclareViews()
    {
        imgButton = (Button) findViewById(R.id.photoPicker);
        imgButton2 = (Button) findViewById(R.id.photo2Picker);

        name = (EditText) findViewById(R.id.profileName);
        address = (EditText) findViewById(R.id.profileAddress);
        title = (EditText) findViewById(R.id.pobudaTitle);
        email = (EditText) findViewById(R.id.profileEmail);
        phone = (EditText) findViewById(R.id.profilePhone);

        confirm = (Button) findViewById(R.id.profileConfirm);

        photoText = (TextView) findViewById(R.id.onephotoText);
        photoText2 = (TextView) findViewById(R.id.onephoto2Text);

        ticket_img = (ImageView) findViewById(R.id.ticket_img);
        segment_img = (ImageView) findViewById(R.id.segment_drop_img);

        prikazIzSlike1 = (ImageView) findViewById(R.id.selectedimgaeW);
        prikazIzSlike2 = (ImageView) findViewById(R.id.selectedimgaeW2);

        cancleImage1 = (ImageView) findViewById(R.id.cancleImgae1);
        cancleImage2 = (ImageView) findViewById(R.id.cancleImgae2);
        odstraniSlike = (Button) findViewById(R.id.odstraniImage);
        potrdiPogoje = (CheckBox) findViewById(R.id.pogojiChecked);
        pogojiText = (TextView) findViewById(R.id.pogojiText);

        SegmentLayout = (LinearLayout) findViewById(R.id.SegmentLayout);
    }

    /**
     * Builds both the gallery intent and the camera intent before asking the user which one to
     * use. Request codes: slot 1 uses 2 for gallery and 1 for camera, slot 2 uses 3 for gallery
     * and 4 for camera.
     */
    Uri selectImage(int id){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

        photoPickerIntent.setType("image/*");
        photoPickerIntent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");

        final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Inserts a new MediaStore row on every call, even when the user later picks the gallery,
        // and replaces image_uri with its URI.
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The request codes chosen in this branch tell onActivityResult which slot to fill.
        if (id == imgButton.getId()){

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Galerija",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            startActivityForResult(photoPickerIntent, 2);
                        }
                    });

            final Context ctx1 = this;

            builder.setNegativeButton(
                    "Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                            // Without camera permission this only asks for it, with request code
                            // 345, and starts no capture, so the user has to tap again once
                            // permission is granted.
                            if (ContextCompat.checkSelfPermission(ctx1, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(OzavescenActivity.this, new String[]{Manifest.permission.CAMERA}, 345);
                            }
                            else
                            {
                                startActivityForResult(intent, 1);
                            }
                        }
                    });

            android.app.AlertDialog alert = builder.create();
            alert.show();

        }

        else if (id == imgButton2.getId()){

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            builder.setCancelable(true);

            builder.setPositiveButton(
                    "Galerija",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            startActivityForResult(photoPickerIntent, 3);
                        }
                    });

            final Context ctx1 = this;

            builder.setNegativeButton(
                    "Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                            if (ContextCompat.checkSelfPermission(ctx1, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(OzavescenActivity.this, new String[]{Manifest.permission.CAMERA}, 345);
                            }
                            else
                            {
                                startActivityForResult(intent, 4);
                            }
                        }
                    });

            android.app.AlertDialog alert = builder.create();
            alert.show();

        }
        // Returns the gallery intent's data URI, which is EXTERNAL_CONTENT_URI, not the URI of a
        // chosen image.
        return photoPickerIntent.getData();

    }

    /**
     * Camera results (1, 4) decode into cameraImage, and gallery results (2, 3) into
     * galleryImage. Both are only scratch bitmaps. The request code decides the slot, writing
     * either finalImage/imageString or finalImage2/imageString2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch(requestCode) {
            case 1:
            case 4:
                if (resultCode == RESULT_OK) {
                    // Two sources are tried in turn. When both are present, the image_uri decode
                    // runs second and its bitmap replaces the one read from the result data.
                    if ((imageReturnedIntent != null) || (image_uri != null)) {


                        if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {

                                try {
                                    cameraImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                        }

                        if (image_uri != null) {

                            try {
                                // If opening or decoding image_uri fails, the method returns and
                                // neither slot changes.
                                cameraImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(image_uri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }


                        }

                        if (requestCode == 1) {
                            prikazIzSlike1.setVisibility(View.VISIBLE);
                            cancleImage1.setVisibility(View.VISIBLE);
                            // Re-encodes until the JPEG is under 3,000,000 bytes. imageString then
                            // holds the Base64 that SendProfile uploads.
                            cameraImage = compressImage(cameraImage, 3000000);
                            prikazIzSlike1.setImageBitmap(cameraImage);

                            finalImage = cameraImage;
                            imageString = convertBitmapToString(finalImage);

                            photoText.setText("Izbrana slika");
                        }
                        if (requestCode == 4) {
                            prikazIzSlike2.setVisibility(View.VISIBLE);
                            cancleImage2.setVisibility(View.VISIBLE);
                            cameraImage = compressImage(cameraImage, 3000000);
                            prikazIzSlike2.setImageBitmap(cameraImage);

                            finalImage2 = cameraImage;
                            imageString2 = convertBitmapToString(finalImage2);

                            photoText2.setText("Izbrana slika");
                        }

                    }
                }
                break;
            case 2:
            case 3:

                if (resultCode == RESULT_OK) {
                    // The gallery result always carries the picked image URI in its data; if
                    // reading it fails, the method returns and the slot stays unchanged.
                    if ((imageReturnedIntent != null)) {

                        if (imageReturnedIntent != null) {
                            try {
                                galleryImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageReturnedIntent.getData());
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                        }

                        if (requestCode == 2) {
                            prikazIzSlike1.setVisibility(View.VISIBLE);
                            cancleImage1.setVisibility(View.VISIBLE);
                            // Applies the same 3,000,000-byte limit to gallery images in either
                            // slot.
                            galleryImage = compressImage(galleryImage, 3000000);
                            prikazIzSlike1.setImageBitmap(galleryImage);

                            finalImage = galleryImage;
                            imageString = convertBitmapToString(finalImage);

                            photoText.setText("Izbrana slika");
                        }
                        if (requestCode == 3) {
                            prikazIzSlike2.setVisibility(View.VISIBLE);
                            cancleImage2.setVisibility(View.VISIBLE);
                            galleryImage = compressImage(galleryImage, 3000000);

                            prikazIzSlike2.setImageBitmap(galleryImage);
                            finalImage2 = galleryImage;
                            imageString2 = convertBitmapToString(finalImage2);

                            photoText2.setText("Izbrana slika");
                        }
                    }
                }
        }
    }

    /**
     * Encodes at quality 100 and then lowers it in steps of 2 (100, 98, 96, …) until the JPEG is
     * smaller than maxSize. For example, 4.1 MB at 100, 3.2 MB at 98 and 2.9 MB at 96 stops at 96.
     * reset() clears the earlier attempt so each size check measures one encoding. Decoding the
     * kept bytes gives a bitmap with the same pixel dimensions.
     */
    public Bitmap compressImage(Bitmap imageToCompress, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        while (true) {
            baos.reset(); //reset baos so that we can re-use
            imageToCompress.compress(Bitmap.CompressFormat.JPEG, quality, baos); //compress bitmap as JPEG

            if (baos.toByteArray().length < maxSize) {
                break;
            }
            quality -= 2;
        }
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length); //Create a new Bitmap from the bytes of the original bitmap compressed as JPEG
    }

    /**
     * Encodes as JPEG at quality 100, then as Base64 with NO_WRAP, so the string has no line
     * breaks and can be sent as one form value.
     */
    public String convertBitmapToString(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Uses the same EMAIL_ADDRESS pattern as the TextWatcher, but without trimming.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void updateDisplay() {

    }

    /**
     * Uploads the images and posts the report off the main thread. As an inner class it reads
     * imageString, imageString2, Latitude, Longitude, selectedTicketCategoryIndex,
     * ticketCategoryList and pobudaContent from the activity at run time, so edits made after
     * execute() can still show up.
     */
    public class SendProfile extends AsyncTask<String, String, String> {

        private Context ctx;
        private Ozavescen OzavesncenObcan;
        private Credentials credentials;
        private String sendTO;

        public SendProfile(Context ctx, Ozavescen OzavesncenObcan, Credentials credentials, String sendTO) {
            this.OzavesncenObcan = OzavesncenObcan;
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

                // Each non-empty image string that is not "null" is uploaded through
                // AppController.GetPictureUrl, which returns its URL; a slot without an image
                // sends "".
                String ImageUrl1 = "";
                if (imageString != null) {
                    if (!imageString.isEmpty() && !imageString.equals("null") && !imageString.equals(""))
                        ImageUrl1 = AppController.GetPictureUrl(imageString);
                }

                String ImageUrl2 = "";
                if (imageString2 != null) {
                    if (!imageString2.isEmpty() && !imageString2.equals("null") && !imageString2.equals(""))
                        ImageUrl2 = AppController.GetPictureUrl(imageString2);
                }

                // The form is posted to this endpoint path appended to Const.api.
                String url = Const.api + "SendOzavescenObcanPost/";
                HttpPost post = new HttpPost(url);

                List<NameValuePair> params2 = new ArrayList<NameValuePair>();

                params2.add(new BasicNameValuePair("cID", OzavesncenObcan.cID));
                params2.add(new BasicNameValuePair("sID", OzavesncenObcan.sID));
                params2.add(new BasicNameValuePair("Hash", OzavesncenObcan.Hash));

                params2.add(new BasicNameValuePair("Title", OzavesncenObcan.Title));
                params2.add(new BasicNameValuePair("ShortContent", OzavesncenObcan.ShortContent));
                params2.add(new BasicNameValuePair("Content", OzavesncenObcan.Content));
                params2.add(new BasicNameValuePair("Location", OzavesncenObcan.Location));
                params2.add(new BasicNameValuePair("Email", OzavesncenObcan.Email));
                params2.add(new BasicNameValuePair("Phone", OzavesncenObcan.Phone));
                params2.add(new BasicNameValuePair("Name", OzavesncenObcan.Name));
                params2.add(new BasicNameValuePair("OzavescenObcanCategory", OzavesncenObcan.OzavescenObcanCategory));
                params2.add(new BasicNameValuePair("CategoryID", OzavesncenObcan.CategoryID));
                params2.add(new BasicNameValuePair("ImageBytes", ""));
                params2.add(new BasicNameValuePair("ImageBytes2", ""));
                params2.add(new BasicNameValuePair("Latitude", Latitude));
                params2.add(new BasicNameValuePair("Longitude", Longitude));

                // Images are sent as the URLs generated above
                params2.add(new BasicNameValuePair("ImageUrl1", ImageUrl1));
                params2.add(new BasicNameValuePair("ImageUrl2", ImageUrl2));

                // Clears only the first image's Base64 once its URL is known; imageString2 keeps
                // its value.
                imageString = null;

                // When the trailing entry is selected, the full content becomes required. If it is
                // empty, the task returns "" without posting, after the images have already been
                // uploaded, and onPostExecute shows the error dialog.
                if (selectedTicketCategoryIndex == ticketCategoryList.size() - 1) {

                    if (pobudaContent.getText().toString() == "" || pobudaContent.getText().toString() == null || pobudaContent.getText().toString().isEmpty()) {
                        return "";
                    }
                }

                // Sends the fields URL-encoded as UTF-8, so non-ASCII text in any field keeps its
                // characters.
                post.setEntity(new UrlEncodedFormEntity(params2, HTTP.UTF_8));
                HttpClient client = new DefaultHttpClient();

                HttpResponse response = client.execute(post);

                int statusCode = response.getStatusLine().getStatusCode();

                // Only status 200 returns the response body. Any other status, or an IOException,
                // falls through to "", which onPostExecute treats as failure.
                if (statusCode == 200) {
                    return EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. It hides the progress dialog shown by the confirm button
            // and resets the slot 1 label. An empty response, null or the text "null" shows the
            // error dialog, and any other response shows success. Pressing Ok in either dialog
            // closes the activity.
            progress.hide();
            photoText.setText("Izberite sliko");

            if (s == null || s.isEmpty() || s.equals("null")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Error");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                finish();
                            }
                        });

                AlertDialog alert = builder.show();
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Ozaveščen občan poslano.");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                finish();
                            }
                        });

                AlertDialog alert = builder.show();
            }

        }
    }
}
