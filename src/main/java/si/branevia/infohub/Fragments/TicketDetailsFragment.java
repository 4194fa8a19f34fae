/*
 * Shows one ticket in a fragment. onCreateView asks the hosting MainActivity for the ticket
 * matching the integer given to newInstance. Only when a ticket comes back does it start a
 * background read confirmation, bind the layout views and run the populate helpers in a fixed
 * order. The header gets the ticket number and a category label, and the details get the phone as
 * a dialable link plus the last two entries of the app-wide message list. Nested AsyncTasks render
 * a QR bitmap, post form data to a URL, and confirm messages read, lowering the shared unread
 * counter.
 */
package si.branevia.infohub.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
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
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Ticket;
import si.branevia.infohub.R;

public class TicketDetailsFragment extends Fragment{
    /**
     * Key handed to MainActivity.GetTicket. It is read from the "param1" argument in onCreate and
     * stays 0 when the fragment has no arguments.
     */
    private int mParam1;
    /**
     * Set by casting the hosting activity in onCreate, so the fragment must sit in a MainActivity
     * or the cast throws ClassCastException.
     */
    private MainActivity context;
    /**
     * Null when GetTicket finds nothing; then no views except the message layout and scroll view
     * are bound, and no populate step runs.
     */
    private Ticket ticket;
    private ScrollView scrollW;
    private LinearLayout linerLayT;
    private Button goToButon;

    private TextView
            title,  // title of the ticket
            locationText,
            contentText,
            categoryText,  // category of the ticket
            received;

    private EditText  vsebinaKomentar;

    private TextView longDetails;

    /**
     * Taken once when the fragment is constructed; PopulateView fetches it again if this came back
     * null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * Binds the header, detail and message views and wires the button to open the ticket's message
     * conversation. It must run before any populate method, because they dereference these fields.
     */
    private void DeclareViews(View rootView){
        //Defines all view and linking them to layout views
        final ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scrollView);
        contentText = (TextView) rootView.findViewById(R.id.textView25);
        title = (TextView) rootView.findViewById(R.id.not_item_title);
        categoryText = (TextView) rootView.findViewById(R.id.not_item_details);
        received = (TextView) rootView.findViewById(R.id.not_item_date_received);
        scrollW = (ScrollView)rootView.findViewById(R.id.scroll);
        linerLayT = (LinearLayout)rootView.findViewById(R.id.messagesLayout);
        locationText = (TextView)rootView.findViewById(R.id.locationText);
        goToButon = (Button)rootView.findViewById(R.id.GoToMBtn);

        goToButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TicketID is a String, so a non-numeric value makes this click throw
                // NumberFormatException.
                context.NavigateToMessageCon(Integer.parseInt(ticket.TicketID));

            }
        });

    }

    /**
     * With no focused view there is no window token to pass, so the keyboard is left as it is.
     */
    public static void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if(focusedView != null){
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Keeping the value in the arguments Bundle lets it survive re-creation of the fragment by the
     * system, where a plain field would be reset.
     */
    public static TicketDetailsFragment newInstance(int param1) {
        TicketDetailsFragment fragment = new TicketDetailsFragment();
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
        }
        context = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the ticketDetails layout/view
        View rootView = inflater.inflate(
                R.layout.fragment_ticket_details, container, false);
        // Bound here as well as in DeclareViews, so these two are set even when no ticket is
        // found.
        linerLayT = (LinearLayout)rootView.findViewById(R.id.messagesLayout);
        scrollW = (ScrollView)rootView.findViewById(R.id.scroll);

        ticket = context.GetTicket(mParam1);

        // All three steps below dereference the ticket, so they are skipped as a group when it is
        // missing.
        if (ticket != null) {
            // Starts the read confirmation before the views are filled; the request runs alongside
            // the rest of onCreateView.
            setTicketSeen();
            DeclareViews(rootView);
            PopulateView();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //don't show search on this page
        context.SetSearchVisible(false);
    }

    private void setTicketSeen() {
        // No request is made when nothing is unread. On success the task zeroes this count, so
        // reopening the ticket with no new messages does not call the server again.
        if (ticket.UnreadMessageCount > 0) {
            new SetTicketMessagesRead(context, AppController.credentials, Integer.parseInt(ticket.TicketID), ticket).execute();
        }
    }

    /**
     *  This method will call populate methods to finish assigning ticket data to views
     */
    private void PopulateView(){
        // If there is no image loader, create one
        if( imageLoader == null ) imageLoader = AppController.getInstance().getImageLoader();

        // PopulateDetails makes contentText and categoryText visible after PopulateHeader has
        // already set their text.
        PopulateHeader();        // header fields
        PopulateDates();         // created date
        PopulateQR();
        PopulateDetails();       // ticket details, phone and latest messages
        PopulateImages();
        PopulateContactDate();
        PopulateDataEntry();
        PopulateShare();
    }

    /**
     * Sets the ticket name and type
     */

    private void PopulateHeader(){

        String tiketTextReal = null;
        String kat = "";

        // TicketCategory must not be null, since a switch on a null String throws
        // NullPointerException. Values outside "0" to "15" leave kat empty, so the category line
        // shows nothing.
        switch (ticket.TicketCategory){
            case "0": kat = context.getResources().getString(R.string.kategorija0);
            break;

            case "1": kat = context.getResources().getString(R.string.kategorija1);
            break;

            case "2": kat = context.getResources().getString(R.string.kategorija2);
            break;

            case "3": kat = context.getResources().getString(R.string.kategorija3);
            break;

            case "4": kat = context.getResources().getString(R.string.kategorija4);
            break;

            case "5": kat = context.getResources().getString(R.string.kategorija5);
            break;

            case "6": kat = context.getResources().getString(R.string.kategorija6);
            break;

            case "7": kat = context.getResources().getString(R.string.kategorija7);
            break;

            case "8": kat = context.getResources().getString(R.string.kategorija8);
            break;

            case "9": kat = context.getResources().getString(R.string.kategorija9);
            break;

            case "10": kat = context.getResources().getString(R.string.kategorija10);
            break;

            case "11": kat = context.getResources().getString(R.string.kategorija11);
            break;

            case "12": kat = context.getResources().getString(R.string.kategorija12);
            break;

            case "13": kat = context.getResources().getString(R.string.kategorija13);
            break;

            case "14": kat = context.getResources().getString(R.string.kategorija14);
            break;

            case "15": kat = context.getResources().getString(R.string.kategorija15);
            break;

            default:
                break;

        }
        // Example: with TicketID "42" the title reads the sosTicket string followed by ": #42".
        tiketTextReal = "" + context.getResources().getString(R.string.sosTicket) + ": #" + ticket.TicketID;
        title.setText(tiketTextReal);

        contentText.setText(ticket.TicketContent);
        // Stays empty when the category hit the default branch of the switch.
        categoryText.setText(kat);

    }

    /**
     *  Shows the ticket creation date
     */
    private void PopulateDates(){
        // The raw CreatedDate string is shown with no date formatting.
        received.setText(ticket.CreatedDate);
    }

    /**
     * Shows the ticket details, the contact phone and the last two messages
     */
    private void PopulateDetails(){
        contentText.setVisibility(View.VISIBLE);
        categoryText.setVisibility(View.VISIBLE);

        locationText.setText(ticket.Phone);


        // Turns phone matches into tel: links so a tap opens the dialer. The match filter drops
        // digit runs too short to be numbers, and the transform filter keeps only digits and plus
        // signs when it builds the URI.
        Linkify.addLinks(locationText, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter,
                Linkify.sPhoneNumberTransformFilter);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        int st = 0;

        // Start index so that at most the last two messages show. Size 5 gives st 3 (indexes 3 and
        // 4), size 1 gives 0, and an empty list gives 0, so the loop body never runs.
        if (AppController.messages.size() - 2 < 0){
            st = 0;
        }
        else {
            st = AppController.messages.size() - 2;
        }

        for (int i = st; i < AppController.messages.size(); i++){
            TextView textView = new TextView(context);
            TextView textView2 = new TextView(context);

            if (AppController.messages.size() > 0) {

                // Messages sent by the mobile user are pushed right and get their own background
                // colour. The others keep the default left placement and use a second colour.
                if (AppController.messages.get(i).isMessageFromMobileUser) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    params.gravity = Gravity.RIGHT;

                    textView.setLayoutParams(params);
                    // Caps a message bubble at three quarters of the screen width, for example 810
                    // px on a display 1080 px wide.
                    textView.setMaxWidth((int) (width * 0.75));

                    textView.setGravity(Gravity.RIGHT);
                    textView2.setGravity(Gravity.RIGHT);
                    // The timestamp line under each message is drawn in small 9sp text.
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);

                    textView.setBackgroundColor(Color.parseColor("#e3f1fc"));

                    // The two characters backslash and n in the text are replaced by the platform
                    // line separator, so they show as real line breaks.
                    textView.setText(AppController.messages.get(i).Sender + ": \n" + AppController.messages.get(i).Text.replace("\\n", System.getProperty("line.separator")));
                    linerLayT.addView(textView);

                    // The trailing newline leaves a blank gap before the next message.
                    textView2.setText("(" + AppController.messages.get(i).SentTime + ") \n");
                    linerLayT.addView(textView2);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                    textView.setLayoutParams(params);
                    textView.setMaxWidth((int) (width * 0.75));
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
                    textView.setBackgroundColor(Color.parseColor("#D3D3D3"));

                    textView.setText(AppController.messages.get(i).Sender + ": \n" + AppController.messages.get(i).Text.replace("\\n", System.getProperty("line.separator")));
                    linerLayT.addView(textView);

                    textView2.setText("(" + AppController.messages.get(i).SentTime + ") \n");
                    linerLayT.addView(textView2);
                }
            }
        }
    }

    private void PopulateImages(){
    }

    private void PopulateContactDate(){


    }

    private void PopulateDataEntry(){



    }

    private void PopulateShare() {

    }

    private void PopulateQR() {

    }

    // allows to show a QR code
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap>
    {
        /**
         * Text to encode, fixed in the constructor; the arguments passed to execute are never
         * read.
         */
        private String finaldata;
        public ShowQRCodeTask( String whatToEncode ){
            this.finaldata = whatToEncode;

        }
        protected Bitmap doInBackground(String... uri) {
            QRCodeWriter writer = new QRCodeWriter();
            try {

                Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");                     // encoding to UTF-8
                // Keeps a one-module quiet zone around the symbol instead of the writer's default.
                hints.put(EncodeHintType.MARGIN, 1);                                  // margin


                // inside the activity of a fragment
                Display display = context.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int screenWidth = size.x;

                // Two thirds of the screen width, for example 1080 - 360 = 720 px on each side.
                int codeSize = screenWidth - (screenWidth / 3);

                // The returned matrix can be larger than requested when the data needs more
                // modules, so the bitmap is sized from the matrix rather than from codeSize.
                BitMatrix bitMatrix = writer.encode(finaldata, BarcodeFormat.QR_CODE, codeSize, codeSize, hints);

                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 carries no alpha channel and uses half the memory of ARGB_8888, which is
                // enough for pure black and white.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        // sets pixel (x,y) to  black (-16777216) or to white (-1), with 0 <= a <= 255, 0 <= r <= 255, 0 <= g <= 255, 0 <= b <= 255
                        // color = (a << 24) + (r << 16) + (g << 8) + b
                        bmp.setPixel(x, y, bitMatrix.get(x,y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }

                return bmp;
            } catch (WriterException e) {
                e.printStackTrace();
                // An encoding failure, for example data too long for a QR code, hands a null
                // bitmap to onPostExecute.
                return null;
            }
        }

        protected void onPostExecute( Bitmap b )
        {
        }

    }

    private String getTypeString() {
        return "";
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The text counts as HTML only if it holds a closing tag or the end of a self-closing tag. A
     * lone opening tag such as "<b>" is not matched, and a null argument throws.
     */
    private boolean TextIsHTML(String mText) {
        return (mText.contains("</") || mText.contains("/>") ); // first bracket: opening or closing any html tag
    }

    private void RefreshLikeImg(){
    }

    private class SendDeviceDetails extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            String response = "";
            HttpURLConnection urlConnection = null;
            try {
                // strings[0] is the target URL and strings[1] is the value sent after "PostData=".
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes("PostData=" + strings[1]);
                wr.flush();
                wr.close();

                // Reading the input stream sends the request and waits for the reply. The body is
                // then built one character at a time until read returns -1.
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);

                int data = isw.read();
                while (data != -1) {

                    char current = (char) data;
                    data = isw.read();
                    response += current;
                }
            } catch (Exception e) {
                // Any failure is printed, and whatever text was read before it, possibly none, is
                // still returned.
                e.printStackTrace();
            }finally {
                // Releases the connection on both success and failure.
                if(urlConnection != null) urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // should not do anything here (execution occurs in background)
        }
    }

    class SetTicketMessagesRead extends AsyncTask<String, String, String> {

        private Credentials credentials;
        private Context ctx;
        private int ID;
        private Ticket ticket;

        public SetTicketMessagesRead(Context activityContext, Credentials credential, int id, Ticket ticket){
            this.credentials = credential;
            this.ctx = activityContext;
            this.ID = id;
            this.ticket = ticket;
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Example: ID 42 sends a GET to Const.api followed by "ConfirmMessagesRead/42".
                String restUrl = Const.api + "ConfirmMessagesRead/" + String.valueOf(ID);
                HttpGet del = new HttpGet(restUrl);
                HttpResponse delRes = new DefaultHttpClient().execute(del);
                // Only a 200 reply changes the counts. Any other status or exception leaves both
                // counts as they were, so the request is sent again the next time the ticket
                // opens.
                if(delRes.getStatusLine().getStatusCode() == 200){

                    // The order matters: the ticket's count is subtracted before it is zeroed.
                    // With a total of 7 and 3 unread on this ticket, the total becomes 4; swapping
                    // the two lines would subtract 0.
                    AppController.UnreadMessageCount = AppController.UnreadMessageCount - ticket.UnreadMessageCount;
                    ticket.UnreadMessageCount = 0;
                }

            }catch(Exception ex){

            }
            // The result is not used by any caller, so null is returned either way.
            return null;
        }
    }
}
