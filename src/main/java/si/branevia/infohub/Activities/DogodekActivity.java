/*
 * Collects an event submission (title, content, address, provider, category, contact details,
 * start and end date-time, up to two photos) and posts it as a form to the server endpoint
 * Const.api + "SendDogodekPost/". onCreate finds the views, fills both spinners from AppController
 * data, prefills contact fields from the stored profile and attaches every listener. The listeners
 * write shared fields (selectedSegmentCategory, selectedTicketCategoryIndex, Latitude/Longitude,
 * imageString/imageString2, validEmail), and the confirm handler reads them all at once. A valid
 * form leads to a confirmation dialog, whose "DA" button starts SendProfile; it uploads the
 * photos, sends the POST and ends the screen after reporting the outcome.
 */
package si.branevia.infohub.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.support.v4.app.ActivityCompat;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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
import org.apache.http.HttpStatus;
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
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class DogodekActivity extends MyBaseActivity {
    private ImageView back,openDate,closeDate,ticket_img,segment_img,TpickerdStart,TpickerdEnd, imgViewInfo, selectedImageW, selectedImageW2;
    public ImageView cancleImage1,cancleImage2;
    private Button imgButton, confirm, imgButton2, odstaniSlike;
    private Spinner filter_per_ticketCategory, filter_per_segmentProvider;
    private CheckBox potrdiPogoje;
    private EditText pobudaContent, name, address, email, dateStart, dateEnd,title,city,phone,tag,surname,dogodekAdress,editTextFDateDS, editTextFDateMS, editTextFDateYS,
            editTextFDateDE, editTextFDateME, editTextFDateYE, ThourStart, TminuteStart, TsecondStart, ThourEnd, TminuteEnd, TsecondEnd;
    private TextView birthDate, photoText,photoText2,pogojiText;
    private TimePicker TpickerS,TpickerE;
    public static Profile profile;
    private DatePicker pickerS,pickerE;
    private Spinner gender;
    private CheckBox check_gdpr;
    private ProgressDialog progress;
    private LinearLayout infoLayout;
    /**
     * imageString and imageString2 hold Base64 JPEG text for photo slots 1 and 2; null means the
     * slot is empty, and SendProfile uploads only slots that hold text. izpolniString collects the
     * names of empty required fields for the error dialog.
     */
    public String UserInfoAll,imageString,imageString2,izpolniString;
    public String UserInfoFullName,UserInfoEmail,UserInfoPhone,UserInfoAddress,UserInfoActivationCode,UserInfoActivated;
    /**
     * The pieces of the "UserInfo" extra after quotes are removed and the text is split on "|".
     */
    public String[] UserInfoFull;
    public LinearLayout SegmentLayout;
    static final int DATE_DIALOG_ID = 0;
    public Provider provider;
    private String [] arraySpinner;
    /**
     * source stays "" unless the launching intent carries extras; confirm refuses to submit while
     * it is empty.
     */
    private String source="",timeStart,timeEnd;
    private int mYear, mMonth, mDay;
    public Boolean validEmail=false;
    /**
     * cameraImage and galleryImage take the latest decoded camera or gallery bitmap for either
     * slot; finalImage and finalImage2 are the per-slot bitmaps the preview dialogs show.
     */
    public Bitmap cameraImage = null, galleryImage = null ,finalImage = null, finalImage2 = null;

    /**
     * ticketCategoryList and LoadedKategorije are filled in the same loop, so index i of the
     * spinner names the Kategorija at index i of LoadedKategorije.
     */
    private List<String> segmentCategoryList,ticketCategoryList;
    private List<Kategorija> LoadedKategorije;
    private ArrayAdapter<String> segmentCategoryAdapter,ticketCategoryAdapter;
    private int selectedSegmentCategoryIndex = -1;
    /**
     * The text of the chosen provider entry; it is "" or the prompt entry while no real provider
     * is chosen, which confirm rejects.
     */
    private String  selectedSegmentCategory = "";
    /**
     * Coordinates use a decimal comma; "0,0" is what gets posted when no place is picked in the
     * autocomplete field.
     */
    public String Latitude ="0,0";
    public String Longitude="0,0";
    private String LocationName;
    /**
     * Set only by the category spinner listener and used at confirm to index LoadedKategorije.
     */
    private int selectedTicketCategoryIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        try {
            // getInt yields 0 for a missing key, so source becomes "0" whenever extras exist; only
            // a null extras bundle throws here and leaves source as "".
            source = String.valueOf(getIntent().getExtras().getInt("source"));
        }
        catch (Exception nx)
        {

        }
        try {
            // String.valueOf turns a missing "UserInfo" value into the text "null"; a null extras
            // bundle throws and is swallowed, leaving these fields null.
            UserInfoAll = String.valueOf(getIntent().getExtras().getString("UserInfo"));
            UserInfoAll = UserInfoAll.replace("\"", "");
            UserInfoFull = UserInfoAll.toString().trim().split("\\|");
        }
        catch (Exception ex)
        {

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dogodek);

        back = (ImageView) findViewById(R.id.profile_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        filter_per_ticketCategory = (Spinner)findViewById(R.id.filter_per_ticketCategory);
        // The spinners are looked up before DeclareViews because initSegmentSpinner and
        // initCategorySpinner, called next, fill them directly.
        filter_per_segmentProvider = (Spinner)findViewById(R.id.filter_per_segmentProvider);
        pobudaContent = (EditText)findViewById(R.id.ticketContent);
        initSegmentSpinner();
        // Reading the initial selection before initCategorySpinner makes the first category list
        // match it; with more than one provider that selection is the prompt entry, which matches
        // no provider ID, so the category list starts empty until a provider is picked.
        if (filter_per_segmentProvider.getSelectedItem() != null) {
            selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
        }
        initCategorySpinner();
        DeclareViews();
        // With fewer than two providers the spinner has no prompt entry and its only item is
        // preselected, so the section is hidden; SegmentLayout is assigned inside DeclareViews,
        // which must run first.
        if(AppController.providers.size() < 2)
            SegmentLayout.setVisibility(View.GONE);

        // Places.initialize is guarded so the SDK is set up once per process even when this screen
        // opens again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY", Locale.ENGLISH);
        }

        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only ID, name and coordinates are requested from Places; getLatLng below depends on
        // LAT_LNG being in this list.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                LocationName = place.getName();
                // String.valueOf gives a dot-decimal text, which is rewritten with a comma, e.g.
                // 46.05 becomes "46,05", the same form as the "0,0" default.
                Latitude=String.valueOf(place.getLatLng().latitude).replace(".",",");
                Longitude=String.valueOf(place.getLatLng().longitude).replace(".", ",");
            }

            @Override
            public void onError(com.google.android.gms.common.api.Status status) {

            }
        });

        // Tapping the terms text opens DogodekMenuActivity and passes "DogodekActivity" under the
        // "source" key so that activity knows who launched it.
        pogojiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DogodekActivity.this, DogodekMenuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("source", "DogodekActivity");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        // The arrow icons next to the spinners open their dropdowns by simulating a click on the
        // spinner itself.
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
        // After the user confirms, slot 1 is emptied: imageString becomes null so SendProfile
        // skips its upload, and the preview, remove icon and caption are reset.
        cancleImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);
                builder.setMessage("Ali res želite odstraniti to sliko?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "JA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                imageString = null;
                                cameraImage = null;
                                finalImage = null;
                                selectedImageW.setVisibility(View.GONE);
                                cancleImage1.setVisibility(View.GONE);
                                selectedImageW.setImageBitmap(null);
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

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Same removal flow for slot 2, clearing imageString2 and finalImage2 so the second photo
        // is neither previewed nor uploaded.
        cancleImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);
                builder.setMessage("Ali res želite odstraniti to sliko?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "JA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                imageString2 = null;
                                galleryImage = null;
                                finalImage2 = null;
                                selectedImageW2.setVisibility(View.GONE);
                                cancleImage2.setVisibility(View.GONE);
                                selectedImageW2.setImageBitmap(null);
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

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // The start-date dialog always opens on today's date, not on the date already in the
        // fields.
        openDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog( DogodekActivity.this,new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog months are zero-based, so monthOfYear + 1 is shown; day
                        // and month get a leading zero, e.g. day 5 and monthOfYear 2 become "05"
                        // and "03".
                        if(dayOfMonth<10)
                        {
                            editTextFDateDS.setText("0"+Integer.toString(dayOfMonth));
                        }
                        else
                        {
                            editTextFDateDS.setText(Integer.toString(dayOfMonth));
                        }
                        if(monthOfYear+1<10)
                        {

                            editTextFDateMS.setText("0"+Integer.toString(monthOfYear+1 ));
                        }
                        else
                        {

                            editTextFDateMS.setText(Integer.toString(monthOfYear+1 ));
                        }

                        editTextFDateYS.setText(Integer.toString(year ));
                    }
                }, year, month, day);

                datePickerDialog.show();

            }

        });
        // Pixels per dp truncated to an int; at density 1.5 this gives 1, so the preview images
        // below get 250 px in height, and at density 3 it gives 3, so 750 px.
        final int dpUnit = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // Same as the start-date dialog but writes the end-date fields; no check against the start
        // date is made on this path.
        closeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog( DogodekActivity.this,new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if(dayOfMonth<10)
                        {
                            editTextFDateDE.setText("0"+Integer.toString(dayOfMonth));
                        }
                        else
                        {
                            editTextFDateDE.setText(Integer.toString(dayOfMonth));
                        }
                        if(monthOfYear+1<10)
                        {

                            editTextFDateME.setText("0"+Integer.toString(monthOfYear+1 ));
                        }
                        else
                        {

                            editTextFDateME.setText(Integer.toString(monthOfYear+1 ));
                        }

                        editTextFDateYE.setText(Integer.toString(year ));
                    }
                }, year, month, day);

                datePickerDialog.show();

            }

        });

        // The 24-hour time dialog (last argument true) fills hour and minute with zero padding;
        // the seconds field keeps the value set when the screen opened.
        TpickerdStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(DogodekActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                if(hourOfDay >= 10)
                                {
                                    ThourStart.setText(Integer.toString(hourOfDay));
                                }else{
                                    ThourStart.setText("0" + Integer.toString(hourOfDay));
                                }
                                if(minute >= 10)
                                {
                                    TminuteStart.setText(Integer.toString(minute));
                                }else{
                                    TminuteStart.setText("0" + Integer.toString(minute));
                                }

                                // timeStart is written without padding, e.g. 9 and 7 become "9:7";
                                // the submitted start string is built from the EditText fields
                                // instead.
                                timeStart=String.valueOf(hourOfDay)+":"+String.valueOf(minute);


                            }
                        }, mHour, mMinute, true);

                timePickerDialog.show();
            }
        });


        TpickerdEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(DogodekActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                if(hourOfDay >= 10)
                                {
                                    ThourEnd.setText(Integer.toString(hourOfDay));
                                }else{
                                    ThourEnd.setText("0" + Integer.toString(hourOfDay));
                                }
                                if(minute >= 10)
                                {
                                    TminuteEnd.setText(Integer.toString(minute));
                                }else{
                                    TminuteEnd.setText("0" + Integer.toString(minute));
                                }

                                timeEnd=String.valueOf(hourOfDay)+":"+String.valueOf(minute);


                            }
                        }, mHour, mMinute, true);

                timePickerDialog.show();

            }
        });
        // Start and end fields are both filled with the current date and time, so an untouched
        // form yields equal Starts and Expires strings, which confirm refuses; the user must
        // change at least one field.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Integer aHour = c.get(Calendar.HOUR_OF_DAY);
        Integer aMinute = c.get(Calendar.MINUTE);
        Integer aSecond = c.get(Calendar.SECOND);
        // At creation the time strings also carry seconds, unlike the "h:m" form written by the
        // time dialogs.
        timeStart=String.valueOf(aHour)+":"+String.valueOf(aMinute)+":"+String.valueOf(aSecond);
        timeEnd=String.valueOf(aHour)+":"+String.valueOf(aMinute)+":"+String.valueOf(aSecond);

        if(aHour >= 10)
        {
           ThourStart.setText(aHour.toString());
           ThourEnd.setText(aHour.toString());
        }else{
            ThourStart.setText("0" + aHour.toString());
            ThourEnd.setText("0" + aHour.toString());
        }
        if(aMinute >= 10)
        {
            TminuteStart.setText(aMinute.toString());
            TminuteEnd.setText(aMinute.toString());
        }else{
            TminuteStart.setText("0" + aMinute.toString());
            TminuteEnd.setText("0" + aMinute.toString());
        }
        if(aSecond >= 10)
        {
            TsecondStart.setText(aSecond.toString());
            TsecondEnd.setText(aSecond.toString());
        }else{
            TsecondStart.setText("0" + aSecond.toString());
            TsecondEnd.setText("0" + aSecond.toString());
        }

        Integer aDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 1 is added before display.
        Integer aMonth = c.get(Calendar.MONTH)+1;
        Integer aYear = c.get(Calendar.YEAR);

        if(aDay < 10)
        {
            editTextFDateDS.setText("0"+aDay.toString());
        }else{
            editTextFDateDS.setText(aDay.toString());
        }

        if(aMonth < 10)
        {
            editTextFDateMS.setText("0"+aMonth.toString());
        }else{
            editTextFDateMS.setText(aMonth.toString());
        }

        if(aDay < 10)
        {
            editTextFDateDE.setText("0"+aDay.toString());
        }else{
            editTextFDateDE.setText(aDay.toString());
        }

        if(aMonth < 10)
        {
            editTextFDateME.setText("0"+aMonth.toString());
        }else{
            editTextFDateME.setText(aMonth.toString());
        }

        editTextFDateYS.setText(aYear.toString());
        editTextFDateYE.setText(aYear.toString());

        // The inline start picker starts on today and mirrors each change into the start-date
        // fields, reading the values back from the picker rather than from the callback arguments.
        pickerS.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if(pickerS.getDayOfMonth()<10)
                {
                    editTextFDateDS.setText("0"+Integer.toString(pickerS.getDayOfMonth()));
                }
                else
                {
                    editTextFDateDS.setText(Integer.toString(pickerS.getDayOfMonth()));
                }
                if(pickerS.getMonth()+1<10)
                {

                    editTextFDateMS.setText("0"+Integer.toString(pickerS.getMonth()+1 ));
                }
                else
                {

                    editTextFDateMS.setText(Integer.toString(pickerS.getMonth()+1 ));
                }

                editTextFDateYS.setText(Integer.toString(pickerS.getYear()));

            }
        });


        // The inline end picker updates the end-date fields only when its date is not before the
        // start picker's date; otherwise it shows an alert and leaves the fields unchanged.
        pickerE.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The test is true when the end is earlier: end year 2023 vs start 2024 passes all
                // three parts; same year with end month 3 and start month 5 passes; same year and
                // month with end day 10 and start day 12 passes; same day or later fails.
                if(pickerE.getYear() <= pickerS.getYear()
                        && !(pickerE.getYear() == pickerS.getYear() && ((pickerE.getMonth()+1) > (pickerS.getMonth()+1)))
                        && !(pickerE.getYear() == pickerS.getYear() && ((pickerE.getMonth()+1) == (pickerS.getMonth()+1)) && pickerE.getDayOfMonth() >= pickerS.getDayOfMonth()))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder( DogodekActivity.this);
                    builder.setMessage("Dogodek se ne more končati pred začetkom, prosimo da popravite datum!");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "DA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
                else
                {
                    if(pickerE.getDayOfMonth()<10)
                    {
                        editTextFDateDE.setText("0"+Integer.toString(pickerE.getDayOfMonth()));
                    }
                    else
                    {
                        editTextFDateDE.setText(Integer.toString(pickerE.getDayOfMonth()));
                    }
                    if(pickerE.getMonth()+1<10)
                    {

                        editTextFDateME.setText("0"+Integer.toString(pickerE.getMonth()+1 ));
                    }
                    else
                    {

                        editTextFDateME.setText(Integer.toString(pickerE.getMonth()+1 ));
                    }

                    editTextFDateYE.setText(Integer.toString(pickerE.getYear()));
                }
            }
        });
        // Each photo button passes its own view ID so selectImage knows which slot the chosen
        // picture fills.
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


        // provider always takes the first entry of the shared list; an empty list makes get(0)
        // throw, which is caught and ends the activity.
        try {
            if (AppController.providers != null) {
                provider = AppController.providers.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // Prefilling must happen before the email check below so that a stored email counts as
        // valid without the user typing.
        tryPopulateView();
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No submission is allowed while the provider spinner shows the prompt entry or
                // nothing was selected.
                if(selectedSegmentCategory.equals("Izberite občino")||selectedSegmentCategory == null||selectedSegmentCategory.equals("")){                            AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);
                    builder.setMessage("Potrebna je izbira občine");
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
                else {
                    Dogodek dogodek = new Dogodek();
                    dogodek.cID = AppController.credentials.clientID;
                    // providerID matches the selected provider's exact Title.
                    dogodek.sID = String.valueOf(providerID(selectedSegmentCategory));
                    dogodek.Hash = AppController.credentials.hash;
                    dogodek.Title = title.getText().toString();
                    dogodek.Content = pobudaContent.getText().toString();
                    dogodek.Email = email.getText().toString();
                    dogodek.Phone = phone.getText().toString();
                    dogodek.Name = name.getText().toString();

                    // Both timestamps have the form DD.MM.YYYY HH:MM:SS built from the six fields,
                    // e.g. "05.03.<year> 09:07:03".
                    dogodek.Starts = editTextFDateDS.getText() + "." + editTextFDateMS.getText() + "." + editTextFDateYS.getText()+" "+ ThourStart.getText()+":"+ TminuteStart.getText()+":"+ TsecondStart.getText();
                    dogodek.Expires = editTextFDateDE.getText() + "." + editTextFDateME.getText() + "." + editTextFDateYE.getText()+" "+ ThourEnd.getText()+":"+TminuteEnd.getText()+":"+TsecondEnd.getText();

                    // The spinner index points into LoadedKategorije because both lists are filled
                    // in the same order; with no categories loaded both fields are "" and the
                    // category name appears in the missing-field list below.
                    dogodek.DogodekCategory=LoadedKategorije.isEmpty() ? "" : LoadedKategorije.get(selectedTicketCategoryIndex).ID;
                    dogodek.CategoryID=LoadedKategorije.isEmpty() ? "" : LoadedKategorije.get(selectedTicketCategoryIndex).ID;

                    dogodek.Address=dogodekAdress.getText().toString();

                    // The event is saved as JSON under "Profile" in this activity's own
                    // preferences file before any validation; getProfile and tryPopulateView read
                    // "Profile" from the default preferences, a separate file.
                    SharedPreferences output = getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = output.edit();
                    Gson gson = new Gson();


                    String json = gson.toJson(dogodek);
                    editor.putString("Profile", json);
                    editor.apply();


                    // Title, content, address, name, email and phone are required; only when all
                    // are non-empty does validation continue to email, terms and timestamps.
                    if (!dogodek.Title.equals("")
                            && !dogodek.Content.equals("")
                            && !dogodek.Address.equals("")
                            && !dogodek.Name.equals("")
                            && !dogodek.Email.equals("")
                            && !dogodek.Phone.equals("")
                    ) {
                        // validEmail is kept current by the TextWatcher below and by the check run
                        // after prefilling.
                        if(!validEmail)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder( DogodekActivity.this);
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
                        }
                        else
                        {
                            // Both a non-empty source and the ticked terms box are needed; an
                            // empty source also lands in the "agree to terms" message.
                            if (!source.equals("") && potrdiPogoje.isChecked()) {
                                // Plain string comparison: the event is rejected only when every
                                // date and time field is identical on both sides.
                                if(!dogodek.Starts.equals(dogodek.Expires))
                                {
                                    // The progress dialog is created once and reused across
                                    // attempts; it is shown only after the user confirms with
                                    // "DA".
                                    if (progress == null)
                                        progress = MyProgress.createProgressDialog(DogodekActivity.this);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);

                                    // The summary repeats name, phone, email and both timestamps
                                    // so the user can check them before sending.
                                    builder.setMessage("S klikom na 'DA' potrdite podane podatke, s klikom na 'NE' se omogoči urejanje podatkov. \n\nIme: " + dogodek.Name +
                                            "\nTelefon: " + dogodek.Phone +
                                            "\nE-pošta: " + dogodek.Email +
                                            "\n\nDatum čas začetek dogodka: \n" + dogodek.Starts +
                                            "\n\nDatum čas konc dogodka: \n" + dogodek.Expires
                                    );

                                    // The dialog can't be dismissed by tapping outside, so the
                                    // user must pick "DA" or "NE".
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
                                                public void onClick(DialogInterface dialog, int id) {
                                                    progress.show();
                                                    // SendProfile gets the built Dogodek, the shared
                                                    // credentials and the source; it hides the progress
                                                    // dialog itself when it finishes.
                                                    new SendProfile(DogodekActivity.this, dogodek, AppController.credentials, source).execute();

                                                    dialog.cancel();
                                                }
                                            });

                                    builder.show();


                                }
                                else
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder( DogodekActivity.this);
                                    builder.setMessage("Datum/čas začetka dogodka ne sme biti enak Datum/čas konca dogodka.");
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

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder( DogodekActivity.this);
                                builder.setMessage("Označite da se strinjate s pogoji.");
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
                    } else {
                        // Each empty field adds its label and a newline, e.g. empty title and
                        // phone give "Zadeva \nTelefonska \n".
                        izpolniString = "";
                        AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);
                        builder.setTitle("Izpolnite obvezna polja označena z (*): ");

                        if (dogodek.CategoryID.equals(""))
                            izpolniString+="Kategorija \n";
                        if (dogodek.Title.equals(""))
                            izpolniString+="Zadeva \n";
                        if (dogodek.Content.equals(""))
                            izpolniString+="Vsebina \n";
                        if (dogodek.Address.equals(""))
                            izpolniString+="Lokacija \n";
                        if (dogodek.Name.equals(""))
                            izpolniString+="Ime priimek \n";
                        if (dogodek.Phone.equals(""))
                            izpolniString+="Telefonska \n";
                        if (dogodek.Email.equals(""))
                            izpolniString+="Email \n";

                        builder.setMessage(izpolniString);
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





            }

        });
        // Tapping the small preview opens a dialog with the slot 1 bitmap at 250 dp height, built
        // in code with 15 px padding on three sides.
        selectedImageW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout= new LinearLayout(DogodekActivity.this);
                ImageView iv = new ImageView(DogodekActivity.this);

                if(finalImage != null)
                    iv.setImageBitmap(finalImage);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 250* dpUnit);

                linearLayout.setPadding(15,15,15,0);
                iv.setLayoutParams(lp);
                linearLayout.addView(iv);
                AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);
                builder.setTitle("Izbrana slika:" );
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setView(linearLayout);
                builder.show();
            }
        });
        // Same enlarged preview for slot 2 using finalImage2.
        selectedImageW2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linearLayout= new LinearLayout(DogodekActivity.this);
                ImageView iv = new ImageView(DogodekActivity.this);

                if(finalImage2 != null)
                    iv.setImageBitmap(finalImage2);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 250* dpUnit);

                linearLayout.setPadding(15,15,15,0);
                iv.setLayoutParams(lp);
                linearLayout.addView(iv);

                AlertDialog.Builder builder = new AlertDialog.Builder(DogodekActivity.this);
                builder.setTitle("Izbrana slika:" );
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                        .setView(linearLayout);
                builder.show();
            }
        });
        // setText in tryPopulateView ran before the watcher was attached, so a prefilled address
        // is checked here once; otherwise validEmail would stay false until the user edits the
        // field.
        if(email!=null && !email.equals("")) {
            if(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches())
            {
                validEmail=true;
            }
        }
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit re-checks the trimmed text against Android's email pattern, shows a short
            // toast and updates validEmail, which confirm reads.
            @Override
            public void afterTextChanged(Editable s) {



                if(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches())
                {
                    if (s.length() > 0)
                    {
                        Toast.makeText(getApplicationContext(), "Veljaven email", Toast.LENGTH_SHORT).show();
                        validEmail = true;
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Neveljaven email", Toast.LENGTH_SHORT).show();
                        validEmail = false;
                    }
                }
                else
                {

                    Toast.makeText(getApplicationContext(), "Neveljaven email", Toast.LENGTH_SHORT).show();
                    validEmail = false;
                }

            }
        });
    }

    /**
     * Returns the ID of the provider whose Title equals the given text (the spinner shows the titles
     * as they are), or null when none does. Callers compare the result with sID through equals, so
     * null matches no category.
     */
    public String providerID(String title){
        for (int i = 0; i < AppController.providers.size(); i++) {
            if(AppController.providers.get(i).Title.equals(title)){
                // The integer ID is returned as decimal text so it can be compared with the string
                // sID of categories and sent as a form value.
                return Integer.toString(AppController.providers.get(i).ID);
            }
        }
        return null;
    }
    /**
     * Reads the JSON stored under "Profile" in the default preferences; an absent key returns the
     * "" default and yields a fresh Profile, and the result also replaces the static profile
     * field.
     */
    public Profile getProfile() {
        Gson gson = new Gson();
        SharedPreferences output;
        output = PreferenceManager.getDefaultSharedPreferences(this);
        String json = output.getString("Profile", "");
        if (json != "" )
            profile = gson.fromJson(json, Profile.class);
        else
            profile = new Profile();
        return profile;
    }

    /**
     * Same lookup as getProfile; then name is filled as "Name Surname" (or just Name when Surname
     * is null), and phone and email only when present, leaving other fields as they are.
     */
    private void tryPopulateView() {
        Gson gson = new Gson();
        SharedPreferences output;
        output = PreferenceManager.getDefaultSharedPreferences(this);


        String json = output.getString("Profile", "");
        if (json != "" )
            profile = gson.fromJson(json, Profile.class);
        else
            profile = new Profile();

        if (profile.Name != null) {
            if (profile.Surname != null) {
                name.setText(profile.Name + " " + profile.Surname);
            } else{
                name.setText(profile.Name);
            }

        }
        if (profile.Phone != null)
            phone.setText(profile.Phone);

        if (profile.Email != null)
            email.setText(profile.Email);
    }


    /**
     * Returns month/day/year without padding, e.g. month index 2 and day 5 give "3/5/" followed by
     * the year.
     */
    public String getCurrentDate(DatePicker dp) {
        int month = dp.getMonth() + 1;
        String result=month+"/";
        int day=dp.getDayOfMonth();
        result+=day+"/";
        int year=dp.getYear();
        result+=year;
        return result;
    }
    private void updateDisplay() {

    }


    /**
     * Runs the upload and POST off the UI thread; it reads the activity's imageString,
     * imageString2, Latitude and Longitude fields at run time, so their values at that moment are
     * what gets sent.
     */
    public class SendProfile extends AsyncTask<String, String, String> {
        private Dogodek dogodek;
        private Context ctx;
        private String sendTO;
        private Credentials credentials;

        public SendProfile(Context ctx, Dogodek dogodek, Credentials credentials, String sendTO) {
            this.dogodek = dogodek;
            this.ctx = ctx;
            this.credentials = credentials;
            this.sendTO = sendTO;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... params2) {
            try {
                String photoURL1="";
                String photoURL2="";
                // A slot is uploaded only when its text is non-null, non-empty and not the literal
                // "null"; the URL from AppController.GetPictureUrl is then posted, else "" is
                // sent.
                if(imageString!=null&& !imageString.isEmpty()&&!imageString.equals("null")&&!imageString.equals(""))
                {
                    photoURL1=AppController.GetPictureUrl(imageString);
                }
                if(imageString2!=null&& !imageString2.isEmpty()&&!imageString2.equals("null")&&!imageString2.equals(""))
                {
                    photoURL2=AppController.GetPictureUrl(imageString2);
                }
                // Every field goes as a form pair; the ImageBytes fields are always empty, so
                // image content reaches the server only through ImageUrl1 and ImageUrl2.
                String uri = Const.api + "SendDogodekPost/";
                HttpPost httppost = new HttpPost(uri);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("cID", dogodek.cID));
                params.add(new BasicNameValuePair("sID", dogodek.sID));
                params.add(new BasicNameValuePair("Hash", dogodek.Hash));
                params.add(new BasicNameValuePair("Title", dogodek.Title));
                params.add(new BasicNameValuePair("Content", dogodek.Content));
                params.add(new BasicNameValuePair("Email", dogodek.Email));
                params.add(new BasicNameValuePair("Phone", dogodek.Phone));
                params.add(new BasicNameValuePair("Name", dogodek.Name));
                params.add(new BasicNameValuePair("DogodekCategory", dogodek.DogodekCategory));
                params.add(new BasicNameValuePair("CategoryID", dogodek.CategoryID));
                params.add(new BasicNameValuePair("ImageBytes", ""));
                params.add(new BasicNameValuePair("EventStart", dogodek.Starts));
                params.add(new BasicNameValuePair("EventEnd", dogodek.Expires));
                params.add(new BasicNameValuePair("ImageBytes2", ""));
                params.add(new BasicNameValuePair("Address", dogodek.Address));
                params.add(new BasicNameValuePair("Latitude", Latitude));
                params.add(new BasicNameValuePair("Longitude", Longitude));
                params.add(new BasicNameValuePair("ImageUrl1",  photoURL1));
                params.add(new BasicNameValuePair("ImageUrl2",  photoURL2));

                // View updates must run on the UI thread, so the caption reset is posted there;
                // imageString is then cleared so slot 1 reads as empty afterward.
                runOnUiThread(() -> photoText.setText("Izberite sliko"));
                imageString = null;
                // The request goes out unless the last category in the list is selected while the
                // content text is empty.
                if (!(selectedTicketCategoryIndex == ticketCategoryList.size() - 1) || !(pobudaContent.getText().toString() == "" || pobudaContent.getText().toString() == null || pobudaContent.getText().toString().isEmpty())) {
                    // Url Encoding the POST parameters
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    //Execute HTTP Post Request
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpResponse result = httpclient.execute(httppost);
                    // Only an HTTP 200 response returns its body; any other status falls through
                    // to the "" return, which onPostExecute reports as an error.
                    if (result.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        return EntityUtils.toString(result.getEntity());
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setMessage("Error");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * After completing background task
         * hide the progress dialog and report the result
         **/
        protected void onPostExecute(String result) {

            progress.hide();
            // Any non-empty body other than the text "null" counts as success; both outcomes show
            // a dialog whose "Ok" closes the activity.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Dogodek poslan.");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage("Error");
                builder.setCancelable(true);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * Rebuilds both parallel lists from AppController.infoHubData.kategorijeDogodki, keeping only
     * categories whose sID equals the ID of the selected provider, then installs a fresh adapter
     * and selection listener; it runs at startup and after each provider change.
     */
    private void initCategorySpinner() {
        ticketCategoryList =  new ArrayList<>();
        LoadedKategorije=new ArrayList<>();

        if (AppController.infoHubData.kategorijeDogodki != null && AppController.infoHubData.kategorijeDogodki.size() > 0) {
            for (Kategorija realCategory : AppController.infoHubData.kategorijeDogodki) {
                if((realCategory.sID).equals(providerID(selectedSegmentCategory)))
                {
                    ticketCategoryList.add(realCategory.Name);
                    LoadedKategorije.add(realCategory);
                }
            }
        }



        String[] ticketCategoriesArray = ticketCategoryList.toArray(new String[ticketCategoryList.size()]);
        ticketCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ticketCategoriesArray);
        ticketCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter_per_ticketCategory.setAdapter(ticketCategoryAdapter);

        filter_per_ticketCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {

                selectedTicketCategoryIndex = itemIndex;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The provider list is built only once (null guard), but the selection listener is attached on
     * every call; each selection rebuilds the category spinner for the new provider.
     */
    private void initSegmentSpinner(){
        if (segmentCategoryList == null) {
            segmentCategoryList = new ArrayList<>();

            // The prompt entry is added only with two or more providers, matching the hidden
            // layout for a single provider.
            if(AppController.providers != null&&AppController.providers.size()>1)
            {
                segmentCategoryList.add("Izberite občino");
            }

            if (AppController.providers != null) {
                if(AppController.providers.size() != 0){
                    // A provider appears only when both IsMainSender and ProviderDogodekRights are
                    // non-null and true; e.g. three providers with two qualifying give the prompt
                    // plus two titles.
                    for (Provider prov : AppController.providers) {
                        if(prov.Segment.IsMainSender != null) {
                            if (prov.Segment.ProviderDogodekRights != null) {
                                if (prov.Segment.IsMainSender) {
                                    if (prov.Segment.ProviderDogodekRights){
                                        segmentCategoryList.add(prov.Title);
                                    }
                                }
                            }
                        }
                    }
                }
            }
                String[] segmentCategoryArray = segmentCategoryList.toArray(new String[segmentCategoryList.size()]);
                segmentCategoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, segmentCategoryArray);
                segmentCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                filter_per_segmentProvider.setAdapter(segmentCategoryAdapter);
        }
        filter_per_segmentProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {

                // The selected title feeds providerID both here, through initCategorySpinner, and
                // at confirm for sID.
                selectedSegmentCategory = filter_per_segmentProvider.getSelectedItem().toString();
                selectedSegmentCategoryIndex = itemIndex;

                initCategorySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Offers gallery or camera for one photo slot and starts the matching activity; the result
     * arrives in onActivityResult under request code 1 (camera, slot 1), 2 (gallery, slot 1), 3
     * (gallery, slot 2) or 4 (camera, slot 2).
     */
    Uri selectImage(int id) {

        final Intent selectImageintent = new Intent(Intent.ACTION_PICK);
        selectImageintent.setType("image/*");
        selectImageintent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From the camera");
        final Intent intentcamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A new MediaStore entry is inserted on each call, before the user chooses, and image_uri
        // is replaced with its URI; the camera intent writes its image there through EXTRA_OUTPUT.
        image_uri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intentcamera.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        intentcamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Activity ctx = this;

        if(id==imgButton.getId()){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DogodekActivity.this);
            builder.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            builder.setCancelable(true);
            builder.setPositiveButton("Galerija",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivityForResult(selectImageintent, 2);
                        }
                    });
            builder.setNegativeButton("Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // When CAMERA is not yet granted, only the permission request (code
                            // 345) is made in this branch; the camera intent is not started, so
                            // the user taps again after granting.
                            if(ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
                                //ask for authorisation

                                ActivityCompat.requestPermissions(DogodekActivity.this, new String[]{Manifest.permission.CAMERA}, 345);

                            } else {
                                startActivityForResult(intentcamera, 1);
                            }
                        }
                    });
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else if(id==imgButton2.getId()){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DogodekActivity.this);
            builder.setMessage("Izberite ali boste dodali sliko preko kamere ali galerije.");
            builder.setCancelable(true);
            builder.setPositiveButton("Galerija",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivityForResult(selectImageintent, 3);
                        }
                    });
            builder.setNegativeButton("Kamera",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED) {
                                //ask for authorisation

                                ActivityCompat.requestPermissions(DogodekActivity.this, new String[]{Manifest.permission.CAMERA}, 345);

                            } else {
                                startActivityForResult(intentcamera, 4);
                            }
                        }
                    });
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        // Returns the data set on the gallery intent, the MediaStore images collection URI, not a
        // picked image; the click handlers discard it.
        return selectImageintent.getData();
    }
    /**
     * Set by the latest selectImage call and read in onActivityResult to decode the captured
     * photo.
     */
    public Uri image_uri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For camera results, when both data and image_uri are present the image_uri decode runs
        // last and wins. Camera results decode into cameraImage and gallery results into
        // galleryImage, whichever slot they are for.
        if ((requestCode == 1 && resultCode == Activity.RESULT_OK) ||(requestCode == 4 && resultCode == Activity.RESULT_OK)) {
            // A camera result with neither returned data nor a prepared output URI has nothing to
            // decode and is ignored.
            if (data == null && image_uri == null) {
                return;
            }
            if (data != null && data.getData() != null) {
                try {
                    cameraImage = MediaStore.Images.Media
                            .getBitmap(this.getContentResolver(),
                                    data.getData());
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
            if(requestCode == 1 ){
                selectedImageW.setVisibility(View.VISIBLE);
                cancleImage1.setVisibility(View.VISIBLE);
                // 3,000,000 is a byte limit for the JPEG produced inside compressImage; the shrunk
                // bitmap then becomes the slot's preview, finalImage and Base64 string.
                cameraImage = compressImage(cameraImage,3000000);
                selectedImageW.setImageBitmap(cameraImage);
                finalImage = cameraImage;
                imageString = convertBitmapToString(finalImage);
                photoText.setText("Izbrana slika");

            }
            else if(requestCode == 4 )
            {
                selectedImageW2.setVisibility(View.VISIBLE);
                cancleImage2.setVisibility(View.VISIBLE);
                cameraImage = compressImage(cameraImage,3000000);
                selectedImageW2.setImageBitmap(cameraImage);
                finalImage2 = cameraImage;
                imageString2 = convertBitmapToString(finalImage2);
                photoText2.setText("Izbrana slika");
            }
        }
        else if ((requestCode == 2 && resultCode == Activity.RESULT_OK) ||(requestCode == 3 && resultCode == Activity.RESULT_OK)) {
            // A gallery result without data is ignored; a failed decode logs and returns, so the
            // slot keeps its previous picture.
            if (data == null) {
                return;
            }
            try {
                galleryImage = MediaStore.Images.Media
                        .getBitmap(this.getContentResolver(),
                                data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if(requestCode == 2 ){

                selectedImageW.setVisibility(View.VISIBLE);
                cancleImage1.setVisibility(View.VISIBLE);
                galleryImage = compressImage(galleryImage,3000000);

                selectedImageW.setImageBitmap(galleryImage);

                finalImage = galleryImage;
                imageString = convertBitmapToString(finalImage);
                photoText.setText("Izbrana slika");
            }
            else  if(requestCode == 3 ){
                selectedImageW2.setVisibility(View.VISIBLE);
                cancleImage2.setVisibility(View.VISIBLE);
                galleryImage = compressImage(galleryImage,3000000);
                selectedImageW2.setImageBitmap(galleryImage);
                finalImage2 = galleryImage;
                imageString2 = convertBitmapToString(finalImage2);
                photoText2.setText("Izbrana slika");
            }
        }

    }
    /**
     * Re-encodes as JPEG starting at quality 100 and lowering by 2 per pass until the output is
     * under size bytes, then decodes those bytes; e.g. 3.4 MB at 100 and 2.9 MB at 98 against
     * 3,000,000 stops after two passes and returns the quality-98 image at the same pixel size.
     */
    public Bitmap compressImage(Bitmap image,int size){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // The loop runs at least once and reset() empties the stream each pass so only the latest
        // attempt is measured.
        do{
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality-=2;
        }while(baos.toByteArray().length >= size);
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
    }
    /**
     * Encodes the bitmap as a quality-100 JPEG and returns it as Base64 with NO_WRAP, one line
     * without line breaks; every 3 bytes become 4 characters.
     */
    public String convertBitmapToString(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] byteArrayImage = out.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }
    /**
     * Looks up every view that onCreate's listeners use; it must run before those listeners are
     * attached and before SegmentLayout is read.
     */
    private void DeclareViews(){
        editTextFDateDS = (EditText)findViewById(R.id.editTextDateDS);
        editTextFDateMS = (EditText)findViewById(R.id.editTextDateMS);
        editTextFDateYS = (EditText)findViewById(R.id.editTextDateYS);
        editTextFDateDE = (EditText)findViewById(R.id.editTextDateDE);
        editTextFDateME = (EditText)findViewById(R.id.editTextDateME);
        editTextFDateYE = (EditText)findViewById(R.id.editTextDateYE);
        openDate = (ImageView)findViewById(R.id.open_close_kolendarSS);
        closeDate = (ImageView)findViewById(R.id.open_close_kolendarSE);
        imgButton = (Button)findViewById(R.id.photoPicker);
        imgButton2 = (Button)findViewById(R.id.photo2Picker);
        pickerS = (DatePicker)findViewById(R.id.datepickerStart);
        pickerE = (DatePicker)findViewById(R.id.datepickerEnd);
        TpickerS = (TimePicker)findViewById(R.id.timepicerStart);
        TpickerE = (TimePicker)findViewById(R.id.timepicerEnd);
        name = (EditText)findViewById(R.id.profileName);
        address = (EditText)findViewById(R.id.profileAddress);
        title = (EditText)findViewById(R.id.pobudaTitle);
        email = (EditText)findViewById(R.id.profileEmail);
        phone = (EditText)findViewById(R.id.profilePhone);
        confirm = (Button)findViewById(R.id.profileConfirm);
        photoText = (TextView)findViewById(R.id.onephotoText);
        photoText2 = (TextView)findViewById(R.id.onephoto2Text);
        ticket_img = (ImageView)findViewById(R.id.ticket_img);
        dogodekAdress = (EditText)findViewById(R.id.dogodekAdressV);
        selectedImageW = (ImageView)findViewById(R.id.selectedimgaeW);
        selectedImageW2 = (ImageView)findViewById(R.id.selectedimgaeW2);
        cancleImage1 = (ImageView)findViewById(R.id.cancleImgae1);
        cancleImage2 =(ImageView)findViewById(R.id.cancleImgae2);
        odstaniSlike = (Button)findViewById(R.id.odstraniImage);
        TpickerdStart=(ImageView)findViewById(R.id.TimePicderStart);
        TpickerdEnd=(ImageView)findViewById(R.id.TimePicderEnd);
        ThourStart=(EditText)findViewById(R.id.editTextDateHS);
        TminuteStart=(EditText)findViewById(R.id.editTextDateMiS);
        TsecondStart=(EditText)findViewById(R.id.editTextDateSiS);
        TsecondEnd=(EditText)findViewById(R.id.editTextDateSiE);
        ThourEnd=(EditText)findViewById(R.id.editTextDateHE);
        TminuteEnd=(EditText)findViewById(R.id.editTextDateMiE);

        potrdiPogoje = (CheckBox)findViewById(R.id.pogojiChecked);
        pogojiText = (TextView)findViewById(R.id.pogojiText);
        SegmentLayout = (LinearLayout)findViewById(R.id.SegmentLayout);

        segment_img = (ImageView) findViewById(R.id.segment_drop_img);

    }
    /**
     * Uses the same Android email pattern as the TextWatcher in onCreate, without trimming the
     * input.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
