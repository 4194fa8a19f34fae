/*
 * Shows the details of one Dogodek record picked by position from the hosting DogodekMenuActivity.
 * newInstance stores the position in the arguments, onCreate reads it back and keeps the host, and
 * onCreateView asks the host for the record and fills the inflated layout. Filling needs the views
 * from DeclareViews first, then runs the Populate steps for the header, dates, answer, image
 * flipper, contact rows and the delete dialog. An unread record is confirmed to the server by the
 * SetDogodekRead background task, which then writes the shared event list to shared preferences.
 * Deleting sets the record's Visible flag to false, leaves the screen and starts
 * SaveInfoHubDataTask.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.Activities.DogodekMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SaveInfoHubDataTask;

public class DogodekDetailsFragment extends Fragment {
    /**
     * Position passed through newInstance; stays 0 when the fragment has no arguments.
     */
    private int mParam1;

    /**
     * Host activity, cast in onCreate; the fragment only works inside a DogodekMenuActivity, or
     * the cast throws ClassCastException.
     */
    private DogodekMenuActivity context;
    private ViewFlipper ImageFlipperP;
    /**
     * Record shown by this fragment; null when the host returns none for the position, and then no
     * view is filled.
     */
    private Dogodek dogodek;
    private TextView title, categoryText, received, datumOdgovor, LocationTitle, LocationText, odgovor, slikeNaslov, SegmentName,
            SegmentAddress1, SegmentAddress2, contentText, phoneText, emailText, nameText, locationText, deleteMessage, longDetails;
    private Button goToButon;
    private NetworkImageView thumbNail;
    private LinearLayout linerLayT;
    private ScrollView scrollW;
    private FrameLayout PictureFrame;
    private LinearLayout   locationBtn, LocationLayout, phoneBtn, emailBtn, nameBtn, imagesLayout;
    /**
     * Taken from the AppController singleton when the fragment is built; PopulateView fetches it
     * again if it is null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private EditText vsebinaKomentar;
    private SliderLayout mDemoSlider;

    /**
     * Binds every view field used by the Populate methods, so it must run before PopulateView or
     * they throw NullPointerException.
     */
    private void DeclareViews(View v){


        ScrollView s = v.findViewById(R.id.scrollView);
        contentText = v.findViewById(R.id.textView25);
        title = (TextView) v.findViewById(R.id.not_item_title);
        categoryText = (TextView) v.findViewById(R.id.not_item_details);

        received = (TextView) v.findViewById(R.id.not_item_date_received);

        scrollW = (ScrollView) v.findViewById(R.id.scroll);
        linerLayT = (LinearLayout) v.findViewById(R.id.messagesLayout);
        thumbNail = (NetworkImageView) v.findViewById(R.id.not_item_logo);
        imagesLayout = v.findViewById(R.id.imagesLayout);
        ImageFlipperP = v.findViewById(R.id.image_flipperP);
        odgovor = v.findViewById(R.id.odgovorP);
        datumOdgovor = v.findViewById(R.id.datumOdgovor);
        PictureFrame = v.findViewById(R.id.PictureFrameD);
        locationBtn =v.findViewById(R.id.locationBtn);
        LocationLayout = v.findViewById(R.id.LocationsLayout);
        LocationText = v.findViewById(R.id.LocationText);
        LocationTitle = v.findViewById(R.id.textView67667);
        SegmentName = v.findViewById(R.id.not_item_segment_name);
        SegmentAddress1 = v.findViewById(R.id.not_item_address1);

        SegmentAddress2 = v.findViewById(R.id.not_item_address2);
        phoneText = v.findViewById(R.id.phoneText);
        emailText = v.findViewById(R.id.emailText);
        nameText = v.findViewById(R.id.nameText);

        phoneBtn = v.findViewById(R.id.phoneLayout);
        emailBtn = v.findViewById(R.id.emailLayout);
        nameBtn = v.findViewById(R.id.nameLayout);

        deleteMessage = v.findViewById(R.id.deleteMessage);
        locationText = v.findViewById(R.id.locationText);
        goToButon = v.findViewById(R.id.GoToMBtn);
    }

    /**
     * Hides the on-screen keyboard for the view that has focus; with no focused view it does
     * nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * The position goes into the arguments under "param1" so it survives the fragment being
     * recreated by the system, which a constructor argument would not.
     */
    public static DogodekDetailsFragment newInstance(int position) {
        DogodekDetailsFragment fragment = new DogodekDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", position);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 keeps its default of 0.
        if (getArguments() != null) {

            mParam1 = getArguments().getInt("param1");
        }
        context = (DogodekMenuActivity) getActivity();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dogodek_details, container, false);
        linerLayT = (LinearLayout) v.findViewById(R.id.messagesLayout);
        scrollW = (ScrollView) v.findViewById(R.id.scroll);

        // The record comes from the host by position; if it is null the layout is returned as
        // inflated, with no data and no listeners.
        dogodek = context.GetDogodek(mParam1);
        if (dogodek != null){
            // Runs before the views are bound because it only reads the record and may start the
            // read-confirmation task.
            setDogodekSeen();
            DeclareViews(v);
            PopulateView();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's title is set again on every resume, since another screen may have changed it
        // while this one was hidden.
        if (dogodek != null)
            ((DogodekMenuActivity) getActivity()).ChangeSettingsTitle("Dogodek: " + dogodek.Title);
        // Search is hidden even when no record was found.
        context.SetSearchVisible(false);
    }

    /**
     * Each step writes to different views, so the order only matters in that all of them need the
     * fields from DeclareViews.
     */
    private void PopulateView() {
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }
        PopulateHeader();
        PopulateDates();
        PopulateQR();
        PopulateDetails();
        PopulateImages();
        PopulateContactDate();
        PopulateDataEntry();
        PopulateShare();
    }


    private void RefreshLikeImg() {
    }
    private void PopulateShare() {
        // The delete control opens a confirmation dialog; nothing changes until the user picks
        // "DA".
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // Not cancelable, so back or an outside tap cannot close it; only the two buttons
                // do.
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Izbris Ozavescen prijavo");
                alertDialog.setMessage("Ali ste prepričani, da želite izbrisati to prijavo?");

                alertDialog.setPositiveButton("DA",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set before leaving the screen and before the save
                                // task is created, so the record already carries Visible false
                                // when the task runs.
                                dogodek.Visible = false;
                                context.onBackPressed();
                                new SaveInfoHubDataTask(context).execute();
                            }
                        });

                // The no-op listener still closes the dialog, since the builder's buttons dismiss
                // it by default.
                alertDialog.setNegativeButton("NE ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });

                alertDialog.create().show();
            }
        });
    }
    /**
     * Makes sure the shared list exists and sends a read confirmation only for records not yet
     * marked read.
     */
    private void setDogodekSeen(){
        if (AppController.readDogodekP == null){
            AppController.readDogodekP = new ArrayList<>();
        }

        if (dogodek.isRead == false){
            // The record ID must be a decimal integer string; otherwise parseInt throws
            // NumberFormatException here, on the main thread.
            new SetDogodekRead(context, AppController.credentials, Integer.parseInt(dogodek.ID), dogodek).execute();
        }

    }

    /**
     * Sends params[1] as the "PostData" form value by POST to the URL in params[0] and returns the
     * response body as a string.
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
                // The value is written as is after "PostData=", with no URL encoding, so
                // characters such as "&" or "=" in it change how the form is read.
                wr.writeBytes("PostData=" + params[1]);
                wr.flush();
                wr.close();

                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);

                // Reads one char at a time until the reader returns -1 at the end of the stream.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    data += current;
                }
            } catch (Exception e) {
                // On any failure the string read so far is returned, which is empty if the
                // connection or write failed.
                e.printStackTrace();
            } finally {
                // The connection is closed whether or not the request succeeded.
                if (httpURLConnection != null) {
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

    private void PopulateQR(){
    }

    /**
     * Renders finaldata as a QR code bitmap sized to the screen width.
     */
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap> {
        private String finaldata;

        public ShowQRCodeTask(String finaldata) {
            this.finaldata = finaldata;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            QRCodeWriter writer = new QRCodeWriter();
            try {

                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                // UTF-8 lets non-ASCII text such as Slovene letters be encoded; margin 1 keeps the
                // quiet zone to one module.
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);

                Display display = context.getWindowManager().getDefaultDisplay();
                Point size = new Point();

                display.getSize(size);
                // square code two thirds of the screen width
                int width = size.x - (size.x / 3);

                BitMatrix bitMatrix = writer.encode(finaldata, BarcodeFormat.QR_CODE, width, width, hints);
                int w = bitMatrix.getWidth();
                int h = bitMatrix.getHeight();

                // RGB_565 has no alpha channel and uses half the memory of ARGB_8888, which is
                // enough for black and white.
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                for (int x = 0; x < w; x++) {
                    for (int y = 0; y < h; y++) {
                        // Each set module becomes a black pixel and every other pixel white.
                        b.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                return b;
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // Reached only after a WriterException, so callers get null instead of a bitmap.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    private void PopulateHeader()
    {
        // Stays empty when no category name is found, which clears the category text.
        String s = "";
        if (dogodek.DogodekCategory != null && !dogodek.DogodekCategory.isEmpty()){
            // Every category is checked and the last one whose ID matches wins; with no match the
            // name stays empty and CategoryString is not used.
            for(Kategorija k: AppController.infoHubData.kategorijeDogodki){
                if (dogodek.DogodekCategory.equals(k.ID)){
                    s = k.Name;
                }
            }
        }
        else{
            // CategoryString is the fallback only when the record has no category ID at all.
            if (dogodek.CategoryString != null){
                s = dogodek.CategoryString;
            }
        }

        // The title view carries the ID label, not the title.
        title.setText("ID.ŠT: " + dogodek.ID);
        this.contentText.setText(dogodek.Content);
        categoryText.setText(s);

        // The logo is loaded from SegmentLogoPath through the shared image loader, which handles
        // the download and caching.
        thumbNail.setImageUrl(dogodek.SegmentLogoPath, imageLoader);
    }

    private void PopulateDates() {

        // A missing or empty date clears the view rather than leaving any text from the layout.
        if (dogodek.CreatedDate != null && !dogodek.CreatedDate.isEmpty()){
            received.setText(dogodek.CreatedDate);
        }
        else{
            received.setText("");
        }
    }

    private void PopulateDetails() {
        contentText.setVisibility(View.VISIBLE);
        this.categoryText.setVisibility(View.VISIBLE);

        // With an answer both its text and its send date are shown; without one the answer view is
        // hidden and the date view shows "Ni odgovora" instead.
        if (dogodek.AnswerText != null && !dogodek.AnswerText.isEmpty()) {
            odgovor.setText(dogodek.AnswerText);
            datumOdgovor.setText(dogodek.AnswerSentDate);

        } else {
            odgovor.setVisibility(View.GONE);
            datumOdgovor.setText("Ni odgovora");
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
    }

    /**
     * Treats text as HTML when it holds a closing tag or a self-closing marker, so "<b>x</b>"
     * counts and "<b>x" does not; a null string throws.
     */
    private boolean TextIsHTML(String s){
        return s.contains("</") || s.contains("/>");
    }

    private void PopulateImages() {



        // One dp in pixels. At density 2.0 it is 2, so the label padding below is 16, 12,
        // 8 and 8 px.
        int oneDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // With neither image present the whole picture area and the flipper are hidden.
        if ((dogodek.ImageBytes == null || dogodek.ImageBytes.isEmpty())
                && ((dogodek.ImageBytes2 == null || dogodek.ImageBytes2.isEmpty())))
        {
            PictureFrame.setVisibility(View.GONE);
            ImageFlipperP.setVisibility(View.GONE);
        }
        else
        {

            // Decoded images keyed by the label shown under them, "1" for the first image and "2"
            // for the second.
            Map<String, Bitmap> map= new HashMap<>();



            if (dogodek.ImageBytes != null && !dogodek.ImageBytes.isEmpty() ){
                // A string that is not valid Base64 throws here; one that decodes to no known
                // image format gives a null bitmap and an empty page.
                Bitmap pickture=convertStringToBitmap(dogodek.ImageBytes);


                map.put("1", pickture);
            }
            if (dogodek.ImageBytes2 != null && !dogodek.ImageBytes2.isEmpty()){
                Bitmap pickture=convertStringToBitmap(dogodek.ImageBytes2);
                map.put("2", pickture);
            }

            // A HashMap guarantees no iteration order, so pages are added to the flipper in
            // whatever order the map yields its keys.
            for (String key: map.keySet()
            ) {
                TextView tv = new TextView(context);
                tv.setText(key);
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setTextSize(25);

                LinearLayout.LayoutParams pt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                // With height 0 and weights 0.85 and 0.15 the image row and label row split the
                // page height 85 to 15.
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,.85f);
                LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,.15f);

                tv.setLayoutParams(pt);

                // The label padding is scaled by oneDp, while the image padding below is 10 raw
                // pixels on every screen.
                tv.setPadding(8*oneDp, 6*oneDp, 4*oneDp, 4*oneDp);
                tv.setBackgroundColor(Color.parseColor("#e3e3e3"));

                ImageView imageView = new ImageView(context);
                LinearLayout LLover = new LinearLayout(context);
                LinearLayout LL1 = new LinearLayout(context);
                LinearLayout LLD = new LinearLayout(context);
                LL1.setLayoutParams(lParams);
                LLD.setLayoutParams(lParams2);

                LLover.setOrientation(LinearLayout.VERTICAL);

                Bitmap bp = map.get(key);
                imageView.setImageBitmap(bp);
                imageView.setPadding(10,10, 10, 10);

                LL1.addView(imageView);
                LLD.addView(tv);

                LLover.addView(LL1);
                LLover.addView(LLD);

                // Each page is a vertical layout with the image on top and its numbered label
                // below.
                ImageFlipperP.addView(LLover);
            }
            if (dogodek.ImageBytes != "" && dogodek.ImageBytes2 != ""){

                // Each page stays for 3 seconds before the flipper moves to the next one.
                ImageFlipperP.setFlipInterval(3 * 1000);
                ImageFlipperP.startFlipping();
            }
        }
    }


    /**
     * Decodes standard Base64 text to bytes and then to a bitmap; BitmapFactory returns null when
     * the bytes are not an image it can read.
     */
    public Bitmap convertStringToBitmap(String str){

        byte[] buf =  Base64.decode(str, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length);

        return bmp;
    }


    private void PopulateContactDate()
    {
        // The address fills both the segment name and the location text; without one both keep
        // their layout text.
        if (dogodek.Address != null && !dogodek.Address.isEmpty())
        {
            SegmentName.setText(dogodek.Address);
            LocationText.setText(dogodek.Address);
        }
        // Coordinates count as usable only when both are non-null, non-empty and not "0";
        // otherwise the location text gets no click action.
        if (dogodek.Latitude != null && dogodek.Longitude != null &&
                !dogodek.Latitude.equals("") && ! dogodek.Longitude.equals("") &&
                !dogodek.Latitude.equals("0") && ! dogodek.Longitude.equals("0")){
            LocationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commas become dots so a decimal comma still forms a valid query, e.g.
                    // "46,05" and "14,5" give query=46.05,14.5.
                    String geoUri = "https://www.google.com/maps/search/?api=1&query=" + String.valueOf(dogodek.Latitude).replace(",", ".") + "," + String.valueOf(dogodek.Longitude).replace(",", ".");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    startActivity(intent);
                }
            });
        }
        // The same coordinate rule applies to the location button, which is also checked for null
        // before use.
        if (locationBtn!= null && dogodek.Latitude != null && dogodek.Longitude != null &&
                !dogodek.Latitude.equals("") && ! dogodek.Longitude.equals("") &&
                !dogodek.Latitude.equals("0") && ! dogodek.Longitude.equals("0")) {
            locationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String geoUri = "https://www.google.com/maps/search/?api=1&query=" + String.valueOf(dogodek.Latitude).replace(",", ".") + "," + String.valueOf(dogodek.Longitude).replace(",", ".");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    startActivity(intent);
                }
            });
        }


        // Each contact row is shown only when its value is present and is hidden otherwise, so no
        // empty row is left on screen.
        if (dogodek.Name != null && !dogodek.Name.isEmpty()){
            nameBtn.setVisibility(View.VISIBLE);
            nameText.setText(dogodek.Name);
        }
        else{
            nameBtn.setVisibility(View.GONE);
        }

        if (dogodek.Phone != null && !dogodek.Phone.isEmpty()){
            phoneBtn.setVisibility(View.VISIBLE);
            phoneText.setText(dogodek.Phone);
            phoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but places no call,
                    // so no call permission is needed.
                    Intent dialIntent = new Intent();
                    dialIntent.setAction(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + dogodek.Phone));
                    startActivity(dialIntent);
                }
            });
        }
        else{
            phoneBtn.setVisibility(View.GONE);
        }



        if (dogodek.Email != null && !dogodek.Email.isEmpty()){
            emailBtn.setVisibility(View.VISIBLE);
            emailText.setText(dogodek.Email);

            emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_SEND with the address in EXTRA_EMAIL lets the user pick a mail app
                    // from the chooser, with empty subject and body.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{ dogodek.Email});
                    email.putExtra(Intent.EXTRA_SUBJECT, "");
                    email.putExtra(Intent.EXTRA_TEXT, "");

                    startActivity(Intent.createChooser(email, ""));
                }
            });

        }
        else{
            emailBtn.setVisibility(View.GONE);
        }

        // The title says "Google Lokacija" whenever neither coordinate is null or "0"; unlike the
        // click checks, empty strings still count as coordinates here.
        if (dogodek.Latitude == null || dogodek.Longitude == null ||
                dogodek.Latitude.equals("0") || dogodek.Longitude.equals("0")){
            LocationTitle.setText("Lokacija");
        }
        else{
            LocationTitle.setText("Google Lokacija");
        }
    }

    private void PopulateDataEntry() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private String getTypeString(){
        return "";
    }

    /**
     * Confirms on the server that the record was read and, on success, marks it read locally and
     * saves the event list.
     */
    class SetDogodekRead extends AsyncTask<String, String, String> {

        private Credentials credentials;
        private Context ctx;
        private int ID;
        private Dogodek dogodekItem;

        public SetDogodekRead(Context ctx, Credentials cred, int id, Dogodek dogodekItem) {
            credentials = cred;
            this.ctx = ctx;
            ID = id;
            this.dogodekItem = dogodekItem;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The path carries the client ID, the record ID and the credential hash, followed
                // by the type value 2.
                String url = Const.api + "ConfirmReadByType/" + credentials.clientID + "/" + ID + "/" + credentials.hash + "/2";
                HttpGet httpget = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);
                int result = response.getStatusLine().getStatusCode();

                // Only status 200 marks the record; any other status leaves isRead false, so
                // opening the record again sends the request again.
                if (result == 200) {
                    // Sets the flag on the fragment's dogodek field rather than on dogodekItem,
                    // from the background thread.
                    dogodek.isRead = true;
                    SharedPreferences mPrefs = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    Gson gson = new Gson();

                    // The whole shared event list is serialized to JSON and stored under
                    // "Dogodki", so the read flag set above is saved with it.
                    String json = gson.toJson(AppController.infoHubData.Dogodki);
                    editor.putString("Dogodki", json);
                    // apply writes to disk in the background and does not report failure.
                    editor.apply();
                }


            } catch (Exception e) {

            }

            return null;

        }
    }



}
