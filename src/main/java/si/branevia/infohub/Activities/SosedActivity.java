/*
 * Presents a form for composing a post addressed to one chosen provider, with a category, a
 * duration in days, a place, contact data and up to two images, and sends it to the server. The
 * provider spinner drives the category spinner: each provider selection rebuilds the category list
 * from the categories whose sID equals that provider's ID. Confirm first asks the server through
 * SendProfileIsUserActivated whether the user is activated for the chosen provider, and only a
 * positive answer calls post(). post() then validates the fields and asks for confirmation before
 * SendProfile uploads the images and posts the form. Activity fields such as imageString,
 * imageString2, Latitude, Longitude, validEmail and the selected spinner indices are shared state,
 * written by UI callbacks and read by post() and the background tasks at send time.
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

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.Sosed;
import si.branevia.infohub.R;

/**
 * Form state lives in fields rather than in the views, so the inner AsyncTasks read the current
 * images and coordinates when they run, not when they were created.
 */
public class SosedActivity extends MyBaseActivity {
    /**
     * Static, so the profile most recently loaded by getProfile is shared by every instance of
     * this activity.
     */
    public static Profile profile;

    static final int DATE_DIALOG_ID = 0;
    public ImageView cancleImage1, cancleImage2;
    public Button odstraniSlike;

    private ImageView back;
    private Button imgButton, imgButton2, confirm;
    private EditText title, tag, address, city, surname, pobudaContent, pobudaShortContent, pobudaLocation, pobudaLocationV, email;
    private TextView name, phone, birthDate, photoText, photoText2;
    private Spinner gender, filter_per_ticketCategory, filter_per_segmentProvider, filter_per_Duration;
    private ProgressDialog progress;
    /**
     * cameraImage and galleryImage hold the last decoded capture or pick; finalImage and
     * finalImage2 hold the compressed bitmap shown for slot one and slot two.
     */
    public Bitmap cameraImage = null;
    public Bitmap galleryImage = null;
    public Bitmap finalImage = null;
    public Bitmap finalImage2 = null;
    public ImageView prikazIzSlike1;
    public ImageView prikazIzSlike2;
    /**
     * Media store row inserted on each selectImage call and handed to the camera as its output;
     * onActivityResult decodes the captured photo from it.
     */
    public Uri image_uri;
    public String UserInfoAll;
    /**
     * The UserInfo extra with all double quotes removed, split on '|', e.g. "\"a|b\"" becomes
     * ["a", "b"].
     */
    public String[] UserInfoFull;
    private CheckBox check_gdpr;
    private LinearLayout infoLayout;
    public LinearLayout SegmentLayout;
    public String UserInfoActivationCode;
    public String UserInfoActivated;
    public String UserInfoFullName;
    public String UserInfoEmail;
    public String UserInfoPhone;
    public String UserInfoAddress;
    public Provider provider;
    /**
     * Kept current by the email text watcher; post() will not send while it is false.
     */
    public Boolean validEmail = false;
    public String izpolniString = "";
    private String source = "";
    /**
     * Coordinates are kept as text with a comma as decimal separator; "0,0" is sent when no place
     * has been picked.
     */
    public String Latitude = "0,0";
    public String Longitude = "0,0";
    /**
     * Day, month, year, hour and minute of the post's end time, each zero-padded to at least two
     * digits by post().
     */
    public String[] dateT = new String[5];
    private List<String> durationList;
    private List<String> ticketCategoryList;
    private List<Kategorija> LoadedKategorije;
    private List<String> segmentCategoryList;
    private ArrayAdapter<String> ticketCategoryAdapter;
    private ArrayAdapter<String> segmentCategoryAdapter;
    private ArrayAdapter<String> segmentDurationAdapter;
    /**
     * Position reported by the category spinner, -1 until it reports one; it indexes
     * ticketCategoryList and LoadedKategorije, which are filled in step so the same position names
     * and identifies one category.
     */
    private int selectedTicketCategoryIndex = -1;
    /**
     * Position in the duration spinner; position p stands for p + 1 days.
     */
    private int selectedTicketDurationIndex;
    private String selectedSegmentCategory = "";
    private int selectedSegmentCategoryIndex = -1;
    private String selectedSegmentDuration = "";
    private String[] arraySpinner;
    public String LocationName;
    private ImageView ticket_img;
    private ImageView segment_img;
    private ImageView duration_img;
    private TextView pogojiText;
    private CheckBox potrdiPogoje;
    /**
     * Base64 JPEG text of the image in slot one and slot two, or null when the slot is empty or
     * was cleared.
     */
    public String imageString, imageString2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // getInt yields 0 when extras exist without this key, so source becomes "0"; only when
            // getExtras() itself is null does the exception leave source as "", and post() then
            // refuses to send.
            source = String.valueOf(getIntent().getExtras().getInt("source"));
        } catch (Exception e) {

        }
        try {
            // When the key is missing getString gives null and String.valueOf turns it into the
            // text "null", so UserInfoFull becomes ["null"]; a null extras bundle leaves both
            // fields null.
            UserInfoAll = String.valueOf(getIntent().getExtras().getString("UserInfo"));
            UserInfoAll = UserInfoAll.replace("\"", "");
            UserInfoFull = UserInfoAll.toString().trim().split("\\|");
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sosed);

        back = (ImageView) findViewById(R.id.profile_back);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });

        filter_per_ticketCategory = (Spinner) findViewById(R.id.filter_per_ticketCategory);
        filter_per_segmentProvider = (Spinner) findViewById(R.id.filter_per_segmentProvider);
        filter_per_Duration = (Spinner) findViewById(R.id.filter_per_duration);
        pobudaShortContent = (EditText) findViewById(R.id.kratkaVsebina);
        pobudaContent = (EditText) findViewById(R.id.ticketContent);
        pobudaLocation = (EditText) findViewById(R.id.pobudaAdressV);
        pobudaLocationV = (EditText) findViewById(R.id.pobudaAdressVV);
        // The provider spinner is filled first so selectedSegmentCategory can be taken from its
        // initial item before initCategorySpinner filters categories by that provider.
        initSegmentSpinner();
        // With two or more providers the initial item is the placeholder, which matches no
        // provider title, so the category list starts empty until a real provider is chosen.
        if (filter_per_segmentProvider != null && filter_per_segmentProvider.getSelectedItem() != null) {
            selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
        }
        initCategorySpinner();

        initDurationSpinner();

        // Must run before the listeners below, which attach to views this method looks up.
        DeclareViews();

        // Pixels per density-independent pixel, truncated to an int: a density of 2.0 gives 2 and
        // a 250 dp preview of 500 px, while 1.5 gives 1.
        int dpUnit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // With fewer than two providers no placeholder is added, so the provider row is hidden and
        // the spinner's first entry, if any, is used as the selection.
        if (AppController.providers.size() < 2) {
            SegmentLayout.setVisibility(View.GONE);
        }

        // Places is initialized once per process; later creations of this activity skip it.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY", Locale.ENGLISH);
        }

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only the ID, name and coordinates are requested for the picked place, and the listener
        // below reads its name and coordinates.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                if (place.getAddress() != null) {
                    LocationName = place.getName() + " " + place.getAddress();
                } else {
                    LocationName = place.getName();
                }
                // The decimal point is swapped for a comma, e.g. a latitude of 46.0569 is stored
                // as "46,0569", the same format as the "0,0" default.
                Latitude = String.valueOf(place.getLatLng().latitude).replace(".", ",");
                Longitude = String.valueOf(place.getLatLng().longitude).replace(".", ",");
            }

            @Override
            public void onError(com.google.android.gms.common.api.Status status) {
            }
        });

        // Tapping the terms text opens PobudeMenuActivity with the source extra set to
        // "PobudeActivity".
        pogojiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SosedActivity.this, PobudeMenuActivity.class);
                Bundle extras = new Bundle();
                extras.putString("source", "PobudeActivity");
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // Each arrow image opens the dropdown of the spinner next to it.
        ticket_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_per_ticketCategory.performClick();
            }
        });

        segment_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_per_segmentProvider.performClick();
            }
        });

        duration_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filter_per_Duration.performClick();
            }
        });

        // selectImage uses the button id to choose the request codes: slot one uses 2 for gallery
        // and 1 for camera, slot two uses 3 for gallery and 4 for camera.
        imgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectImage(imgButton.getId());
            }
        });

        imgButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectImage(imgButton2.getId());
            }
        });

        // Name and phone are not edited here; tapping them only explains that they come from the
        // profile, which tryPopulateView loads.
        name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SosedActivity.this);
                builder.setMessage("Ime in priimek je povzeto iz menija profil.");
                builder.setCancelable(true);
                builder.setNegativeButton(
                        "X",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SosedActivity.this);
                builder.setMessage("Telefonska številka je povzeta iz menija profil.");
                builder.setCancelable(true);
                builder.setNegativeButton(
                        "X",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });

        // After confirmation the slot-one image is dropped: with imageString null, SendProfile
        // skips the upload and sends an empty ImageUrl1.
        cancleImage1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SosedActivity.this);
                builder.setMessage("Ali res želite odstraniti to sliko?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "JA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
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
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });

        // Same as for slot one, clearing imageString2 so an empty ImageUrl2 is sent.
        cancleImage2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SosedActivity.this);
                builder.setMessage("Ali res želite odstraniti to sliko?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "JA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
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
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });

        // The first provider is kept; an empty list makes get(0) throw, and the activity then
        // closes.
        try {
            if (AppController.providers != null) {
                provider = AppController.providers.get(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }

        // Fills name, phone and email from the stored profile; it runs before the initial email
        // check below, which reads that prefilled text.
        tryPopulateView();

        // Confirm does not post directly: it checks the provider choice, then the activation
        // request's result decides whether post() runs.
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The placeholder entry and an empty selection, as when no provider was listed,
                // both count as no choice.
                if (selectedSegmentCategory.equals("Izberite občino") || selectedSegmentCategory == null || selectedSegmentCategory.equals("")) {

                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SosedActivity.this);
                        builder.setMessage("Potrebna je izbira občine");
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.cancel();
                                    }
                                });
                        builder.show();

                    }
                } else {
                    // providerID returns null when no provider title equals the selection, and
                    // that null is passed on as the id.
                    isUserKnown(providerID(selectedSegmentCategory));
                }
            }
        });

        // Shows finalImage at 250 dp tall in a dialog; with no image the dialog shows an empty
        // view.
        prikazIzSlike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout linearLayout = new LinearLayout(SosedActivity.this);
                ImageView img = new ImageView(SosedActivity.this);

                if (finalImage != null) {
                    img.setImageBitmap(finalImage);
                }
                linearLayout.addView(img);
                img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 250 * dpUnit));
                linearLayout.setPadding(15, 15, 15, 0);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SosedActivity.this);
                alertDialogBuilder.setTitle("Izbrana slika:");
                alertDialogBuilder.setCancelable(true).setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setView(linearLayout);

                alertDialogBuilder.show();
            }
        });

        // Same preview for slot two, using finalImage2.
        prikazIzSlike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout linearLayout = new LinearLayout(SosedActivity.this);
                ImageView img = new ImageView(SosedActivity.this);

                if (finalImage2 != null) {
                    img.setImageBitmap(finalImage2);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 250 * dpUnit);
                linearLayout.setPadding(15, 15, 15, 0);
                img.setLayoutParams(params);
                linearLayout.addView(img);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SosedActivity.this);
                alertDialogBuilder.setTitle("Izbrana slika:");
                alertDialogBuilder.setCancelable(true).setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setView(linearLayout);

                alertDialogBuilder.show();
            }
        });

        if (email != null && (!email.equals("")) && email.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
            validEmail = true;
        }

        // Each edit re-checks the whole address and shows a toast with the verdict, so typing
        // shows one toast per change.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same pattern as the initial check; an empty text always counts as invalid.
                if ((email.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) && s.length() > 0) {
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
     * Builds a Sosed from the form, saves it, and either shows what blocks sending or asks for
     * confirmation and starts SendProfile.
     */
    public void post() {
        Calendar c = Calendar.getInstance();
        // The end time is now plus the chosen number of days: duration position 0 ("1 Dan") adds
        // one day, position 9 adds ten.
        c.add(Calendar.DATE, selectedTicketDurationIndex + 1);
        dateT[0] = Integer.toString(c.get(Calendar.DATE));
        dateT[1] = Integer.toString(c.get(Calendar.MONTH) + 1);
        dateT[2] = Integer.toString(c.get(Calendar.YEAR));
        dateT[3] = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
        dateT[4] = Integer.toString(c.get(Calendar.MINUTE));

        //ali je pred 10
        for (int i = 0; i < 5; i++) {
            // Values under 10 get a leading zero, e.g. a day of 5 becomes "05" and a minute of 7
            // becomes "07"; the year is never padded.
            if (Integer.parseInt(dateT[i]) < 10) {
                dateT[i] = "0" + dateT[i];
            }
        }

        // Credentials come from AppController; sID passes through String.valueOf, so a provider id
        // of null would become the text "null".
        Sosed sosed = new Sosed();
        sosed.cID = AppController.credentials.clientID;
        sosed.sID = String.valueOf(providerID(selectedSegmentCategory));
        sosed.Hash = AppController.credentials.hash;
        sosed.Title = title.getText().toString();
        sosed.Content = pobudaContent.getText().toString();
        // Formatted as day.month.year hour:minute from the padded parts.
        sosed.Duration = dateT[0] + "." + dateT[1] + "." + dateT[2] + " " + dateT[3] + ":" + dateT[4];
        // Location is taken from pobudaLocationV and URL from pobudaLocation; only Location is
        // required below.
        sosed.Location = pobudaLocationV.getText().toString();
        sosed.URL = pobudaLocation.getText().toString();
        sosed.Email = email.getText().toString();
        sosed.Phone = phone.getText().toString();
        sosed.Name = name.getText().toString();
        // selectedTicketCategoryIndex is set only by the category spinner's listener; when it does
        // not point into LoadedKategorije (no categories) the category is left empty.
        sosed.PobudaCategory = selectedTicketCategoryIndex >= 0 && selectedTicketCategoryIndex < LoadedKategorije.size() ? LoadedKategorije.get(selectedTicketCategoryIndex).ID : "";
        // Both fields carry the same category ID and both are sent.
        sosed.CategoryID = sosed.PobudaCategory;

        //Save profile
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        Gson gson = new Gson();
        String json = gson.toJson(sosed);
        SharedPreferences.Editor editPref = sp.edit();
        editPref.putString("Profile", json);
        editPref.apply();

        // The last category in the list requires the content field to be filled in.
        if (selectedTicketCategoryIndex == ticketCategoryList.size() - 1 && pobudaContent.getText().toString().equals("") && pobudaContent.getText().toString() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("V vsebino dadajte opis 'druge' kategorije");
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (!sosed.Title.equals("") && !sosed.Name.equals("") && !sosed.Phone.equals("") && !sosed.CategoryID.equals("") && !sosed.Location.equals("")) {
            if (!validEmail) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Popravite vnešen Epoštni naslov");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "DA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } else {
                // Sending also needs a non-empty source and the terms checkbox ticked.
                if (!source.equals("") && potrdiPogoje.isChecked()) {
                    // The progress dialog is made once and reused: NE hides it, DA shows it, and
                    // SendProfile hides it when done.
                    if (progress == null) {
                        progress = MyProgress.createProgressDialog(SosedActivity.this);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Vaši podatki bodo posredovani izbrani občini. \n\nIme: " + sosed.Name + "\nTelefon: " + sosed.Phone + "\nE-pošta: " + sosed.Email);
                    builder.setCancelable((false));
                    builder.setNegativeButton(
                            "NE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    progress.hide();
                                    dialog.cancel();
                                }
                            });
                    builder.setPositiveButton(
                            "DA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    progress.show();
                                    // The task gets the Sosed built here, but it reads images and
                                    // coordinates from the activity's fields when it runs.
                                    new SendProfile(SosedActivity.this, sosed, AppController.credentials, source).execute();
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Označite da se strinjate s pogoji.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        } else {
            // Rebuilt on each attempt with one line per missing field, e.g. a missing title and
            // phone give "Zadeva \nTelefonska \n".
            izpolniString = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Izpolnite obvezna polja označena z (*): ");
            if (sosed.CategoryID.equals("")) {
                izpolniString += "Kategorija \n";
            }
            if (sosed.Title.equals("")) {
                izpolniString += "Zadeva \n";
            }
            if (sosed.Location.equals("")) {
                izpolniString += "Lokacija \n";
            }
            if (sosed.Name.equals("")) {
                izpolniString += "Ime priimek \n";
            }
            if (sosed.Phone.equals("")) {
                izpolniString += "Telefonska \n";
            }
            builder.setMessage(izpolniString);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

    }

    /**
     * Matches the exact title, as the provider spinner lists it. It returns null when none match,
     * including for the placeholder text.
     */
    public String providerID(String title) {
        // Scans providers in list order and returns the first exact title match.
        for (Provider provider : AppController.providers) {
            if (provider.Title.equals(title)) {
                return Integer.toString(provider.ID);
            }
        }
        return null;

    }


    /**
     * Reads the profile JSON from the default shared preferences; the "" default marks that
     * nothing is stored, and a new empty Profile is used then.
     */
    public Profile getProfile() {
        Gson gson = new Gson();
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("Profile", "");
        if (json != "") {
            profile = gson.fromJson(json, Profile.class);
        } else {
            profile = new Profile();
        }
        return profile;

    }

    /**
     * Each field is set only when present; the name view gets name and surname joined by one space
     * when both exist.
     */
    private void tryPopulateView() {
        profile = getProfile();
        if (profile.Name != null) {
            if (profile.Surname != null) {
                name.setText(profile.Name + " " + profile.Surname);
            } else {
                name.setText(profile.Name);
            }
        }
        if (profile.Phone != null) {
            phone.setText(profile.Phone);
        }
        if (profile.Email != null) {
            email.setText(profile.Email);
        }
    }

    private void updateDisplay() {
    }

    /**
     * Rebuilt on each provider selection: both lists are recreated and filled in the same order,
     * keeping a spinner position valid for both.
     */
    private void initCategorySpinner() {
        ticketCategoryList = new ArrayList<>();
        LoadedKategorije = new ArrayList<>();
        if (AppController.infoHubData.kategorijeSosedSosedu != null && AppController.infoHubData.kategorijeSosedSosedu.size() > 0) {
            for (Kategorija kategorija : AppController.infoHubData.kategorijeSosedSosedu) {
                // Category sID is compared with the provider ID as text; when the selection
                // matches no provider this compares with null and nothing is added.
                if (kategorija.sID.equals(providerID(selectedSegmentCategory))) {
                    ticketCategoryList.add(kategorija.Name);
                    LoadedKategorije.add(kategorija);
                }
            }
        }

        String categoryArray[] = ticketCategoryList.toArray((new String[ticketCategoryList.size()]));
        ticketCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryArray);
        ticketCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_per_ticketCategory.setAdapter(ticketCategoryAdapter);
        // Each rebuild installs a new adapter and a new listener on the same spinner.
        filter_per_ticketCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTicketCategoryIndex = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The provider list is built only once because of the null guard; a later call only reinstalls
     * the selection listener.
     */
    private void initSegmentSpinner() {
        if (segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<>();
            // The placeholder goes first only when there are at least two providers.
            if (AppController.providers != null && AppController.providers.size() > 1) {
                segmentCategoryList.add("Izberite občino");
            }
            if (AppController.providers != null && AppController.providers.size() != 0 && AppController.aktiviraniProviderji != null && AppController.aktiviraniProviderji.size() != 0) {
                for (Provider provider : AppController.providers) {
                    for (Provider activated : AppController.aktiviraniProviderji) {
                        // A provider is listed when its ID appears among the activated providers
                        // and its Segment right is true; its title is added once for each matching
                        // activated entry.
                        if (provider.ID == activated.ID && provider.Segment.ProviderSosedSoseduRights != null && provider.Segment.ProviderSosedSoseduRights) {
                            segmentCategoryList.add(provider.Title);
                        }
                    }
                }
            }

            String segmentCategoryArray[] = segmentCategoryList.toArray((new String[segmentCategoryList.size()]));
            segmentCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, segmentCategoryArray);
            segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }

        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected title and position, then refreshes the category spinner for
                // that provider.
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
                selectedSegmentCategoryIndex = position;
                initCategorySpinner();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Offers durations from 1 to 10 days; post() turns position p into p + 1 days.
     */
    private void initDurationSpinner() {
        durationList = new ArrayList<>();
        durationList.add("1 Dan");
        for (int i = 2; i <= 10; i++) {
            durationList.add(i + " Dni");
        }

        String durationListArray[] = durationList.toArray((new String[durationList.size()]));
        segmentDurationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, durationListArray);
        segmentDurationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_per_Duration.setAdapter(segmentDurationAdapter);
        filter_per_Duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTicketDurationIndex = position;

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Both intents are built before the user chooses, so a new media store row is inserted and
     * image_uri replaced on each button tap, even when the gallery is chosen.
     */
    Uri selectImage(int buttonClicked) {

        final Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        pickPhoto.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


        //
        // CAMERA
        //
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        image_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //
        // END OF CAMERA
        //

        final SosedActivity ctx = this;
        if (buttonClicked == imgButton.getId()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Galerija",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                            startActivityForResult(pickPhoto, 2);
                        }
                    });
            builder.setNegativeButton(
                    "Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();

                            // Without camera permission the permission is requested with code 345
                            // and the camera is not started by this tap.
                            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SosedActivity.this, new String[]{Manifest.permission.CAMERA}, 345);
                            } else {
                                startActivityForResult(cameraIntent, 1);
                            }
                        }
                    });

            builder.create().show();
        } else if (buttonClicked == imgButton2.getId()) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Galerija",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                            startActivityForResult(pickPhoto, 3);
                        }
                    });
            builder.setNegativeButton(
                    "Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();

                            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SosedActivity.this, new String[]{Manifest.permission.CAMERA}, 345);
                            } else {
                                startActivityForResult(cameraIntent, 4);
                            }
                        }
                    });

            builder.create().show();
        }
        // Returns the pick intent's data, the external images collection, not the chosen image;
        // the chosen image arrives in onActivityResult.
        return pickPhoto.getData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        //Camera
        if (requestCode == 1 && resultCode == RESULT_OK || requestCode == 4 && resultCode == RESULT_OK) {
            // Camera results always go into cameraImage and gallery results into galleryImage,
            // whichever slot they are for. When both the returned data and image_uri are present,
            // image_uri is decoded last and wins.
            if (imageReturnedIntent == null && image_uri == null) {
                return;
            }
            // A camera result with a data URI is decoded first; a set image_uri is then decoded
            // over it.
            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                try {
                    cameraImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (image_uri != null) {
                try {
                    cameraImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(image_uri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //Gallery
        } else if (requestCode == 2 && resultCode == RESULT_OK || requestCode == 3 && resultCode == RESULT_OK) {
            // A gallery result without an intent ends here, leaving both slots as they were.
            if (imageReturnedIntent == null) {
                return;
            }
            try {
                galleryImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageReturnedIntent.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Requests 1 and 2 fill the first image slot, 4 and 3 the second one
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Each chosen image is re-encoded as JPEG until it is under 3,000,000 bytes, and the
            // same bitmap is then shown, kept as finalImage and encoded for upload.
            prikazIzSlike1.setVisibility(View.VISIBLE);
            // A decoded image that is already under the limit is still re-encoded once at quality
            // 100.
            cancleImage1.setVisibility(View.VISIBLE);
            cameraImage = compressImage(cameraImage, 3000000);
            prikazIzSlike1.setImageBitmap(cameraImage);
            finalImage = cameraImage;
            imageString = convertBitmapToString(finalImage);
            photoText.setText("Izbrana slika");
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            prikazIzSlike2.setVisibility(View.VISIBLE);
            cancleImage2.setVisibility(View.VISIBLE);
            cameraImage = compressImage(cameraImage, 3000000);
            prikazIzSlike2.setImageBitmap(cameraImage);
            finalImage2 = cameraImage;
            imageString2 = convertBitmapToString(finalImage2);
            photoText2.setText("Izbrana slika");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            prikazIzSlike1.setVisibility(View.VISIBLE);
            cancleImage1.setVisibility(View.VISIBLE);
            galleryImage = compressImage(galleryImage, 3000000);
            prikazIzSlike1.setImageBitmap(galleryImage);
            finalImage = galleryImage;
            imageString = convertBitmapToString(finalImage);
            photoText.setText("Izbrana slika");
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            prikazIzSlike2.setVisibility(View.VISIBLE);
            cancleImage2.setVisibility(View.VISIBLE);
            galleryImage = compressImage(galleryImage, 3000000);
            prikazIzSlike2.setImageBitmap(galleryImage);
            finalImage2 = galleryImage;
            imageString2 = convertBitmapToString(finalImage2);
            photoText2.setText("Izbrana slika");
        }
    }

    /**
     * Re-encodes as JPEG starting at quality 100 and dropping by 2 per pass until the output is
     * under limit bytes; the stream is reset each pass so only the last encoding remains, and a
     * bitmap decoded from it is returned.
     */
    public Bitmap compressImage(Bitmap bmp, int limit) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        int quality = 100;
        do {
            stream.reset();
            // E.g. 3,400,000 bytes at 100, 3,100,000 at 98 and 2,900,000 at 96: the loop stops
            // after the pass at 96 with quality already lowered to 94.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 2;
        } while (stream.toByteArray().length >= limit);

        return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.toByteArray().length);
    }

    /**
     * Encodes at quality 100 again, so the JPEG here can exceed the compressImage limit; Base64
     * then adds a third, e.g. 2,900,000 bytes become 3,866,668 characters with NO_WRAP keeping
     * them on one line.
     */
    public String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        byte[] ba = bao.toByteArray();
        return Base64.encodeToString(ba, Base64.NO_WRAP);
    }

    /**
     * Uploads the images and posts the form on a background thread, then shows the outcome and
     * closes the activity.
     */
    public class SendProfile extends AsyncTask<String, String, String> {
        private Context ctx;
        private Sosed sosed;
        private Credentials credentials;
        private String sendTO;

        public SendProfile(Context ctx, Sosed sosed, Credentials credentials, String sendTO) {
            this.sosed = sosed;
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params) {
            String response = "";
            try {
                String imageUrl = "";
                String imageUrl2 = "";

                // Each non-empty image string is first turned into a URL by
                // AppController.GetPictureUrl, and only the URLs are sent; the "null" text check
                // skips a stringified null.
                if (imageString != null && !imageString.isEmpty() && !imageString.equals("null") && !imageString.equals("")) {
                    imageUrl = AppController.GetPictureUrl(imageString);
                }
                if (imageString2 != null && !imageString2.isEmpty() && !imageString2.equals("null") && !imageString2.equals("")) {
                    imageUrl2 = AppController.GetPictureUrl(imageString2);
                }

                String url = Const.api + "SendSosedSoseduPost/";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("cID", sosed.cID));
                pairs.add(new BasicNameValuePair("sID", sosed.sID));
                pairs.add(new BasicNameValuePair("Hash", sosed.Hash));
                pairs.add(new BasicNameValuePair("Title", sosed.Title));
                pairs.add(new BasicNameValuePair("Content", sosed.Content));
                pairs.add(new BasicNameValuePair("Duration", sosed.Duration));
                pairs.add(new BasicNameValuePair("Location", sosed.Location));
                pairs.add(new BasicNameValuePair("URL", sosed.URL));
                pairs.add(new BasicNameValuePair("Email", sosed.Email));
                pairs.add(new BasicNameValuePair("Phone", sosed.Phone));
                pairs.add(new BasicNameValuePair("Name", sosed.Name));
                pairs.add(new BasicNameValuePair("PobudaCategory", sosed.PobudaCategory));
                pairs.add(new BasicNameValuePair("CategoryID", sosed.CategoryID));
                // The byte fields are always sent empty.
                pairs.add(new BasicNameValuePair("ImageBytes", ""));
                pairs.add(new BasicNameValuePair("ImageBytes2", ""));
                pairs.add(new BasicNameValuePair("Latitude", Latitude));
                pairs.add(new BasicNameValuePair("Longitude", Longitude));

                pairs.add(new BasicNameValuePair("ImageUrl1", imageUrl));
                pairs.add(new BasicNameValuePair("ImageUrl2", imageUrl2));

                // Only the slot-one string is cleared here, after the pairs are built and before
                // the request runs.
                imageString = null;

                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                HttpResponse result = httpClient.execute(httpPost);
                // Only a 200 reply's body becomes the response; any other status, or an
                // IOException, leaves "" and leads to the error dialog.
                if (result.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(result.getEntity());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread; both dialogs finish the activity when Ok is tapped.
            progress.hide();
            photoText.setText("Izberite sliko");
            if (response == null || response.isEmpty() || response.equals("null")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Error");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Sporočilo poslano.");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * The activation check starts only when providers exist; with no providers confirm does
     * nothing.
     */
    public void isUserKnown(String id) {
        List<Provider> listPro;
        listPro = AppController.providers;
        if (listPro != null && !listPro.isEmpty()) {
            SendProfileIsUserActivated isUserActivated = new SendProfileIsUserActivated(SosedActivity.this, AppController.credentials, id);
            isUserActivated.execute();
        }
    }

    public void UserNotActivated() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("Prosim pošljite vaše osebne podatke iz profila izbrani občini");
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }


    /**
     * Asks the server whether the user is activated for the provider ID in sendTO, and on a
     * positive answer calls post().
     */
    public class SendProfileIsUserActivated extends AsyncTask<String, String, String> {
        private Context ctx;
        private Profile profile;
        private Credentials credentials;
        private String sendTO;

        public SendProfileIsUserActivated(Context ctx, Credentials credentials, String sendTO) {
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params) {
            String response = "";

            try {
                String url = Const.api + "IsUserActivatedPost/";

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<>();
                // Identifies the user by client ID and hash from AppController.credentials, not
                // the credentials passed in.
                pairs.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
                pairs.add(new BasicNameValuePair("sID", sendTO));
                pairs.add(new BasicNameValuePair("Hash", AppController.credentials.hash));
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                HttpResponse result = httpClient.execute(httpPost);
                // A non-200 status or a failed request leaves "", which counts as not activated.
                if (result.getStatusLine().getStatusCode() == 200) {
                    response = EntityUtils.toString(result.getEntity());
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // A "0" answer, quoted or not, means the user is not activated for the chosen provider
            if (response != null && !response.isEmpty() && !response.equals("null") && !response.equals("0") && !response.equals("\"0\"") && !(response.length() > 1 && response.substring(1, response.length() - 1).equals("0"))) {
                if (response.length() > 1 && response.substring(1, response.length() - 1).equals("0")) {
                    UserNotActivated();
                }
                // Any other body, e.g. "1" or "\"1\"", counts as activated; post() then runs its
                // own checks and confirmation.
                post();
            } else {
                // Reached for an empty body, "null", "0", or any text whose characters between the
                // first and last are "0", such as "\"0\"" or "[0]".
                UserNotActivated();
            }
        }
    }

    /**
     * Looks up the views not found directly in onCreate; onCreate calls it before any listener is
     * attached to them, and title and email read later by post() come from here.
     */
    private void DeclareViews() {
        imgButton = (Button) findViewById(R.id.photoPicker);
        imgButton2 = (Button) findViewById(R.id.photo2Picker);
        name = (TextView) findViewById(R.id.profileName);
        title = (EditText) findViewById(R.id.pobudaTitle);
        address = (EditText) findViewById(R.id.profileAddress);
        email = (EditText) findViewById(R.id.profileEmail);
        phone = (TextView) findViewById(R.id.profilePhone);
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
        duration_img = (ImageView) findViewById(R.id.duration_img);
    }

    /**
     * Uses the platform's EMAIL_ADDRESS pattern, separate from the pattern the email watcher
     * applies.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
