/*
 * A fragment that shows one Pobuda record held by the hosting PobudeMenuActivity and lets the user
 * act on it. In onCreate it reads the arguments and keeps the host activity in context. In
 * onCreateView it fetches the record by mParam1 and, if one is found, marks it read on the server,
 * binds every view and fills them through PopulateView. The Populate methods share the pobuda
 * field and the view fields bound in DeclareViews, so DeclareViews must run before any of them.
 * Nested AsyncTasks do network and QR work off the main thread, and SetPobudaRead writes results
 * back into shared app state and SharedPreferences.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.Activities.PobudeMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SaveInfoHubDataTask;

public class PobudaDetailsFragment extends Fragment {

    /**
     * Value of the "param1" argument, handed to GetPobuda to pick the record shown.
     */
    private int mParam1;
    /**
     * Value of the "from" argument. Bundle.getInt returns 0 when the key is absent, and
     * newInstance never sets it, so name, phone and email are shown only when a caller adds "from"
     * = 2 itself.
     */
    private int mParam2;
    private PobudeMenuActivity context;
    private Pobuda pobuda;
    private NetworkImageView thumbNail;
    private TextView title, categoryText, received, contentText, nameText, LocationText, locationText, odgovor, emailText, phoneText,
            deleteMessage, LocationTitle, odgovorText, datumOdgovor, slikeNaslov, longDetails;
    private ScrollView scrollW;
    private Button goToButon;
    /**
     * Taken from the app singleton when the fragment is constructed. PopulateView fetches it again
     * if it is null at that point.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private LinearLayout linerLayT, imagesLayout, phoneBtn, locationBtn, emailBtn, nameBtn, LocationLayout, odgovorlayout;
    private SliderLayout mDemoSlider;
    private EditText vsebinaKomentar;
    private FrameLayout PictureFrame;
    private ViewFlipper ImageFlipperP;

    /**
     * Binds every view field from the inflated layout. odgovor and odgovorText both resolve to
     * R.id.odgovorP, so PopulateDetails and PopulateContactDate write to the same TextView. This
     * runs only when a record was found, so these fields stay null otherwise.
     */
    private void DeclareViews(View v) {
        ScrollView sw = (ScrollView)v.findViewById(R.id.scrollView);
        contentText = (TextView)v.findViewById(R.id.textView25);
        title = (TextView)v.findViewById(R.id.not_item_title);
        categoryText = (TextView)v.findViewById(R.id.not_item_details);
        received = (TextView)v.findViewById(R.id.not_item_date_received);
        scrollW = (ScrollView)v.findViewById(R.id.scroll);
        linerLayT = (LinearLayout)v.findViewById(R.id.messagesLayout);
        thumbNail = (NetworkImageView)v.findViewById(R.id.not_item_logo);
        datumOdgovor = (TextView)v.findViewById(R.id.datumOdgovor);
        imagesLayout = (LinearLayout)v.findViewById(R.id.imagesLayout);
        ImageFlipperP = (ViewFlipper)v.findViewById(R.id.image_flipperP);
        LocationTitle = (TextView)v.findViewById(R.id.textView67667);
        odgovor = (TextView)v.findViewById(R.id.odgovorP);
        phoneText = v.findViewById(R.id.phoneText);
        emailText = v.findViewById(R.id.emailText);
        odgovorText = v.findViewById(R.id.odgovorP);
        nameText = v.findViewById(R.id.nameText);
        odgovorlayout = v.findViewById(R.id.odgovorLayout);
        phoneBtn = v.findViewById(R.id.phoneLayout);
        emailBtn = v.findViewById(R.id.emailLayout);
        nameBtn = v.findViewById(R.id.nameLayout);
        locationBtn = v.findViewById(R.id.locationBtn);
        LocationLayout = v.findViewById(R.id.LocationsLayout);
        LocationText = v.findViewById(R.id.LocationText);
        deleteMessage = v.findViewById(R.id.deleteMessage);
        locationText = v.findViewById(R.id.locationText);
        goToButon = v.findViewById(R.id.GoToMBtn);
        PictureFrame = v.findViewById(R.id.PictureFrameD);
    }

    /**
     * Hides the soft keyboard for whichever view in the activity has focus. If nothing is focused
     * there is no window token to use, and the call does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View f = activity.getCurrentFocus();
        if (f != null)
            inputMethodManager.hideSoftInputFromWindow(
                    f.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public PobudaDetailsFragment() {

    }

    /**
     * Only "param1" is put in the arguments. Without "from", mParam2 reads as 0 and the contact
     * rows stay hidden.
     */
    public static PobudaDetailsFragment newInstance(int param1) {
        PobudaDetailsFragment fragment = new PobudaDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt("param1");
            // getInt gives 0 when "from" was not supplied.
            mParam2 = getArguments().getInt("from");
        }
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        // Later code calls GetPobuda, SetSearchVisible and ChangeSettingsTitle on it.
        context = (PobudeMenuActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pobuda_details, container, false);
        // These two views are bound before the null check, so they exist even when no record is
        // shown. DeclareViews binds them again.
        linerLayT = (LinearLayout)v.findViewById(R.id.messagesLayout);
        scrollW = (ScrollView)v.findViewById(R.id.scroll);

        // The result may be null. In that case the inflated layout is returned unfilled and none
        // of the Populate methods run.
        pobuda = context.GetPobuda(mParam1);

        if (pobuda != null) {
            // The read request starts before the views are filled. Its network work runs on a
            // background thread, so filling the views does not wait for it.
            setPobudaSeen();
            DeclareViews(v);
            PopulateView();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an item found in onCreateView the title is left as it is. A null Title is
        // shown as "Pobuda: null".
        context.SetSearchVisible(false);
        if (pobuda != null)
            ((PobudeMenuActivity) getActivity()).ChangeSettingsTitle("Pobuda: " + pobuda.Title);
    }

    /**
     * Makes sure the shared readPobudaP list exists, then starts a SetPobudaRead task only for
     * records not yet marked read. Integer.parseInt throws NumberFormatException if pobuda.ID is
     * not a plain integer, and that would happen here on the main thread.
     */
    private void setPobudaSeen() {
        if (AppController.readPobudaP == null) {
            AppController.readPobudaP = new ArrayList<>();
        }
        if (pobuda.isRead != true) {
            SetPobudaRead task = new SetPobudaRead(this.context, AppController.credentials, Integer.parseInt(pobuda.ID), pobuda);
            task.execute(new String[]{});
        }
    }

    /**
     * Fills the screen in a fixed order. PopulateContactDate runs after PopulateDetails, so its
     * setting of the answer layout's visibility is the one that counts.
     */
    private void PopulateView() {
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        PopulateHeader();
        PopulateDates();
        PopulateQR();
        PopulateDetails();
        PopulateImages();
        PopulateDataEntry();
        PopulateShare();
        PopulateContactDate();
    }

    /**
     * Despite its name, this wires the delete action: a confirmation dialog that the user cannot
     * cancel with back or an outside tap, so either DA or NE must be chosen.
     */
    private void PopulateShare()
    {
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( context );
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle("Izbris pobude");
                alertDialogBuilder.setMessage("Ali ste prepričani, da želite izbrisati to pobudo?");

                alertDialogBuilder.setPositiveButton("DA",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                                // The record is only hidden by setting Visible to false. It stays
                                // in the data that SaveInfoHubDataTask saves.
                                pobuda.Visible = false;
                                // Leaves this screen first. The dialog callback keeps its
                                // reference to the activity, so starting the save task afterwards
                                // still has a Context.
                                context.onBackPressed();
                                SaveInfoHubDataTask saveDta = new SaveInfoHubDataTask(context);
                                saveDta.execute(new String[]{});
                            }
                        })
                       .setNegativeButton("NE ",new DialogInterface.OnClickListener() {
                    // NE only closes the dialog, which AlertDialog buttons do by default.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


            }
        });
    }

    /**
     * Fills location, answer and contact rows. Rows without data are set to GONE so they take no
     * space. The name, phone and email rows also need mParam2 == 2.
     */
    private void PopulateContactDate()
    {
        if(pobuda.Location != "" && pobuda.Location != null)
        {
            LocationText.setText(pobuda.Location);
        }

        // The map link is attached only when both coordinates are non-null, non-empty and not
        // exactly "0".
        if(pobuda.Latitude != null && pobuda.Longitude != null && !pobuda.Latitude.equals("") && !pobuda.Longitude.equals("")&& !pobuda.Latitude.equals("0") && !pobuda.Longitude.equals("0"))
        {
            LocationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commas are turned into dots so decimal-comma values form a valid query. For
                    // example "46,05" and "14,5" give query=46.05,14.5.
                    String url = "https://www.google.com/maps/search/?api=1&query="+String.valueOf(pobuda.Latitude).replace(",",".")+","+String.valueOf(pobuda.Longitude).replace(",",".");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            });
        }
        // Same link as above on the separate location button, guarded by a null check because the
        // layout may not contain that view.
        if(locationBtn != null && pobuda.Latitude != null && pobuda.Longitude != null && !pobuda.Latitude.equals("") && !pobuda.Longitude.equals("") && !pobuda.Latitude.equals("0") && !pobuda.Longitude.equals("0"))
        {
            locationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.google.com/maps/search/?api=1&query="+String.valueOf(pobuda.Latitude).replace(",",".")+","+String.valueOf(pobuda.Longitude).replace(",",".");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        if(pobuda.AnswerText!= null && !pobuda.AnswerText.isEmpty())
        {
            odgovorlayout.setVisibility(View.VISIBLE);
            odgovorText.setText(pobuda.AnswerText);
        }
        else{
            odgovorlayout.setVisibility(View.GONE);
        }

        if(pobuda.Name != null && !pobuda.Name.equals("") && mParam2 == 2)
        {
            nameBtn.setVisibility(View.VISIBLE);
            nameText.setText(pobuda.Name);

        }
        else{
            nameBtn.setVisibility(View.GONE);
        }

        if(pobuda.Phone != null && !pobuda.Phone.equals("") && mParam2 == 2 )
        {
            phoneBtn.setVisibility(View.VISIBLE);
            phoneText.setText(pobuda.Phone);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+pobuda.Phone));
                    startActivity(intent);
                }
            });
        }
        else{
            phoneBtn.setVisibility(View.GONE);
        }
        // Unlike the link checks above, this title test does not reject empty strings. A record
        // with "" coordinates still gets the "Google Lokacija" title, just without a link.
        if(pobuda.Latitude!= null && pobuda.Longitude!= null && !pobuda.Latitude.equals("0") && !pobuda.Longitude.equals("0"))
        {
            LocationTitle.setText("Google Lokacija");
        }else{
            LocationTitle.setText("Lokacija");
        }
        if(pobuda.Email != null && !pobuda.Email.equals("")&& mParam2 == 2)
        {
            emailBtn.setVisibility(View.VISIBLE);
            emailText.setText(pobuda.Email);

            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SEND with the address in EXTRA_EMAIL and empty subject and body.
                    // createChooser lets the user pick the sending app.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] { pobuda.Email });
                    email.putExtra(Intent.EXTRA_SUBJECT, "");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(email, ""));
                }
            });
        }else{
            emailBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Works out the category label. If PobudaCategory is null or empty, CategoryString is used (or
     * "" if that is null as well). Otherwise kategorijePobud is searched by ID, and the last match
     * wins. For example, PobudaCategory "3" with categories {1:"Ceste", 3:"Okolje"} gives
     * "Okolje", and an ID with no match leaves the label empty.
     */
    private void PopulateHeader() {
        String categString = "";
        if (pobuda.PobudaCategory == null || pobuda.PobudaCategory.equals("")) {
            if (pobuda.CategoryString != null)
                categString = pobuda.CategoryString;
        } else {
            for (Kategorija kat : AppController.infoHubData.kategorijePobud) {
                if (kat.ID.equals(pobuda.PobudaCategory)) {
                    categString = kat.Name;
                }
            }
        }

        title.setText("ID.ŠT: " + pobuda.ID);
        contentText.setText(pobuda.Content);
        categoryText.setText(categString);

        // NetworkImageView loads the logo from this URL through the shared Volley ImageLoader,
        // which also handles caching.
        thumbNail.setImageUrl(pobuda.SegmentLogoPath, imageLoader);
    }

    /**
     * Shows the created date as stored, or clears the text when it is null or empty.
     */
    private void PopulateDates() {
        if (pobuda.CreatedDate != null && !pobuda.CreatedDate.isEmpty())
            received.setText(pobuda.CreatedDate);
        else
            received.setText("");

    }

    /**
     * Shows the answer and its sent date when there is answer text. Otherwise the answer view is
     * hidden and the date field says "Ni odgovora".
     */
    private void PopulateDetails() {

        contentText.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);

        if (pobuda.AnswerText != null && !pobuda.AnswerText.isEmpty()) {
            odgovor.setText(pobuda.AnswerText);
            datumOdgovor.setText(pobuda.AnswerSentDate);
        } else {
            odgovor.setVisibility(View.GONE);
            datumOdgovor.setText("Ni odgovora");
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

    }

    /**
     * Treats text as HTML if it contains a closing tag or a self-closing tag. For example
     * "<b>x</b>" gives true and "a/b" gives false. A null argument throws NullPointerException.
     */
    private boolean TextIsHTML(String text){
        return (text.contains("</") || text.contains("/>"));
    }

    private void PopulateQR() {

    }


    /**
     * Builds one flipper page for each attached image, up to two, from the Base64 fields. When
     * neither field has data, the picture frame and the flipper are hidden.
     */
    private void PopulateImages() {
        int dimension = 1;
        // Converts 1 dp to pixels as the unit for padding. On a screen with density 2.0 it gives
        // 2, so the label padding becomes 16, 12, 8, 8 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources().getDisplayMetrics());
        if((pobuda.ImageBytes!= null && !pobuda.ImageBytes.isEmpty()) || (pobuda.ImageBytes2 != null && !pobuda.ImageBytes2.isEmpty()))
        {
            // Keyed "1" and "2", and the key is also shown as the page label. HashMap does not
            // guarantee iteration order, so the pages may not appear in key order.
            HashMap<String, Bitmap> imgT = new HashMap<>();
            if (pobuda.ImageBytes != null && !pobuda.ImageBytes.isEmpty()) {
                imgT.put("1",convertStringToBitmap(pobuda.ImageBytes));
            }
            if (pobuda.ImageBytes2 != null && !pobuda.ImageBytes2.isEmpty()) {
                imgT.put("2",convertStringToBitmap(pobuda.ImageBytes2));
            }

            Set<String> keys = imgT.keySet();

            for (String key : keys)
            {
                TextView textT = new TextView(context);
                textT.setText(key);
                textT.setTextColor(Color.parseColor("#000000"));
                textT.setTextSize( 25);

                LinearLayout.LayoutParams parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Height 0 with weights .85 and .15 splits the vertical page 85/15 between the
                // image area and the label strip.
                LinearLayout.LayoutParams textContainerParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, (float) .85);
                LinearLayout.LayoutParams textContainerParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float).15);

                textT.setLayoutParams(parentLayoutParams);
                textT.setPadding(padding*8,padding*6,padding*4,padding*4);
                textT.setBackgroundColor(Color.parseColor("#e3e3e3"));

                ImageView imgT2 = new ImageView(context);

                LinearLayout layoutI = new LinearLayout(context);
                LinearLayout layoutT = new LinearLayout(context);
                LinearLayout layoutParent = new LinearLayout(context);

                layoutI.setLayoutParams(textContainerParams2);
                layoutT.setLayoutParams(textContainerParams3);
                layoutParent.setOrientation(LinearLayout.VERTICAL);
                Bitmap bmp = imgT.get(key);
                // A null bitmap from a failed decode leaves the ImageView blank, but the page is
                // still added.
                imgT2.setImageBitmap(bmp);
                imgT2.setPadding(10,10,10,10);

                layoutI.addView(imgT2);
                layoutT.addView(textT);
                layoutParent.addView(layoutI);
                layoutParent.addView(layoutT);
                ImageFlipperP.addView(layoutParent);
            }

            if (pobuda.ImageBytes != "" && pobuda.ImageBytes2 != "")
            {
                // Advances to the next page every 3000 ms once flipping starts.
                ImageFlipperP.setFlipInterval(3000);
                ImageFlipperP.startFlipping();
            }
        }
        else{
            PictureFrame.setVisibility(View.GONE);
            ImageFlipperP.setVisibility(View.GONE);
        }

    }

    /**
     * Decodes a Base64 string into a Bitmap. Base64.decode throws IllegalArgumentException on
     * malformed input, and BitmapFactory.decodeByteArray returns null when the bytes are not an
     * image format it can read.
     */
    public Bitmap convertStringToBitmap(String txt){
        byte[] decodedString = Base64.decode(txt, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }


    private void RefreshLikeImg() {

    }

    private String getTypeString() {

        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private void PopulateDataEntry() {

    }

    /**
     * Tells the server that a record was read and, on HTTP 200, saves the updated record list
     * locally. The String result is "" on success and null otherwise, but no onPostExecute reads
     * it.
     */
    class SetPobudaRead extends AsyncTask<String, String, String> {
        private Credentials credentials;
        private Context ctx;
        private int ID;
        private Pobuda pobudaItem;

        public SetPobudaRead(Context ct, Credentials cr, int ID, Pobuda pobudaItem) {
            this.credentials = cr;
            this.ctx = ct;
            this.ID = ID;
            this.pobudaItem = pobudaItem;
        }

        @Override
        protected String doInBackground(String... string) {
            try {
                // The request path is clientID, record ID, credential hash and a constant "1",
                // joined by slashes. Everything is sent as a GET request in the URL.
                String apiCall = Const.api + "ConfirmReadByType/" + credentials.clientID + "/" + ID + "/" + credentials.hash + "/" + "1";

                int statusCode;
                HttpGet post = new HttpGet(apiCall);
                HttpClient client = new DefaultHttpClient();

                HttpResponse response = client.execute(post);
                statusCode = response.getStatusLine().getStatusCode();
                if(statusCode == 200)
                {
                    // This writes the fragment's pobuda field, not the pobudaItem passed in. When
                    // the task is started from setPobudaSeen, both refer to the same object.
                    pobuda.isRead = true;


                    // Serializes the whole AppController.infoHubData.Pobude list to JSON under the
                    // key "Pobude" in the "SharedPref" file. apply() writes to disk
                    // asynchronously, so the call does not block.
                    SharedPreferences mPrefs = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = mPrefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(AppController.infoHubData.Pobude);
                    prefsEditor.putString("Pobude", json);
                    prefsEditor.apply();

                    return "";
                }
                else
                {
                    return  null;
                }
            }
            catch(Exception ex)
            {

            }
            // Reached only after an exception, which is swallowed, so network failures leave the
            // record unread without any notice.
            return null;
        }
    }

    /**
     * Renders the given text as a square QR code bitmap on a background thread. It returns null if
     * ZXing cannot encode the data, and onPostExecute does nothing with the result.
     */
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap> {
        private String finaldata;

        public ShowQRCodeTask(String data) {
            finaldata = data;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String data = finaldata;
            QRCodeWriter writer = new QRCodeWriter();
            try {
                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the quiet zone
                // around the code small.
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hintMap.put(EncodeHintType.MARGIN, 1);

                Display display = context.getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                // Two thirds of the screen width, used for both sides. For example, width 1080
                // gives 1080 - 360 = 720 px.
                int smallerDimension = width - width/3;

                BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension, hintMap);
                int bmWidth = bitMatrix.getWidth();
                int bmHeight = bitMatrix.getHeight();
                // RGB_565 has no alpha and uses 2 bytes per pixel, which is enough for black and
                // white modules.
                Bitmap bmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565);
                for (int i = 0; i < bmWidth; i++) {
                    for (int j = 0; j < bmHeight; j++) {

                        // i walks columns and j walks rows, matching BitMatrix.get(x, y). Set bits
                        // become black and the rest white.
                        bmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }

                return bmap;
            } catch (WriterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
        }
    }

    /**
     * POSTs "PostData=" plus params[1] to the URL in params[0] and returns the response body as a
     * string. Any exception, including too few params, is printed and whatever was read so far is
     * returned, which is "" if nothing arrived.
     */
    private class SendDeviceDetails extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = "";
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                // The body is written raw, with no URL-encoding and no Content-Type header set
                // here.
                wr.writeBytes("PostData=" + params[1]);
                wr.flush();
                wr.close();

                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                // Reads one char at a time until -1 marks the end of the stream, appending each to
                // data.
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
                    // Disconnecting in finally releases the connection on both success and
                    // failure.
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
}
