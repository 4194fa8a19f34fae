/*
 * Shows one report from the hosting OzavescenMenuActivity on a single screen and lets the user
 * delete it. newInstance stores a key in the arguments, onCreate reads it, and onCreateView passes
 * it to GetOzavescen to get the item. When an item comes back, the fragment marks it read on the
 * server, binds the layout's views, and then fills header, date, contact, location, answer and
 * image sections from the item's fields. Deleting clears the item's Visible flag and starts
 * SaveInfoHubDataTask. The inner AsyncTasks use static AppController state (credentials,
 * infoHubData) and the hosting activity as their context.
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

import si.branevia.infohub.Activities.OzavescenMenuActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Kategorija;
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SaveInfoHubDataTask;

/**
 * Fragment that needs an OzavescenMenuActivity host, because onCreate casts getActivity() to that
 * type and the populate methods call its methods.
 */
public class OzavescenDetailsFragment extends Fragment {
    private LinearLayout linerLayT;
    private ScrollView scrollW;
    private NetworkImageView thumbNail;
    private TextView title;
    /**
     * Set in onCreate, so it is null before onCreate runs. The cast throws ClassCastException if
     * the host is any other activity.
     */
    private OzavescenMenuActivity context;
    private EditText vsebinaKomentar;

    /**
     * Key passed to context.GetOzavescen to select the item to show.
     */
    private int mParam1;
    /**
     * Read from the "from" argument, which newInstance does not put, so it is 0 unless the caller
     * adds it. Name, phone and email rows appear only when it equals 2.
     */
    private int mParam2;
    private TextView contentText;
    private TextView categoryText;
    private TextView longDetails;
    private TextView received;
    private Ozavescen ozavescen;
    /**
     * Taken from the AppController singleton when the fragment is constructed. PopulateView
     * fetches it again if it is null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private SliderLayout mDemoSlider;
    private LinearLayout imagesLayout;
    private ViewFlipper ImageFlipperP;
    private TextView odgovorText;
    private TextView LocationTitle;
    private TextView phoneText;
    private TextView emailText;
    private TextView nameText;
    private LinearLayout odgovorlayout;
    private LinearLayout phoneBtn;
    private LinearLayout emailBtn;
    private LinearLayout nameBtn;
    private FrameLayout PictureFrame ;
    private LinearLayout locationBtn;
    private LinearLayout LocationLayout;
    private TextView LocationText;
    private TextView deleteMessage;
    private TextView locationText;
    private Button goToButon;

    /**
     * Caches the layout's views in fields. Every id must exist in fragment_ozavescen_details,
     * because the populate methods call these fields without null checks, except for locationBtn.
     */
    private void DeclareViews(View v) {
        ScrollView MainScrollW  = (ScrollView) v.findViewById(R.id.scrollView);
        contentText = (TextView) v.findViewById(R.id.textView25);
        title = (TextView) v.findViewById(R.id.not_item_title);
        categoryText = (TextView) v.findViewById(R.id.not_item_details);
        received = (TextView) v.findViewById(R.id.not_item_date_received);
        scrollW = (ScrollView) v.findViewById(R.id.scroll);
        linerLayT = (LinearLayout) v.findViewById(R.id.messagesLayout);
        thumbNail = (NetworkImageView) v.findViewById(R.id.not_item_logo);
        LocationTitle = (TextView) v.findViewById(R.id.textView67667);

        imagesLayout = (LinearLayout) v.findViewById(R.id.imagesLayout);
        ImageFlipperP = (ViewFlipper) v.findViewById(R.id.image_flipperP);
        phoneText = (TextView) v.findViewById(R.id.phoneText);
        emailText = (TextView) v.findViewById(R.id.emailText);

        odgovorText = (TextView) v.findViewById(R.id.odgovorP);
        nameText = (TextView) v.findViewById(R.id.nameText);

        odgovorlayout = (LinearLayout) v.findViewById(R.id.odgovorLayout);
        phoneBtn = (LinearLayout) v.findViewById(R.id.phoneLayout);
        emailBtn = (LinearLayout) v.findViewById(R.id.emailLayout);
        nameBtn = (LinearLayout) v.findViewById(R.id.nameLayout);
        PictureFrame = (FrameLayout) v.findViewById(R.id.PictureFrameD);
        locationBtn = (LinearLayout) v.findViewById(R.id.locationBtn);
        LocationLayout = (LinearLayout) v.findViewById(R.id.LocationsLayout);
        LocationText = (TextView) v.findViewById(R.id.LocationText);
        deleteMessage = (TextView) v.findViewById(R.id.deleteMessage);

        locationText = (TextView) v.findViewById(R.id.locationText);
        goToButon = (Button) v.findViewById(R.id.GoToMBtn);
    }

    /**
     * Hides the soft keyboard for whichever view has focus. When nothing has focus, it does
     * nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Only "param1" goes into the arguments, so they survive the framework re-creating the
     * fragment.
     */
    public static OzavescenDetailsFragment newInstance(int param1) {
        OzavescenDetailsFragment fragment = new OzavescenDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public OzavescenDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the public constructor is used directly, and then both keys stay
        // 0.
        if (getArguments() != null) {
            mParam1 = getArguments().getInt("param1");
            mParam2 = getArguments().getInt("from");
        }
        context = (OzavescenMenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ozavescen_details, container, false);
        // These two views are looked up here as well as in DeclareViews, so they are bound even
        // when no item is found.
        linerLayT = (LinearLayout) rootView.findViewById(R.id.messagesLayout);
        scrollW = (ScrollView) rootView.findViewById(R.id.scroll);
         // GetOzavescen can return null. In that case the inflated layout is returned unbound and
         // unfilled, and onResume skips the title.
         ozavescen = context.GetOzavescen(mParam1);
         if(ozavescen!=null) {
             // setOzavescenSeen uses only ozavescen and context, so it can run before the views
             // are bound. PopulateView needs DeclareViews to have run first.
             setOzavescenSeen();
             DeclareViews(rootView);
             PopulateView();
         }

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the dialer or maps, so the search is
        // hidden and the title is set again each time.
        context.SetSearchVisible(false);
        if(ozavescen!=null) {
            ((OzavescenMenuActivity)getActivity()).ChangeSettingsTitle("Prijava: "+ozavescen.Title);
        }
    }

    /**
     * Creates the shared readOzavescenP list if it is missing, then starts the server read
     * confirmation only for unread items. ozavescen.ID must parse as a decimal int, or
     * Integer.parseInt throws on the main thread.
     */
    private void setOzavescenSeen() {
        if(AppController.readOzavescenP == null){
            AppController.readOzavescenP = new ArrayList<>();
        }
        if(!ozavescen.isRead){
            new SetOzavescenRead(context, AppController.credentials, Integer.parseInt(ozavescen.ID), ozavescen).execute();
        }
    }

    /**
     * Fills the sections in a fixed order. Each step reads the views bound by DeclareViews and the
     * item loaded in onCreateView.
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

    /**
     * Despite its name, this method wires the delete action onto the deleteMessage text.
     */
    private void PopulateShare() {
       deleteMessage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view){
               AlertDialog.Builder alert = new AlertDialog.Builder(context);
               // Back and outside taps cannot dismiss the dialog, so the user must choose DA or
               // NE.
               alert.setCancelable(false);
               alert.setTitle("Izbris Ozavescen prijavo");
               alert.setMessage("Ali ste prepričani, da želite izbrisati to prijavo?");

               alert.setPositiveButton("DA", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                       // Hides the item through its flag instead of removing it from a list. It
                       // then leaves this screen and starts SaveInfoHubDataTask with the host
                       // activity.
                       ozavescen.Visible = false;
                       context.onBackPressed();
                       new SaveInfoHubDataTask(context).execute();
                   }
               })
                       .setNegativeButton("NE ", new DialogInterface.OnClickListener() {
                           // An empty handler is enough, because AlertDialog dismisses itself when
                           // a button is pressed.
                           public void onClick(DialogInterface dialog, int whichButton) {}
                       });

               android.app.AlertDialog dialog = alert.create();
               dialog.show();
           }
       });

    }


    /**
     * Fills the location, answer, name, phone and email sections, and shows or hides each contact
     * row depending on whether it has data.
     */
    private void PopulateContactDate() {

        if(ozavescen.Location != "" && ozavescen.Location != null) {
            LocationText.setText(ozavescen.Location);
        }

         // Coordinates count as usable only when both are non-null, non-empty and not exactly "0".
         // Only then does the location text open a map.
         if(ozavescen.Latitude != null && ozavescen.Longitude != null&&!ozavescen.Latitude.equals("")&&!ozavescen.Longitude.equals("")&&!ozavescen.Latitude.equals("0")&&!ozavescen.Longitude.equals("0")){
             LocationText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Commas are replaced so that decimal-comma values form a valid query. For
                   // example, "46,05" and "14,5" become query=46.05,14.5.
                   String uri = "https://www.google.com/maps/search/?api=1&query=" + String.valueOf(ozavescen.Latitude).replace(",", ".") + "," + String.valueOf(ozavescen.Longitude).replace(",", ".") ;
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                   startActivity(intent);
               }
           });
       }

        // Same test as for the location text, but here the button is also null-checked, because
        // the layout may not contain it.
        if(locationBtn != null && ozavescen.Latitude != null && ozavescen.Longitude != null&&!ozavescen.Latitude.equals("")&&!ozavescen.Longitude.equals("")&&!ozavescen.Latitude.equals("0")&&!ozavescen.Longitude.equals("0")){
            locationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the search URL with ACTION_VIEW, so a maps app or a browser handles
                    // it.
                    String uri = "https://www.google.com/maps/search/?api=1&query=" + String.valueOf(ozavescen.Latitude).replace(",", ".") + "," + String.valueOf(ozavescen.Longitude).replace(",", ".") ;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            });
        }

        // The answer block is hidden when the answer is null or empty, so no blank answer box is
        // shown.
        if(ozavescen.AnswerText!= null && !ozavescen.AnswerText.equals("")) {
            odgovorlayout.setVisibility(View.VISIBLE);
            odgovorText.setText(ozavescen.AnswerText);
        } else{
            odgovorlayout.setVisibility(View.GONE);
        }


        // Contact rows need both non-empty data and mParam2 equal to 2, and are hidden otherwise.
        if(ozavescen.Name!= null && !ozavescen.Name.equals("")&& mParam2==2) {
            nameBtn.setVisibility(View.VISIBLE);
            nameText.setText(ozavescen.Name);
        } else  {
            nameBtn.setVisibility(View.GONE);
        }


        if(ozavescen.Phone != null && !ozavescen.Phone.equals("") && mParam2==2) {
            phoneBtn.setVisibility(View.VISIBLE);
            phoneText.setText(ozavescen.Phone);

            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+ ozavescen.Phone));
                    startActivity(intent);
                }
            });

        } else {
            phoneBtn.setVisibility(View.GONE);
        }

        // This test checks only for null and "0", not for empty strings. An empty Latitude
        // therefore still gives the "Google Lokacija" title, even though no map click handler was
        // attached above.
        if(ozavescen.Latitude== null || ozavescen.Longitude== null || ozavescen.Latitude.equals("0") || ozavescen.Longitude.equals("0")){
            LocationTitle.setText("Lokacija");
        } else{
            LocationTitle.setText("Google Lokacija");
        }

        if(ozavescen.Email != null && !ozavescen.Email.equals("") && mParam2==2) {
            emailBtn.setVisibility(View.VISIBLE);
            emailText.setText(ozavescen.Email);

            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EXTRA_EMAIL takes an array of recipients. createChooser lets the user pick
                    // the mail app, and its title is left empty.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("plain/text");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] {ozavescen.Email});
                    email.putExtra(Intent.EXTRA_SUBJECT, "");
                    email.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(email, ""));
                }
            });
        } else{
            emailBtn.setVisibility(View.GONE);
        }

    }


    private void PopulateDataEntry() {
    }

    private void PopulateQR() {

    }

    private void RefreshLikeImg() {


        }

    /**
     * Sets the title, content, category and logo. The category name is looked up from the shared
     * category list by ID.
     */
    private void PopulateHeader() {
        String category = "";

        // Resolve the category name by ID, otherwise fall back to the plain category text
        if(ozavescen.OzavescenObcanCategory != null && !ozavescen.OzavescenObcanCategory.equals("")){
            // The loop has no break, so if several categories share the ID, the last one wins. If
            // none matches, category stays "". infoHubData.kategorijeOzavescen must not be null
            // whenever an ID is set.
            for(Kategorija ozavescenK : AppController.infoHubData.kategorijeOzavescen){
                if(ozavescenK.ID.equals(ozavescen.OzavescenObcanCategory)){
                    category = ozavescenK.Name;
                }
            }
        } else if (ozavescen.CategoryString != null) {
            category = ozavescen.CategoryString;
        }



        // For example, ID "123" shows as "ID.ŠT: 123".
        title.setText("ID.ŠT: " + ozavescen.ID);
        contentText.setText(ozavescen.Content);
        categoryText.setText(category);

        // NetworkImageView loads the logo from the URL through the shared Volley ImageLoader.
        thumbNail.setImageUrl(ozavescen.SegmentLogoPath, imageLoader);
    }

    private String getTypeString() {

        return "";
    }

    private void PopulateDates() {

        // Shows CreatedDate exactly as stored, without reformatting it.
        received.setText(ozavescen.CreatedDate);
    }

    private void PopulateDetails() {
        // Makes the content and category texts visible, whatever visibility the layout gives them.
        contentText.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;
        int devicewidth = metrics.widthPixels;
    }

    /**
     * Treats text as HTML if it contains a closing or self-closing tag marker. For example,
     * "<b>x</b>" gives true and "a < b" gives false. A null argument throws.
     */
    private boolean TextIsHTML(String data) {
        if (data.contains("</") || data.contains("/>")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one flipper page per stored base64 image, at most two, each with the image above a
     * grey label.
     */
    private void PopulateImages() {

        // Converts 1 dp to whole pixels. At density 2.0 this gives 2, so the label padding becomes
        // 16, 12, 8 and 8 px.
        int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // With neither image present, both the frame and the flipper are hidden and no pages are
        // added.
        if((ozavescen.ImageBytes == null || ozavescen.ImageBytes.isEmpty()) && (ozavescen.ImageBytes2 == null || ozavescen.ImageBytes2.isEmpty())){
            PictureFrame.setVisibility(View.GONE);
            ImageFlipperP.setVisibility(View.GONE);
        }else {
            // The keys "1" and "2" become the page labels. HashMap does not define an iteration
            // order, so the page order comes from the map rather than from insertion.
            HashMap<String, Bitmap> MapBitVal = new HashMap<String, Bitmap>();
            if(ozavescen.ImageBytes != null && !ozavescen.ImageBytes.isEmpty()){
                // convertStringToBitmap can return null for bytes that are not an image. The page
                // is still added, with an empty ImageView.
                MapBitVal.put("1", convertStringToBitmap(ozavescen.ImageBytes));
            }
            if(ozavescen.ImageBytes2 != null && !ozavescen.ImageBytes2.isEmpty()){
                MapBitVal.put("2", convertStringToBitmap(ozavescen.ImageBytes2));
            }

            for (String name : MapBitVal.keySet()) {
                TextView TextViewMenu = new TextView(context);
                TextViewMenu.setText(name);
                TextViewMenu.setTextColor(Color.parseColor("#000000"));
                TextViewMenu.setTextSize(25);


                LinearLayout.LayoutParams parent1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // A zero height with weights 0.85 and 0.15 splits the vertical page so that the
                // image gets 85% and the label 15%.
                LinearLayout.LayoutParams menuParams1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.85f);

                LinearLayout.LayoutParams menuParamsTxt = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.15f);


                TextViewMenu.setLayoutParams(parent1);
                // The left padding is the largest, so the label text sits indented from the page
                // edge.
                TextViewMenu.setPadding(padding_in_px * 8, padding_in_px * 6, padding_in_px * 4, padding_in_px * 4);
                TextViewMenu.setBackgroundColor(Color.parseColor("#e3e3e3"));


                ImageView flipperImageView = new ImageView(context);
                LinearLayout parent = new LinearLayout(context);
                LinearLayout menuParent1 = new LinearLayout(context);
                LinearLayout menuParent2 = new LinearLayout(context);

                menuParent1.setLayoutParams(menuParams1);
                menuParent2.setLayoutParams(menuParamsTxt);
                parent.setOrientation(LinearLayout.VERTICAL);


                // The 10-pixel padding here is in raw pixels, not dp, so it looks smaller on dense
                // screens.
                flipperImageView.setImageBitmap(MapBitVal.get(name));
                flipperImageView.setPadding(10, 10, 10, 10);
                menuParent1.addView(flipperImageView);
                menuParent2.addView(TextViewMenu);

                parent.addView(menuParent1);
                parent.addView(menuParent2);
                ImageFlipperP.addView(parent);
            }
            // Automatic flipping every 3000 ms starts only when both images exist. A single page
            // stays static.
            if(ozavescen.ImageBytes != null && !ozavescen.ImageBytes.isEmpty() && ozavescen.ImageBytes2 != null && !ozavescen.ImageBytes2.isEmpty()){
                ImageFlipperP.setFlipInterval(3000);
                ImageFlipperP.startFlipping();
            }
        }
    }


    /**
     * Decodes base64 with the DEFAULT flags and then decodes the bytes as an image. Invalid base64
     * throws IllegalArgumentException, and undecodable image bytes give null.
     */
    public Bitmap convertStringToBitmap(String base64Image) {

        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap image =  BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return image;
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
     * Posts "PostData=" plus params[1] to the URL in params[0] and returns the response body. On
     * any exception it returns the text read so far, or "".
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
                // writeBytes keeps only the low eight bits of each char, so params[1] must be
                // ASCII to arrive unchanged.
                wr.writeBytes("PostData=" + params[1]);
                wr.flush();
                wr.close();
                InputStream in = httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                // Reads one char at a time until read returns -1 at the end of the stream, and
                // appends each char to data.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    data += current;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed in finally, so it is released on both success and
                // failure.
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


    /**
     * Renders finaldata as a black-and-white QR bitmap, sized from the host activity's screen
     * width.
     */
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap> {

        private String finaldata;

        public ShowQRCodeTask(String data) {
            finaldata = data;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bmp = null;
            QRCodeWriter writer = new QRCodeWriter();
            try {
                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                // A margin of 1 keeps a one-module quiet zone around the code instead of the
                // library's wider default.
                hintMap.put(EncodeHintType.MARGIN, 1);

                Display display = context.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // QR code takes two thirds of the screen width
                int smallerDimension = width - width / 3;

                // For a 1080-pixel-wide screen, 1080 - 360 = 720, so a 720 by 720 matrix is
                // requested.
                BitMatrix bitMatrix = writer.encode(finaldata, BarcodeFormat.QR_CODE, smallerDimension,
                        smallerDimension, hintMap);
                int bmpWidth = bitMatrix.getWidth();
                int bmpHeight = bitMatrix.getHeight();

                // RGB_565 has no alpha channel, which is enough for pure black and white pixels
                // and uses half the memory of ARGB_8888.
                Bitmap bmp1 = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);

                for (int x = 0; x < bmpWidth; x++) {
                    for (int y = 0; y < bmpHeight; y++) {
                        // Each matrix cell maps to one pixel: a set cell becomes black and a clear
                        // cell white.
                        bmp1.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                bmp = bmp1;
            } catch (WriterException e) {
                // If encoding fails, bmp stays null and null is returned.
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    /**
     * Confirms on the server that the report was read, then stores the updated report list
     * locally.
     */
    class SetOzavescenRead extends AsyncTask<String, String, String> {

        private Credentials credentials;
        private int ID;
        private Ozavescen ozavescenItem;

        private Context ctx;

        public SetOzavescenRead(Context ctx, Credentials cred, int item, Ozavescen ozavescenItem) {
            this.credentials = cred;
            this.ctx = ctx;
            this.ID = item;
            this.ozavescenItem = ozavescenItem;
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // For example, clientID 5, ID 42 and hash "h" give Const.api +
                // "ConfirmReadByType/5/42/h/3".
                String url = Const.api + "ConfirmReadByType/" + credentials.clientID + "/" + ID + "/" + credentials.hash+ "/"+3;
                HttpGet get = new HttpGet(url);
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(get);
                // Only HTTP 200 marks the item read. Any other status leaves isRead false, so the
                // confirmation runs again the next time the report is opened.
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {

                    // Sets the flag on the fragment's ozavescen field, then saves the whole
                    // OzavescenObcanList as JSON under "Ozavescen" in the "SharedPref"
                    // preferences.
                    ozavescen.isRead = true;
                    SharedPreferences sharedPreferences = ctx.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(AppController.infoHubData.OzavescenObcanList);
                    editor.putString("Ozavescen", json);
                    // apply() writes in the background and does not report failures.
                    editor.apply();
                }
            } catch (Exception ex) {
            }
            // Exceptions are ignored and nothing is returned. The item simply stays unread
            // locally.
            return null;
        }
    }

}
