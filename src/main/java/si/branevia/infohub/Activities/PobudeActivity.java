/*
 * Collects a submission form (title, short and long content, location, contact details, a provider
 * and category, up to two photos) and posts it as a URL-encoded form to the SendPobudaPost
 * endpoint. onCreate reads the launch extras and builds the provider spinner from
 * AppController.providers; a change of provider rebuilds the category spinner. It also wires the
 * pickers and dialogs. Photos come back through onActivityResult under request codes 1 to 4 and
 * are kept per slot as bitmaps and Base64 strings. The confirm button validates in a fixed order,
 * then starts SendProfile, which uploads the photos, posts the fields off the UI thread and closes
 * the activity after a result dialog.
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
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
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

import org.apache.http.HttpEntity;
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
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class PobudeActivity extends MyBaseActivity{
    static final int DATE_DIALOG_ID = 0;

    private ImageView back;
    /**
     * name, email and phone are prefilled from the stored profile by tryPopulateView and copied
     * into the Pobuda on confirm; title and the three pobuda* fields supply the required Title,
     * ShortContent and Location.
     */
    private EditText title, pobudaShortContent, pobudaContent, pobudaLocation, name, surname, tag, address, city, email, phone;
    private String [] arraySpinner;
    /**
     * ticketCategoryList holds the names shown in the category spinner and is parallel by index to
     * LoadedKategorije; segmentCategoryList holds provider titles, led by the placeholder
     * "Izberite občino" when there are two or more providers.
     */
    private List<String> ticketCategoryList, segmentCategoryList;
    private Spinner gender, filter_per_ticketCategory, filter_per_segmentProvider;
    private ArrayAdapter<String> ticketCategoryAdapter;
    private ArrayAdapter<String> segmentCategoryAdapter;
    private Button confirm, imgButton, imgButton2;
    private ProgressDialog progress;
    private TextView birthDate, pogojiText, photoText, photoText2;
    private CheckBox check_gdpr, potrdiPogoje;
    /**
     * MediaStore entry created by the latest selectImage call; the camera writes its output there
     * and onActivityResult decodes it from there.
     */
    public Uri image_uri;
    /**
     * finalImage and finalImage2 back the slot previews; cameraImage and galleryImage are
     * scratch for camera and gallery results.
     */
    public Bitmap cameraImage = null , galleryImage = null, finalImage = null, finalImage2 = null;
    /**
     * Base64 JPEG of photo slot 1 and slot 2; null means the slot is empty. SendProfile uploads
     * each non-empty one and sends the returned URL.
     */
    public String imageString, imageString2;
    public Provider provider;
    /**
     * Static, so the last result of getProfile is shared by every instance of this activity.
     */
    public static Profile profile;
    private LinearLayout infoLayout;
    /**
     * Starts true and is set false only by the email TextWatcher, so an address that is never
     * edited can't block submission; confirm refuses to continue while it is false.
     */
    public Boolean validEmail = true;
    /**
     * Holds the int extra "source" as text. It stays "" only when getExtras() returns null and the
     * catch swallows the error; an intent with extras but no "source" key yields "0", because
     * getInt defaults to 0. Submission requires it to be non-empty.
     */
    private String source="";
    private String LocationName;
    public String izpolniString;
    /**
     * Decimal separator is a comma, not a dot: a latitude of 46.05 is stored as "46,05". Both stay
     * "0,0" until a place is picked and are posted unchanged.
     */
    public String Latitude = "0,0";
    public String Longitude = "0,0";
    private int mYear;
    private int mMonth;
    /**
     * -1 until the provider spinner first reports a selection.
     */
    private int mDay, selectedSegmentCategoryIndex = -1;

    /**
     * Title text of the selected provider; providerID maps it back to the provider's ID for both
     * the Pobuda's sID and the category filter.
     */
    private String selectedSegmentCategory = "";
    /**
     * Position in LoadedKategorije of the chosen category; -1 until the category spinner reports a
     * selection, and updated only by that spinner's listener.
     */
    private int selectedTicketCategoryIndex = -1;

    private ImageView ticket_img, segment_img;
    public ImageView prikazIzSlike1, prikazIzSlike2, cancleImage1, cancleImage2;
    public Button odstraniSlike;
    private ImageView imgViewInfo;
    public LinearLayout SegmentLayout;
    /**
     * Categories belonging to the selected provider, in the same order as ticketCategoryList, so
     * spinner position i maps to LoadedKategorije.get(i).
     */
    private List<Kategorija> LoadedKategorije;

    /**
     * UserInfoAll is the "UserInfo" extra with all double quotes removed, and UserInfoFull is that
     * text trimmed and split on '|': "a|b" gives ["a","b"]. A missing key gives the text "null",
     * because String.valueOf(null) returns it.
     */
    public String UserInfoAll;
    public String UserInfoFullName;
    public String UserInfoEmail;
    public String UserInfoPhone;
    public String UserInfoAddress;
    public String UserInfoActivated;
    public String UserInfoActivationCode;
    public String [] UserInfoFull;


    /**
     * Setup order matters. The extras are read first, and each try block swallows any failure so
     * the defaults remain. The provider spinner is built before the category spinner, which
     * filters by the selected provider. DeclareViews must run before any listener below that
     * touches its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            Bundle extras = getIntent().getExtras();
            source = String.valueOf(extras.getInt("source"));
        } catch (Exception ex){}

        try{
            Bundle extras = getIntent().getExtras();
            UserInfoAll = String.valueOf(extras.getString("UserInfo"));
            UserInfoAll = UserInfoAll.replace("\"","");
            UserInfoFull = UserInfoAll.toString().trim().split("\\|");
        } catch (Exception ex){}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pobude);

        back = findViewById(R.id.profile_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filter_per_ticketCategory =  findViewById(R.id.filter_per_ticketCategory);
        filter_per_segmentProvider =  findViewById(R.id.filter_per_segmentProvider);

        pobudaShortContent = findViewById(R.id.kratkaVsebina);
        pobudaContent = findViewById(R.id.ticketContent);
        pobudaLocation = findViewById(R.id.pobudaAdressV);

        // setAdapter selects the first entry, so after this call getSelectedItem is either the
        // placeholder or the first eligible provider's title.
        initSegmentSpinner();

        if(filter_per_segmentProvider != null && filter_per_segmentProvider.getSelectedItem() != null){
            selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
        }

        // With the placeholder selected, providerID finds no match and returns null, no category's
        // sID equals it, and the category spinner starts empty until a real provider is chosen.
        initCategorySpinner();

        DeclareViews();

        // With a single provider there is nothing to choose. The row is hidden, and because no
        // placeholder was added, that provider (if it has the rights) is already the selected
        // entry.
        if(AppController.providers.size() < 2) {
            SegmentLayout.setVisibility(LinearLayout.GONE);
        }

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places is initialized only once per process; later creations of this activity skip
            // it. Results use English.
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY", Locale.ENGLISH);
        }

        // Get the place autocomplete fragment.
        AutocompleteSupportFragment autocompleteSupportFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.autocomplete_fragment);

        // Specify the types of place data to return.
        autocompleteSupportFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // LocationName joins name and address with one space, or is just the name when the
                // place has no address.
                if(place.getAddress() != null){
                    LocationName = place.getName() + " " + place.getAddress();
                } else {
                    LocationName = place.getName();
                }
                // Coordinates are turned into comma-decimal text to match the "0,0" defaults that
                // are posted as Latitude and Longitude.
                Latitude = String.valueOf(place.getLatLng().latitude).replace(".",",");
                Longitude = String.valueOf(place.getLatLng().longitude).replace(".",",");

            }

            @Override
            public void onError(Status status) {

            }
        });


        // Opens PobudeMenuActivity and tells it, through the "source" extra, that it was started
        // from here.
        pogojiText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PobudeActivity.this, PobudeMenuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "PobudeActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The arrow images only open the dropdown of the spinner next to them.
        ticket_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filter_per_ticketCategory.performClick();
            }
        });
        segment_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filter_per_segmentProvider.performClick();
            }
        });
        // The button's own view ID tells selectImage which photo slot to fill.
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

        // After confirmation, clears slot 1: its Base64, the camera scratch bitmap and the preview
        // bitmap. It then hides the preview and the remove button, so SendProfile won't upload
        // anything for this slot.
        cancleImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                builder.setMessage("Ali res želite odstraniti to sliko?");
                builder.setCancelable(true);
                builder.setPositiveButton("JA",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                builder.setNegativeButton("NE",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();

            }
        });
        // Same as slot 1, but clears slot 2's Base64 and the gallery scratch bitmap.
        cancleImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                builder.setMessage("Ali res želite odstraniti to sliko?");
                builder.setCancelable(true);
                builder.setPositiveButton("JA",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                builder.setNegativeButton("NE",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });



        // Provider is the first entry of AppController.providers; any exception here, such as an
        // empty list, ends the activity.
        try {
            if (AppController.providers != null) {
                provider = AppController.providers.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        tryPopulateView();

        // Pixels per one dp, truncated to int: at density 2.0 this is 2, so the 250 dp preview is
        // 500 px high; at 1.5 it truncates to 1 and gives 250 px.
        final int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());

        // Checks run in order, and the first failure shows a dialog and stops: provider chosen,
        // required fields, email flag, then source plus terms checkbox. Only when all pass is the
        // send confirmation shown.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The placeholder text or an empty title counts as no provider chosen.
                if(selectedSegmentCategory.equals("Izberite občino")|| selectedSegmentCategory == null || selectedSegmentCategory.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                    builder.setMessage("Potrebna je izbira občine");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            });
                    builder.show();
                    return;
                }

                // Client ID and hash come from AppController.credentials and go into the post
                // unchanged; the remaining fields are read from the form at the moment of the
                // click.
                final Pobuda pobuda = new Pobuda();

                pobuda.cID = AppController.credentials.clientID;
                pobuda.sID = String.valueOf(providerID(selectedSegmentCategory));
                pobuda.Hash = AppController.credentials.hash;
                pobuda.Title = title.getText().toString();
                pobuda.ShortContent = pobudaShortContent.getText().toString();
                pobuda.Content = pobudaContent.getText().toString();
                pobuda.Location = pobudaLocation.getText().toString();
                pobuda.Email = email.getText().toString();
                pobuda.Phone = phone.getText().toString();
                pobuda.Name = name.getText().toString();
                // Both category fields get the same ID. An empty LoadedKategorije gives "",
                // otherwise the entry at the spinner's current index is used.
                pobuda.PobudaCategory = LoadedKategorije.isEmpty() ? "" : LoadedKategorije.get(selectedTicketCategoryIndex).ID;
                pobuda.CategoryID = LoadedKategorije.isEmpty() ? "" : LoadedKategorije.get(selectedTicketCategoryIndex).ID;

                // The Pobuda is saved as JSON under "Profile" in this activity's own preferences
                // file before validation, so even an incomplete form is stored.
                Gson gson = new Gson();
                SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
                String myJson = gson.toJson(pobuda);
                editor.putString("Profile", myJson);
                editor.apply();

                // Only an empty Title, ShortContent or Location opens this dialog. Category is
                // added to the list only when one of those is also empty: empty category and title
                // give "Kategorija \nZadeva \n".
                if(pobuda.Title.equals("") || pobuda.ShortContent.equals("") || pobuda.Location.equals("")){
                    izpolniString = "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                    builder.setTitle("Izpolnite obvezna polja označena z (*): ");
                    if(pobuda.CategoryID.equals("")){
                        izpolniString += "Kategorija \n";
                    }
                    if(pobuda.Title.equals("")){
                        izpolniString += "Zadeva \n";
                    }
                    if(pobuda.ShortContent.equals("")){
                        izpolniString += "Kratka vsebina \n";
                    }
                    if(pobuda.Location.equals("")){
                        izpolniString += "Lokacija \n";
                    }
                    builder.setMessage(izpolniString);
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    return;
                }

                if(validEmail == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                    builder.setMessage("Popravite vnešen Epoštni naslov");
                    builder.setCancelable(true);
                    builder.setPositiveButton("DA",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            });
                    builder.show();
                    return;
                }

                // Both conditions share one else branch, so an empty source also shows the terms
                // message.
                if(!source.equals("") && potrdiPogoje.isChecked()) {
                    // The progress dialog is created once and reused by later submissions, since
                    // onPostExecute only hides it.
                    if(progress == null){
                        progress = MyProgress.createProgressDialog(PobudeActivity.this);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                    // Not cancelable, so the user must answer; the message echoes the name, phone
                    // and email that will be sent.
                    builder.setMessage("S klikom na 'DA' potrdite podane podatke, s klikom na 'NE' se omogoči urejanje podatkov. \n\n Ime: " + pobuda.Name + "\n Telefon: " + pobuda.Phone +  "\n E-pošta: " + pobuda.Email);
                    builder.setCancelable(false);
                    builder.setNegativeButton("NE",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    progress.cancel();

                                }
                            });
                    builder.setPositiveButton("DA",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The source string is handed to SendProfile as sendTO; the
                                    // dialog closes right after the task starts.
                                    progress.show();

                                    new SendProfile(PobudeActivity.this, pobuda, AppController.credentials, source).execute();
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PobudeActivity.this);
                    builder.setMessage("Označite da se strinjate s pogoji.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Shows slot 1's stored bitmap in a dialog at 250 dp high; with no bitmap the dialog shows
        // an empty view.
        prikazIzSlike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout_new1 = new LinearLayout(PobudeActivity.this);
                ImageView newImage1 = new ImageView(PobudeActivity.this);
                if(finalImage != null){
                    newImage1.setImageBitmap(finalImage);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        dpAsPixels*250);
                linearLayout_new1.setPadding(15,15,15,0);
                newImage1.setLayoutParams(params);
                linearLayout_new1.addView(newImage1);

                AlertDialog.Builder alert = new AlertDialog.Builder(PobudeActivity.this);
                alert.setTitle("Izbrana slika:");
                alert.setCancelable(true);
                alert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setView(linearLayout_new1);


                alert.show();
            }
        });

        // Same preview dialog for slot 2, using finalImage2.
        prikazIzSlike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout_new2 = new LinearLayout(PobudeActivity.this);
                ImageView newImage2 = new ImageView(PobudeActivity.this);
                if(finalImage2 != null) {
                    newImage2.setImageBitmap(finalImage2);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        dpAsPixels*250);
                linearLayout_new2.setPadding(15,15,15,0);
                newImage2.setLayoutParams(params);
                linearLayout_new2.addView(newImage2);

                AlertDialog.Builder alert = new AlertDialog.Builder(PobudeActivity.this);
                alert.setTitle("Izbrana slika:");
                alert.setCancelable(true);
                alert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setView(linearLayout_new2);


                alert.show();
            }
        });

        // A prefilled address that matches sets validEmail true; a non-match leaves the flag
        // unchanged.
        if(email != null && !email.equals("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
                validEmail = true;
            }
        }

        // Revalidates after every edit and shows a toast each time. Clearing the field sets
        // validEmail false, because an empty text is rejected, so once the field has been edited a
        // valid address is needed to submit.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches() && s.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Veljaven email", Toast.LENGTH_SHORT).show();
                    validEmail = true;
                } else {
                    Toast.makeText(getApplicationContext(), "Neveljaven email", Toast.LENGTH_SHORT).show();
                    validEmail = false;
                }

            }

        });

    }

    /**
     * Linear search over AppController.providers. Returns the ID of the first provider whose Title
     * equals the argument, as a decimal string, so with duplicate titles the earlier list entry
     * wins.
     */
    public String providerID(String title)
    {
        for (Provider p : AppController.providers)
        {
            // Matches the exact title the segment spinner shows. No match returns null, which
            // String.valueOf turns into the text "null" at the caller.
            if (p.Title.equals(title))
                return Integer.toString(p.ID);
        }

        return null;
    }

    /**
     * Decodes the JSON stored under "Profile" in the default shared preferences into a Profile, or
     * makes a new empty Profile when nothing is stored. Either result is also kept in the static
     * profile field.
     */
    public Profile getProfile(){
        Gson gson = new Gson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String myJson = prefs.getString("Profile", "");
        if(myJson != ""){
            profile = gson.fromJson(myJson, Profile.class);
        } else {
            profile = new Profile();
        }
        return profile;
    }

    /**
     * Prefills contact fields from the stored profile. A Name and Surname are joined as "Name
     * Surname", a Name alone is used as is, and null fields leave the view's text untouched.
     */
    private void tryPopulateView() {
        Profile profile = getProfile();

        if(profile.Name != null){
            if(profile.Surname != null){
                name.setText(profile.Name + " " + profile.Surname);
            } else {
                name.setText(profile.Name);
            }
        }

        if(profile.Phone != null){
            phone.setText(profile.Phone);
        }

        if(profile.Email != null){
            email.setText(profile.Email);
        }

    }

    /**
     * Rebuilds both category lists from scratch on every call and installs a new adapter. That
     * resets the spinner's selection, and the listener then records the new position. It is called
     * once from onCreate and again on each provider selection.
     */
    private void initCategorySpinner() {
        ticketCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();
        // A null or empty kategorijePobud leaves both lists empty, and the spinner shows nothing.
        if (AppController.infoHubData.kategorijePobud != null && AppController.infoHubData.kategorijePobud.size() > 0) {
            for (Kategorija k : AppController.infoHubData.kategorijePobud) {
                // Keeps categories whose sID equals the selected provider's ID as text: a provider
                // with ID 7 gives "7", so only categories with sID "7" are listed, in source
                // order.
                if (k.sID.equals(providerID(selectedSegmentCategory))) {
                    ticketCategoryList.add(k.Name);
                    LoadedKategorije.add(k);
                }
            }
        }

        String[] ticketCategoryListArr = ticketCategoryList.toArray(new String[ticketCategoryList.size()]);
        ticketCategoryAdapter = new ArrayAdapter <String> (this, android.R.layout.simple_spinner_item, ticketCategoryListArr);
        ticketCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_per_ticketCategory.setAdapter(ticketCategoryAdapter);
        filter_per_ticketCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedTicketCategoryIndex = i;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The list and adapter are built only on the first call, while segmentCategoryList is still
     * null; the listener is attached on every call.
     */
    private void initSegmentSpinner() {
        if(segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<>();

            if(AppController.providers != null && AppController.providers.size() > 1) {
                segmentCategoryList.add("Izberite občino");
            }

            if (AppController.providers != null && AppController.providers.size() != 0) {
                for (Provider t: AppController.providers) {
                    // A provider is offered only when both IsMainSender and ProviderPobudeRights
                    // are true; a null flag counts as false. Example: three providers with two
                    // eligible give ["Izberite občino", first, second].
                    if(t.Segment.IsMainSender != null && t.Segment.ProviderPobudeRights != null && t.Segment.IsMainSender && t.Segment.ProviderPobudeRights) {
                        segmentCategoryList.add(t.Title);
                    }
                }
            }

            String[] segmentCategoryListArr = segmentCategoryList.toArray(new String[segmentCategoryList.size()]);
            segmentCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, segmentCategoryListArr);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }

        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each provider selection stores its title and index, then rebuilds the category
                // list for it.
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
     * Builds both the gallery pick intent and the camera capture intent up front, then asks the
     * user which to use. Request codes encode slot and source: slot 1 uses 2 for gallery and 1 for
     * camera, slot 2 uses 3 and 4. The returned URI is the gallery collection set on the pick
     * intent, not the chosen image, which arrives later in onActivityResult.
     */
    Uri selectImage(int ID) {
        Intent photoPicker = new Intent(Intent.ACTION_PICK);
        photoPicker.setType("image/*");
        photoPicker.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        // A new MediaStore entry is inserted on every call, even if the user later picks the
        // gallery or cancels. image_uri always points at the most recent one.
        image_uri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Captures the activity so the permission check inside the dialog listener has a Context.
        PobudeActivity ctx = this;

        if(ID == imgButton.getId()){

            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(PobudeActivity.this);
            alertDialog.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Galerija",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            startActivityForResult(photoPicker, 2);

                        }
                    });
            alertDialog.setNegativeButton("Kamera",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
                            int permission = ContextCompat.checkSelfPermission(ctx, PERMISSIONS_CAMERA[0]);
                            // Without camera permission, this branch only requests it (code 345)
                            // and does not start the capture.
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                // We don't have permission so prompt the user
                                ActivityCompat.requestPermissions(
                                        PobudeActivity.this,
                                        PERMISSIONS_CAMERA,
                                        345
                                );
                            } else {
                                startActivityForResult(cameraIntent, 1);
                            }
                        }
                    });
            android.app.AlertDialog alert = alertDialog.create();
            alert.show();
        } else if(ID == imgButton2.getId()){

            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(PobudeActivity.this);
            alertDialog.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Galerija",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            startActivityForResult(photoPicker, 3);
                        }
                    });
            alertDialog.setNegativeButton("Kamera",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
                            int permission = ContextCompat.checkSelfPermission(ctx, PERMISSIONS_CAMERA[0]);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                // We don't have permission so prompt the user
                                ActivityCompat.requestPermissions(
                                        PobudeActivity.this,
                                        PERMISSIONS_CAMERA,
                                        345
                                );
                            } else {
                                startActivityForResult(cameraIntent, 4);
                            }
                        }
                    });
            android.app.AlertDialog alert = alertDialog.create();
            alert.show();


        }

        return photoPicker.getData();
    }

    /**
     * Cancelled or failed results (resultCode not RESULT_OK) fall through both branches, so the
     * slot keeps what it had.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // 1 and 4 are camera results, 2 and 3 gallery results
        if ((requestCode == 1 && resultCode == RESULT_OK) || (requestCode == 4 && resultCode == RESULT_OK)) {
            // Returns only when both sources are missing.
            if (imageReturnedIntent == null && image_uri == null)
                return;

            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                try {
                    cameraImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageReturnedIntent.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // When image_uri is set, its decoded content replaces any bitmap taken from the
            // returned intent. A decode failure is only printed, so cameraImage keeps its previous
            // value.
            if (image_uri != null) {
                try {
                    cameraImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(image_uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(requestCode == 1) {

                prikazIzSlike1.setVisibility(View.VISIBLE);
                cancleImage1.setVisibility(View.VISIBLE);
                // The preview and finalImage use the bitmap recompressed below 3,000,000 bytes.
                // The Base64 is a fresh quality-100 encoding of that bitmap, so its length is not
                // bounded by the target.
                cameraImage = compressImage(cameraImage, 3000000);
                prikazIzSlike1.setImageBitmap(cameraImage);
                finalImage = cameraImage;
                imageString = convertBitmapToString(cameraImage);
                photoText.setText("Izbrana slika");

            } else if (requestCode == 4) {

                prikazIzSlike2.setVisibility(View.VISIBLE);
                cancleImage2.setVisibility(View.VISIBLE);
                cameraImage = compressImage(cameraImage, 3000000);
                prikazIzSlike2.setImageBitmap(cameraImage);
                finalImage2 = cameraImage;
                imageString2 = convertBitmapToString(cameraImage);
                photoText2.setText("Izbrana slika");

            }

        } else if ((requestCode == 2 && resultCode == RESULT_OK) || (requestCode == 3 && resultCode == RESULT_OK)) {

            // A gallery result without an intent carries no URI, so there is nothing to load.
            if (imageReturnedIntent == null)
                return;

            // galleryImage is scratch for both slots here. The slot is chosen by request code.
            try {
                galleryImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageReturnedIntent.getData());
            } catch (IOException e) {
                e.printStackTrace();
                // On a read failure the slot is left untouched.
                return;
            }

            if(requestCode == 2) {

                prikazIzSlike1.setVisibility(View.VISIBLE);
                cancleImage1.setVisibility(View.VISIBLE);
                galleryImage = compressImage(galleryImage, 3000000);
                prikazIzSlike1.setImageBitmap(galleryImage);
                finalImage = galleryImage;
                imageString = convertBitmapToString(galleryImage);
                photoText.setText("Izbrana slika");

            } else if (requestCode == 3) {

                prikazIzSlike2.setVisibility(View.VISIBLE);
                cancleImage2.setVisibility(View.VISIBLE);
                galleryImage = compressImage(galleryImage, 3000000);
                prikazIzSlike2.setImageBitmap(galleryImage);
                finalImage2 = galleryImage;
                imageString2 = convertBitmapToString(galleryImage);
                photoText2.setText("Izbrana slika");

            }

        }
    }


    /**
     * Encodes at JPEG quality 100, 98, 96 and so on until the encoding is smaller than targetSize
     * bytes, then decodes that last encoding into a new bitmap. For example, 4 MB at 100, 3.2 MB
     * at 98 and 2.9 MB at 96 stops at 96 with a 3,000,000 target.
     */
    public Bitmap compressImage(Bitmap image, int targetSize) {

        int comp = 100;
        int size;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        do {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, comp, baos);
            size = baos.toByteArray().length;
            comp -= 2;
            // lower the JPEG quality until the compressed size is below the target size
        } while (size >= targetSize);

        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
    }

    /**
     * JPEG at quality 100, Base64 with NO_WRAP so the result has no line breaks and can travel as
     * a single form value.
     */
    public String convertBitmapToString(Bitmap image) {

        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);

    }

    /**
     * Binds the views used by the listeners in onCreate; it must run before any of them is wired.
     */
    private void DeclareViews() {
        imgButton = findViewById(R.id.photoPicker);
        imgButton2 = findViewById(R.id.photo2Picker);

        name = findViewById(R.id.profileName);
        title = findViewById(R.id.pobudaTitle);
        address = findViewById(R.id.profileAddress);
        email = findViewById(R.id.profileEmail);
        phone = findViewById(R.id.profilePhone);
        confirm = findViewById(R.id.profileConfirm);

        photoText = findViewById(R.id.onephotoText);
        photoText2 = findViewById(R.id.onephoto2Text);

        ticket_img = findViewById(R.id.ticket_img);
        segment_img = findViewById(R.id.segment_drop_img);

        prikazIzSlike1 = findViewById(R.id.selectedimgaeW);
        prikazIzSlike2 = findViewById(R.id.selectedimgaeW2);
        cancleImage1 = findViewById(R.id.cancleImgae1);
        cancleImage2 = findViewById(R.id.cancleImgae2);
        odstraniSlike = findViewById(R.id.odstraniImage);

        potrdiPogoje = findViewById(R.id.pogojiChecked);
        pogojiText = findViewById(R.id.pogojiText);
        SegmentLayout = findViewById(R.id.SegmentLayout);
    }

    /**
     * Uses the same email pattern as the TextWatcher, without trimming.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void updateDisplay() {

    }



    /**
     * Inner AsyncTask that reads the activity's image strings, coordinates, category index and
     * list, and content field from its background thread. It returns the server body on HTTP 200
     * and "" otherwise, and onPostExecute turns that into a success or error dialog.
     */
    public class SendProfile extends AsyncTask<String, String, String> {
        private Context ctx;
        private Pobuda pobuda;
        private Credentials credentials;
        private String sendTO;


        public SendProfile(Context context, Pobuda pobuda, Credentials credentials, String sendTO) {
            this.pobuda = pobuda;
            this.ctx = context;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                // An image string that is null, empty or the text "null" counts as no image.
                // Otherwise it is uploaded through AppController.GetPictureUrl and its result is
                // sent as ImageUrl1 or ImageUrl2.
                String imageUrl1 = "";
                if (!(imageString == null || imageString.isEmpty() || imageString.equals("null") || imageString.equals(""))) {
                    imageUrl1 = AppController.GetPictureUrl(imageString);
                }

                String imageUrl2 = "";
                if (!(imageString2 == null || imageString2.isEmpty() || imageString2.equals("null") || imageString2.equals(""))) {
                    imageUrl2 = AppController.GetPictureUrl(imageString2);
                }


                // Endpoint is Const.api followed by "SendPobudaPost/".
                String url = Const.api + "SendPobudaPost/";

                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair("cID", pobuda.cID));
                params.add(new BasicNameValuePair("sID", pobuda.sID));
                params.add(new BasicNameValuePair("Hash", pobuda.Hash));
                params.add(new BasicNameValuePair("Title", pobuda.Title));
                params.add(new BasicNameValuePair("ShortContent", pobuda.ShortContent));
                params.add(new BasicNameValuePair("Content", pobuda.Content));
                params.add(new BasicNameValuePair("Location", pobuda.Location));
                params.add(new BasicNameValuePair("Email", pobuda.Email));
                params.add(new BasicNameValuePair("Phone", pobuda.Phone));
                params.add(new BasicNameValuePair("Name", pobuda.Name));
                params.add(new BasicNameValuePair("PobudaCategory", pobuda.PobudaCategory));
                params.add(new BasicNameValuePair("CategoryID", pobuda.CategoryID));
                // Image bytes go as empty fields; the photos reach the server only through the
                // ImageUrl fields.
                params.add(new BasicNameValuePair("ImageBytes", ""));
                params.add(new BasicNameValuePair("ImageBytes2", ""));
                params.add(new BasicNameValuePair("Latitude", Latitude));
                params.add(new BasicNameValuePair("Longitude", Longitude));
                params.add(new BasicNameValuePair("ImageUrl1", imageUrl1));
                params.add(new BasicNameValuePair("ImageUrl2", imageUrl2));

                // Resets slot 1's label and Base64 before the content check and the post, so slot
                // 1 is cleared even when nothing is sent; slot 2's string is kept.
                runOnUiThread(() -> photoText.setText("Izberite sliko"));
                imageString = null;

                // When the last category in the list is selected, Content becomes required and
                // nothing is posted. The empty result then shows the error in onPostExecute.
                if (selectedTicketCategoryIndex == ticketCategoryList.size() -1) {
                    if(pobudaContent.getText().toString() == "" || pobudaContent.getText().toString() == null || pobudaContent.getText().toString().isEmpty()){
                        return "";
                    }
                }



                // Sent as a UTF-8 URL-encoded form with a new DefaultHttpClient per task. Any
                // status other than 200 falls through to the final return "", and an IOException
                // also returns "".
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int httpResponseStatusCode = httpResponse.getStatusLine().getStatusCode();

                if (httpResponseStatusCode == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    return EntityUtils.toString(httpEntity);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }

            return "";
        }

        @Override
        protected void onPostExecute(String resultEcho) {
            // The progress dialog is hidden rather than dismissed, so the same instance can be
            // shown again. Both result dialogs close the activity when Ok is tapped.
            progress.hide();
            // Only an empty body or the text "null" counts as failure; any other non-empty body is
            // reported as sent.
            if (resultEcho == null || resultEcho.isEmpty() || resultEcho.equals("null")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Error");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Pobuda poslana.");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        });
                builder.show();

            }
        }

    }

}
