/*
 * Shows one item from the host activity's list, chosen by an int argument, and lets the user mark
 * it read, close it on the server or hide it locally. onCreate reads the argument and keeps the
 * host as a SosedMenuActivity. onCreateView asks that activity for the item; when one is found it
 * starts the read confirmation, binds the views and runs the Populate steps in a fixed order, and
 * each step reads the sosed field and the views that DeclareViews bound. The inner AsyncTask
 * classes talk to the Const.api endpoints off the main thread and write results back into the
 * shared AppController data, SharedPreferences or dialogs.
 */
package si.branevia.infohub.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.SosedMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Profile;
import si.branevia.infohub.Models.Sosed;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SaveInfoHubDataTask;

/**
 * Every Populate method reads the sosed field and assumes DeclareViews has bound the views it
 * touches, so none of them may run while sosed is null or before DeclareViews.
 */
public class SosedDetailsFragment extends Fragment {

    /**
     * Key passed to context.GetSosed; it comes from the "param1" argument and stays 0 when the
     * fragment has no arguments.
     */
    private int mParam1;
    private TextView title,odgovor, categoryText, phoneText, emailText, received, urlText, longDetails, nameText;
    /**
     * DeclareViews binds odgovor and odgovorText to the same view id, so PopulateContactDate and
     * PopulateDetails both write the answer into one TextView.
     */
    private TextView contentText, slikeNaslov, LocationTitle, datumOdgovor,odgovorText,deleteMessage,deleteMessage2,locationText;
    private NetworkImageView thumbNail;
    private Sosed sosed;
    /**
     * Taken from the AppController singleton when the fragment object is constructed; PopulateView
     * fetches it again if it is still null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private SliderLayout mDemoSlider;
    private LinearLayout phoneBtn, emailBtn, locationBtn, nameBtn,povezavaLayout,imagesLayout;
    private FrameLayout PictureFrame,odstraniFrag;
    private Button goToButon;
    private EditText vsebinaKomentar;
    /**
     * Set in onCreate from getActivity(); the dialogs, the tasks and the Intent in updateSporocilo
     * all use this reference rather than calling getActivity() again.
     */
    private SosedMenuActivity context;
    private LinearLayout odgovorlayout;
    private LinearLayout linerLayT;
    private ViewFlipper ImageFlipperP;
    private TextView LocationText;
    private ScrollView scrollW;
    private LinearLayout LocationLayout;
    /**
     * Binds the detail views from the inflated layout into fields; it must run before
     * PopulateView. deleteMessage is bound only in onCreateView, and linerLayT, scrollW and
     * locationBtn are bound in both places to the same ids.
     */
    private void DeclareViews(View view) {
        ScrollView sv = view.findViewById(R.id.scrollView);

        contentText = view.findViewById(R.id.textView25);
        title = view.findViewById(R.id.not_item_title);
        categoryText = view.findViewById(R.id.not_item_details);
        received = view.findViewById(R.id.not_item_date_received);
        scrollW = view.findViewById(R.id.scroll);
        linerLayT = view.findViewById(R.id.messagesLayout);
        thumbNail = view.findViewById(R.id.not_item_logo);
        datumOdgovor = view.findViewById(R.id.datumOdgovor);
        imagesLayout = view.findViewById(R.id.imagesLayout);
        ImageFlipperP = view.findViewById(R.id.image_flipperP);
        LocationTitle = view.findViewById(R.id.textView67667);
        odgovor = view.findViewById(R.id.odgovorP);
        phoneText = view.findViewById(R.id.phoneText);
        emailText = view.findViewById(R.id.emailText);
        odgovorText = view.findViewById(R.id.odgovorP);
        nameText = view.findViewById(R.id.nameText);
        odgovorlayout = view.findViewById(R.id.odgovorLayout);
        phoneBtn = view.findViewById(R.id.phoneLayout);
        emailBtn = view.findViewById(R.id.emailLayout);
        nameBtn = view.findViewById(R.id.nameLayout);
        locationBtn = view.findViewById(R.id.locationBtn);
        LocationLayout = view.findViewById(R.id.LocationsLayout);
        LocationText = view.findViewById(R.id.LocationText);
        povezavaLayout = view.findViewById(R.id.povezavaLayout);
        urlText = view.findViewById(R.id.urlText);
        deleteMessage2 = view.findViewById(R.id.deleteMessage2);
        odstraniFrag = view.findViewById(R.id.odstranitevSporocila);
        locationText = view.findViewById(R.id.locationText);
        goToButon = view.findViewById(R.id.GoToMBtn);
        PictureFrame = view.findViewById(R.id.PictureFrameD);
    }

    //hide keyboard
    public static void hideSoftKeyboard(Activity activity) {
        // The window token comes from the currently focused view; when nothing has focus,
        // getCurrentFocus returns null and the method does nothing.
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public SosedDetailsFragment() {
        // Required empty public constructor
    }



    /**
     * The id is stored in the arguments Bundle rather than a field, so it survives when the
     * framework recreates the fragment through the empty constructor, and onCreate reads it back.
     */
    public static SosedDetailsFragment newInstance(int param1) {
        SosedDetailsFragment fragment = new SosedDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 keeps its default of 0, and GetSosed is then asked for that
        // key.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt("param1");

        }

        // The host must be a SosedMenuActivity, or this cast throws. The field is kept because the
        // dialogs, tasks and GetSosed all need the concrete activity.
        context = (SosedMenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sosed_details, container, false);
        linerLayT = view.findViewById(R.id.messagesLayout);
        locationBtn = view.findViewById(R.id.locationBtn);
        deleteMessage = view.findViewById(R.id.deleteMessage);
        scrollW = view.findViewById(R.id.scroll);

        // Views are filled only when the activity finds an item for mParam1. setSosedSeen touches
        // no views, so it can run before DeclareViews.
        sosed = context.GetSosed(mParam1);
        if(sosed != null){
            setSosedSeen();
            DeclareViews(view);
            PopulateView();
        }

        // The close controls stay visible only for the item's own client and while Status is not
        // "2". Example: ClientID "15", logged-in clientID "15", Status "1" shows them; Status "2"
        // or ClientID "16" hides them.
        if(sosed != null){
            if(!sosed.ClientID.equals(AppController.credentials.clientID) || sosed.Status.equals("2")){
                deleteMessage.setVisibility(View.GONE);
                odstraniFrag.setVisibility(View.GONE);
            }
            else{
                deleteMessage.setVisibility(View.VISIBLE);
                odstraniFrag.setVisibility(View.VISIBLE);
            }
        }

        // This listener is attached even when no item was found, because deleteMessage is bound in
        // onCreateView itself; confirming then reads sosed.ID from the null field.
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setTitle("Zaključek sporočila");
                alertDialogBuilder.setMessage("Ali želite, da sporočilo ni več aktualno?");
                // set positive button: Yes message
                alertDialogBuilder.setPositiveButton("DA",new DialogInterface.OnClickListener() {
                    // The server call runs asynchronously; whether it worked is shown later by
                    // updateSporocilo.onPostExecute, not here.
                    public void onClick(DialogInterface dialog,int id) {
                        // mark the message as closed on the server
                         new updateSporocilo(context, AppController.credentials,sosed.ID).execute();
                        dialog.cancel();
                    }
                });

                // set negative button: No message
                alertDialogBuilder.setNegativeButton("Ne",new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog; nothing is sent and no state
                    // changes.
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show alert
                alertDialog.show();
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Search is hidden on every resume, including when no item was found; the title is changed
        // only when sosed exists.
        context.SetSearchVisible(false);
        if(sosed != null){
            ((SosedMenuActivity) getActivity()).ChangeSettingsTitle("Sporočilo: " + sosed.Title);
        }
    }



    /**
     * Creates AppController.readSosedP if it is null but adds nothing to it. The server call
     * starts only for items not yet marked read. sosed.ID must parse as an int, because
     * Integer.parseInt throws here on the main thread otherwise.
     */
    private void setSosedSeen(){
        //INITIALIZE THE READ LIST IF PREVIOUSLY NULL
        if (AppController.readSosedP == null)
            AppController.readSosedP = new ArrayList<>();
        //IF THE MESSAGE IS NOT READ YET, CONFIRM IT AS READ ON THE SERVER
        if (!sosed.isRead)
            new SetSosedRead (context, AppController.credentials, Integer.parseInt(sosed.ID), sosed).execute();
    }

    private void PopulateView() {
        // The field initializer may have run before the loader existed, so it is fetched again
        // here before PopulateHeader uses it.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // Order matters only in that PopulateDetails and PopulateContactDate both write the shared
        // answer TextView, so the later call decides the text when both run.
        PopulateHeader();
        PopulateDates();
        PopulateQR();
        PopulateDetails();
        PopulateImages();
        PopulateContactDate();
        PopulateDataEntry();
        PopulateShare();
    }

    /**
     * Wires the second delete control, which only hides the item on the device; no server request
     * is made here.
     */
    private void PopulateShare() {
        deleteMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setTitle("Izbris Ozavescen prijavo");
                alertDialogBuilder.setMessage("Ali ste prepričani, da želite izbrisati to prijavo?");
                // set positive button: Yes message
                alertDialogBuilder.setPositiveButton("DA",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // hide the message, go back and save the data
                        sosed.Visible = false;
                        context.onBackPressed();

                        new SaveInfoHubDataTask(context).execute();
                    }
                });

                // set negative button: No message
                alertDialogBuilder.setNegativeButton("NE ",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert
                alertDialog.show();
            }
        });

    }

    private void PopulateContactDate() {
        // A null or empty URL hides the whole link row, and no click handler is attached.
        if (sosed.URL == null || sosed.URL.equals("")) {
            povezavaLayout.setVisibility(View.GONE);
        } else {
            urlText.setText(sosed.URL);
            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = sosed.URL;

                    if (!url.contains("http") && !url.contains("https")) {
                        url = "http://" + url;
                    }
                    Uri page = Uri.parse(url);

                    Intent intent = new Intent(Intent.ACTION_VIEW, page);
                    startActivity(intent);
                }
            });
        }

        // When there is no location text, the view keeps whatever text the layout gave it.
        if (sosed.Location != null && !sosed.Location.isEmpty())
            LocationText.setText(sosed.Location);

        // Coordinates count as usable only when both are non-null, non-empty and not the string
        // "0"; only then does tapping the location text open a map search.
        if (sosed.Latitude != null && sosed.Longitude != null && !sosed.Latitude.equals("") && !sosed.Longitude.equals("") && !sosed.Latitude.equals("0") && !sosed.Longitude.equals("0")) {
            LocationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String ROOT = "https://www.google.com/maps/search/?api=1&query=", COMB = ",";

                    // Decimal commas are turned into dots before the query is built. Example:
                    // Latitude "46,05" and Longitude "14,50" give query=46.05,14.50.
                    String url =  ROOT + String.valueOf(sosed.Latitude).replace(",",".") + COMB + String.valueOf(sosed.Longitude).replace(",",".");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    startActivity(intent);
                }
            });
        }
        // findViewById returns null when the layout has no such id, so the button is wired only
        // when it exists, with the same coordinate test and URL as the location text.
        if(locationBtn != null){
            if (sosed.Latitude != null && sosed.Longitude != null && !sosed.Latitude.equals("") && !sosed.Longitude.equals("") && !sosed.Latitude.equals("0") && !sosed.Longitude.equals("0")) {
                locationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String ROOT = "https://www.google.com/maps/search/?api=1&query=", COMB = ",";

                        String url =  ROOT + String.valueOf(sosed.Latitude).replace(",",".") + COMB + String.valueOf(sosed.Longitude).replace(",",".");

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        startActivity(intent);
                    }
                });
            }
        }



        // The answer row is shown only for non-empty AnswerText; otherwise the whole layout is
        // hidden.
        if (sosed.AnswerText != null && !sosed.AnswerText.isEmpty()) {
            odgovorlayout.setVisibility(View.VISIBLE);
            odgovorText.setText(sosed.AnswerText);
        } else {
            odgovorlayout.setVisibility(View.GONE);
        }
        if (sosed.Name != null && !sosed.Name.isEmpty()) {
            nameBtn.setVisibility(View.VISIBLE);
            nameText.setText(sosed.Name);
        } else {
            nameBtn.setVisibility(View.GONE);
        }


        // This test checks only for null and "0", so empty coordinate strings still select the
        // first title even though no map click handler was attached above.
        if(sosed.Latitude != null && sosed.Longitude != null && !sosed.Latitude.equals("0") && !sosed.Longitude.equals("0"))
            LocationTitle.setText("Google Lokacija");
        else
            LocationTitle.setText("Lokacija");

        // ACTION_DIAL opens the dialer with the number filled in; it doesn't place the call.
        if (sosed.Phone != null && !sosed.Phone.isEmpty()) {
            phoneBtn.setVisibility(View.VISIBLE);
            phoneText.setText(sosed.Phone);
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + sosed.Phone));
                    startActivity(intent);
                }
            });
        } else {
            phoneBtn.setVisibility(View.GONE);
        }

        // The send intent carries the address as a one-element EXTRA_EMAIL array with an empty
        // subject and body, and the chooser lets the user pick the app.
        if (sosed.Email != null && !sosed.Email.isEmpty()) {
            emailBtn.setVisibility(View.VISIBLE);
            emailText.setText(sosed.Email);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { sosed.Email});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    email.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(email, ""));
                }
            });
        } else {
            emailBtn.setVisibility(View.GONE);
        }
    }

    private void PopulateDataEntry() {

    }

    private void PopulateQR() {

    }

    /**
     * Builds the header from the item's ID, content, category name and logo URL.
     */
    private void PopulateHeader() {
        String categoryName = "";

        // With a CategoryID, the name comes from the kategorijeSosedSosedu list; the loop doesn't
        // stop at a match, so the last matching entry wins, and no match leaves "". Without a
        // CategoryID, CategoryString is used when it isn't null.
        if (sosed.CategoryID != null && !sosed.CategoryID.isEmpty()) {
            for(Kategorija kt : AppController.infoHubData.kategorijeSosedSosedu){
                if(kt.ID.equals(sosed.CategoryID)){
                    categoryName = kt.Name;
                }
            }
        } else {
            if(sosed.CategoryString != null)
                categoryName = sosed.CategoryString;
        }

        title.setText("ID.ŠT: " + sosed.ID);
        contentText.setText(sosed.Content);

        categoryText.setText(categoryName);
        // NetworkImageView loads the logo through the shared Volley ImageLoader, so the download
        // runs outside this method.
        thumbNail.setImageUrl(sosed.SegmentLogoPath, imageLoader);
    }

    private void RefreshLikeImg() {

    }

    private String getTypeString() {
        return "";
    }

    private void PopulateDates() {
        // A null or empty date clears the field rather than leaving the layout's text.
        if (sosed.CreatedDate != null && !sosed.CreatedDate.isEmpty())
            received.setText(sosed.CreatedDate);
        else
            received.setText("");
    }

    /**
     * Both views are made visible on every call. When there is no answer, the answer text is
     * hidden and the date field shows "Ni odgovora" instead.
     */
    private void PopulateDetails() {
        contentText.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);

        if (sosed.AnswerText != null && !sosed.AnswerText.isEmpty()) {
            odgovor.setText(sosed.AnswerText);
            datumOdgovor.setText(sosed.AnswerSentDate);
        } else {
            odgovor.setVisibility(View.GONE);
            datumOdgovor.setText("Ni odgovora");
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
    }


    /**
     * Treats text as HTML when it contains a closing or self-closing tag marker. Example:
     * "<b>x</b>" gives true, "<br>" gives false; a null text throws.
     */
    private boolean TextIsHTML(String text) {
        boolean value = false;

        if (text.contains("</") || text.contains("/>"))
            value = true;

        return value;
    }

    /**
     * px is one density-independent pixel in real pixels, used to scale the label padding below.
     */
    private void PopulateImages() {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        // The image area is filled only when at least one Base64 image string is non-empty;
        // otherwise the picture frame and flipper are hidden.
        if ((sosed.ImageBytes != null && !sosed.ImageBytes.isEmpty()) || (sosed.ImageBytes2 != null && !sosed.ImageBytes2.isEmpty())) {
            HashMap<String, Bitmap> imageList = new HashMap<>();

            // Each image is keyed by its slot, "1" or "2", and that key becomes the caption under
            // it. A string that doesn't decode to an image still adds an entry, whose bitmap is
            // null.
            if (sosed.ImageBytes != null && !sosed.ImageBytes.isEmpty()) {
                Bitmap bm1 = convertStringToBitmap(sosed.ImageBytes);
                imageList.put("1", bm1);
            }

            if (sosed.ImageBytes2 != null && !sosed.ImageBytes2.isEmpty()) {
                Bitmap bm2 = convertStringToBitmap(sosed.ImageBytes2);
                imageList.put("2", bm2);
            }

            // HashMap doesn't guarantee iteration order, so the order of the pages in the flipper
            // isn't tied to the key values.
            for (String index : imageList.keySet()) {
                TextView textV = new TextView(context);
                textV.setText(index);
                textV.setTextColor(Color.parseColor("#000000"));
                textV.setTextSize(25);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // With height 0 and weights 0.85 and 0.15, each page splits its height so the
                // image gets 85 percent and the caption strip 15 percent.
                LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, .85f);
                LinearLayout.LayoutParams paramsL2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, .15f);
                textV.setLayoutParams(params);
                // Padding is scaled by px. Example: on a screen with density 2.0, px is 2, so the
                // padding is 16, 12, 8 and 8 pixels.
                textV.setPadding(8 * px, 6 * px, 4 * px, 4 * px);
                textV.setBackgroundColor(Color.parseColor("#e3e3e3"));

                ImageView iv = new ImageView(context);
                LinearLayout layout = new LinearLayout(context);
                LinearLayout layoutImg = new LinearLayout(context);
                LinearLayout layoutTitle = new LinearLayout(context);
                layoutImg.setLayoutParams(paramsL);
                layoutTitle.setLayoutParams(paramsL2);


                layout.setOrientation(LinearLayout.VERTICAL);
                iv.setImageBitmap(imageList.get(index));
                iv.setPadding(10, 10, 10, 10);

                layoutImg.addView(iv);
                layoutTitle.addView(textV);

                layout.addView(layoutImg);
                layout.addView(layoutTitle);
                // Each page is a vertical layout holding the image container above the caption
                // container, added as one child of the flipper.
                ImageFlipperP.addView(layout);
            }
            // Automatic flipping, every 3000 ms, starts only when both images are present; a
            // single image stays as a static page.
            if(sosed.ImageBytes != null && !sosed.ImageBytes.isEmpty() && sosed.ImageBytes2 != null && !sosed.ImageBytes2.isEmpty()){
                ImageFlipperP.setFlipInterval(3000);
                ImageFlipperP.startFlipping();
            }

        } else {
            PictureFrame.setVisibility(View.GONE);
            ImageFlipperP.setVisibility(View.GONE);


        }
    }

    /**
     * Base64.DEFAULT decoding throws IllegalArgumentException on malformed input, and
     * BitmapFactory returns null when the bytes aren't a supported image.
     */
    public Bitmap convertStringToBitmap(String encodedImage){
        byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

        return bitmap;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Sends a POST to params[0] with the body "PostData=" plus params[1], and returns the response
     * text. Any exception is printed and gives back whatever was read so far, so the result can be
     * an empty or partial string.
     */
    private class SendDeviceDetails extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            HttpURLConnection httpURLConnection = null;
            try {

                httpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                httpURLConnection.setRequestMethod("POST");

                httpURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                // DataOutputStream.writeBytes writes only the low byte of each char, so characters
                // beyond Latin-1 don't reach the server as they were.
                wr.writeBytes("PostData=" + params[1]);
                wr.flush();
                wr.close();

                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);

                // The response is read one char at a time until read() returns -1 at the end of
                // the stream, and each char is appended to the string.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    data += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    // The connection is released in finally so it is closed whether the request
                    // succeeded or threw.
                    httpURLConnection.disconnect();
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Confirms to the server that the item was read and, on success, saves the updated list on the
     * device.
     */
    class SetSosedRead extends AsyncTask<String, String, String> {
        private Credentials credentials;
        private Context ctx;
        private int ID;
        private Sosed sosedItem;

        public SetSosedRead(Context ctx, Credentials credentials, int ID, Sosed sosedItem) {
            this.credentials = credentials;
            this.ctx = ctx;
            this.ID = ID;
            this.sosedItem = sosedItem;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The path is built as ConfirmReadByType/clientID/ID/hash/4, all taken from the
                // constructor's credentials and ID.
                String link = Const.api + "ConfirmReadByType/" + credentials.clientID + "/" + ID + "/" + credentials.hash + "/4";
                HttpGet httpget = new HttpGet(link);

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                String responseCode = Integer.toString(response.getStatusLine().getStatusCode());

                // Only an HTTP 200 marks the item read and saves; any other status or an exception
                // leaves the flag unchanged, and the task returns null either way.
                if(responseCode.equals("200")){
                    // The flag is set on the fragment's sosed, not on the sosedItem field. The whole
                    // AppController.infoHubData.Sosed list is then written as JSON under "Sosed"
                    // in "SharedPref".
                    sosed.isRead = true;
                    SharedPreferences prefs = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The list is stored as a single JSON string, so each save replaces the
                    // previous "Sosed" value as a whole.
                    editor.putString("Sosed", new Gson().toJson(AppController.infoHubData.Sosed));
                    editor.apply();
                }

                return null;
            } catch (Exception ex) {

            }
            return null;
        }
    }

    /**
     * Renders finaldata as a black-on-white QR bitmap sized from the screen width.
     */
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap> {
        private String finaldata;

        public ShowQRCodeTask(String data) {
            finaldata = data;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            QRCodeWriter writer = new QRCodeWriter();
            try {
                Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);

                Display display = (context).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // The code is requested as a square two thirds of the screen width. Example: width
                // 1080 gives mar 360 and a 720 by 720 matrix.
                int mar = width / 3;
                int height = size.x - mar; //width
                BitMatrix bitMatrix = writer.encode(finaldata, BarcodeFormat.QR_CODE, height, height, hints);

                // The bitmap takes the matrix's own dimensions, so its size always matches the
                // cells being copied.
                width = bitMatrix.getWidth();
                height = bitMatrix.getHeight();
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);

                // Each matrix cell becomes one pixel, black when set and white otherwise; RGB_565
                // has no alpha channel, which a two-colour image doesn't need.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK
                                : Color.WHITE);
                    }
                }
            } catch (WriterException e) {
                // On a WriterException the bitmap stays null, so null is returned.
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }
    }

    /**
     * Posts a request that closes the item on the server and reports the outcome in a dialog.
     */
    public class updateSporocilo extends AsyncTask<String, String, String> {
        private Context ctx;
        private Credentials credentials;
        private Profile profile;
        private String sendTO;

        /**
         * Only ctx is used later; the request body reads sosed and AppController.credentials
         * directly rather than the credentials and sendTO passed here.
         */
        public updateSporocilo(Context ctx, Credentials credentials, String sendTO) {
            this.ctx = ctx;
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
                String result = "";
                String url = Const.api + "UpdateSosedSoseduPost/";
                HttpPost postRequest = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // Form fields are sent URL-encoded as UTF-8: client ID, sosed's SegmentID, hash,
                // and sosed's ID.
                nameValuePairs.add(new BasicNameValuePair("cID", AppController.credentials.clientID));
                nameValuePairs.add(new BasicNameValuePair("sID", sosed.SegmentID));
                nameValuePairs.add(new BasicNameValuePair("Hash", AppController.credentials.hash));
                nameValuePairs.add(new BasicNameValuePair("ID", sosed.ID));

                // The pairs are sent as an application/x-www-form-urlencoded body, encoded as
                // UTF-8.
                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpClient httpClient = new DefaultHttpClient();

                HttpResponse response = httpClient.execute(postRequest);

                int sret = response.getStatusLine().getStatusCode();

                // Only HTTP 200 returns the body; any other status, or a caught IOException, ends
                // in "".
                if (sret == HttpStatus.SC_OK) {
                    result = EntityUtils.toString(response.getEntity());
                    return result;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            // An empty body, a missing one, or the literal text "null" is all treated as failure
            // and shows an error dialog with nothing else done.
            if(result == null || result.isEmpty() || result.equals("null")){
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this.ctx);
                dialogBuilder.setMessage("Error");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                return;
            } else {
                // Any other body counts as success; the item is closed only on the server here,
                // and the local data is left unchanged.
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this.ctx);
                dialogBuilder.setMessage("Sporočilo zaključeno.");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Pressing OK starts MainActivity with the extra result set to
                                // "Restart", built from the fragment's context field and started
                                // through the fragment.
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("result","Restart");
                                startActivity(intent);
                            }
                        });
                android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                return;
            }



        }

    }

}
