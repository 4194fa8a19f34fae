/*
 * Shows the message thread of one ticket and lets the mobile user add a message to it. The ticket
 * is looked up through the hosting MainActivity by an integer passed as a fragment argument. The
 * conversation comes from the shared AppController.messages list: messages from the mobile user
 * are drawn right-aligned in one colour, others left-aligned in grey. If the ticket has unread
 * messages, a background task confirms them on the server and lowers the global unread counter.
 * The send button posts the text as JSON on a worker thread, draws it in the list at once, and
 * adds it to the shared list only after an HTTP 200. onCreate must run before onCreateView,
 * because the activity reference used there is set in onCreate.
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
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.Toast;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Message;
import si.branevia.infohub.Models.Ticket;
import si.branevia.infohub.R;

public class MessageConFragment extends Fragment {
    /**
     * Key passed to MainActivity.GetTicket; it stays 0 when the fragment was created without
     * arguments.
     */
    private int mParam1;
    /**
     * Null when GetTicket finds no match; onCreateView then skips all setup, so the send button
     * gets no listener.
     */
    private Ticket ticket;
    /**
     * Set in onCreate by casting the host activity; the cast throws ClassCastException if the host
     * is not a MainActivity.
     */
    private MainActivity context;
    private LinearLayout linerLayT;
    private ScrollView scrollW;
    private Button commentSendBtn;
    private EditText vsebinaKomentar;
    private Button goToButon;
    /**
     * Fetched when the fragment is constructed; PopulateView fetches it again if it is null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public MessageConFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MessageConFragment.
     */
    public static MessageConFragment newInstance(int param1) {
        // Putting the value in the arguments Bundle rather than a field lets it survive when the
        // system re-creates the fragment; onCreate reads it back under the same "param1" key.
        MessageConFragment fragment = new MessageConFragment();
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
        // Every later call to context (GetTicket, runOnUiThread, resources) depends on this
        // assignment having run first.
        context = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_con, container, false);

        linerLayT = (LinearLayout) view.findViewById(R.id.messagesLayout);
        scrollW = (ScrollView) view.findViewById(R.id.scroll);

        // Relies on context from onCreate; a null result leaves the view empty apart from the
        // inflated layout.
        ticket = context.GetTicket(mParam1);

        if (ticket != null) {
            setTicketSeen();
            DeclareViews(view);
            PopulateView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the search field stays hidden while this
        // thread is shown.
        context.SetSearchVisible(false);
    }

    private void setTicketSeen() {
        // The request is made only when there are unread messages. TicketID must parse as an int,
        // otherwise parseInt throws NumberFormatException on the UI thread.
        if (ticket.UnreadMessageCount > 0) {
            new SetTicketMessagesRead(context, AppController.credentials, Integer.parseInt(ticket.TicketID), ticket).execute();
        }
    }

    private void DeclareViews(View view) {
        ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView);

        scrollW = (ScrollView) view.findViewById(R.id.scroll);
        linerLayT = (LinearLayout) view.findViewById(R.id.messagesLayout);
        commentSendBtn = (Button) view.findViewById(R.id.messageSendBtn);
        vsebinaKomentar = (EditText) view.findViewById(R.id.vsebinaKomentar);
        // A single Message is created per view and captured by the listener; each click overwrites
        // its fields, and this same instance is added to AppController.messages after a successful
        // send.
        final Message message = new Message();


        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing; text of only spaces still passes this check and is
                // sent.
                if(!vsebinaKomentar.getText().toString().isEmpty()) {

                    // Gives a zero-padded, 24-hour local time; the same string goes to the server
                    // and into the bubble drawn below.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                    message.isMessageFromMobileUser = true;

                    message.Sender = AppController.credentials.clientID;
                    message.SentTime = dateFormat.format(new Date());
                    message.TicketID = ticket.TicketID;
                    message.Text = vsebinaKomentar.getText().toString();

                    // The HTTP call runs on its own thread because Android throws
                    // NetworkOnMainThreadException for network I/O on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                URL url = new URL(Const.messageApi + "SendMessagePost");
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                                connection.setRequestProperty("Accept", "application/json");
                                connection.setDoOutput(true);
                                connection.setDoInput(true);


                                try {
                                    // Most fields come from the Message filled above, but
                                    // ClientHash is read straight from the global credentials;
                                    // isMessageFromMobileUser is sent as a literal true.
                                    JSONObject jsonParam = new JSONObject();


                                    jsonParam.put("Sender", message.Sender);
                                    jsonParam.put("ClientHash", AppController.credentials.hash);


                                    jsonParam.put("isMessageFromMobileUser", true);

                                    jsonParam.put("SentTime", message.SentTime);
                                    jsonParam.put("TicketID", message.TicketID);
                                    jsonParam.put("Text", message.Text);

                                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                                    // The body is encoded as UTF-8 to match the charset declared
                                    // in the Content-Type header.
                                    wr.write(jsonParam.toString().getBytes("UTF-8"));
                                    connection.getResponseMessage();
                                    wr.flush();
                                    wr.close();

                                    Log.i("STATUS",String.valueOf(connection.getResponseCode()));
                                    Log.i("MSG" , connection.getResponseMessage());
                                    // A status other than 200 is a failure, reported below.
                                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                                        throw new java.io.IOException(connection.getResponseMessage());

                                    // Reached only after a 200 status, since any other status
                                    // throws above.
                                    connection.disconnect();


                                    // Once added to the shared list, the message also shows
                                    // whenever PopulateDetails rebuilds the list. The user is told
                                    // it was sent only now that the server has taken it.
                                    context.runOnUiThread(() -> {
                                        AppController.messages.add(message);
                                        Toast.makeText(context, (context.getResources().getString(R.string.komentarPoslan)), Toast.LENGTH_LONG).show();
                                    });
                                }



                                catch (JSONException e) {
                                    // A JSON build error is only logged; the user sees neither the
                                    // success nor the error toast.
                                    e.printStackTrace();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                // Catches the IOException for a non-200 status as well as
                                // connection failures; Toast must be shown from the UI thread,
                                // hence runOnUiThread.
                                context.runOnUiThread(() -> Toast.makeText(context, (context.getResources().getString(R.string.napakaPosiljanjePodatkov1)), Toast.LENGTH_LONG).show());
                            }

                        }
                    });
                    // Called before the thread starts; it only hides the keyboard if a view has
                    // focus.
                    hideSoftKeyboard(getActivity());
                    thread.start();


                    // The disabled button does not depend on the server's answer.
                    // The button stays disabled until the view is created again, so one message
                    // can be sent per view.
                    commentSendBtn.setEnabled(false);

                    // The bubble is drawn right away, before the server answers, so it appears
                    // even if sending later fails. It gets only right gravity and the mobile-user
                    // background, not the width limit PopulateDetails sets.
                    TextView tw = new TextView(context);
                    final TextView spacer = new TextView(context);

                    tw.setGravity(Gravity.RIGHT);
                    tw.setBackgroundColor(Color.parseColor("#e3f1fc"));

                    String text = message.Sender + ": \n" + message.Text + " (" + message.SentTime + ")\n";
                    tw.setText(text);
                    linerLayT.addView(tw);

                    // An empty TextView used as a gap after the bubble.
                    spacer.setText("");
                    linerLayT.addView(spacer);


                }
            }
        });

    }

    /**
     * The keyboard is hidden through the focused view's window token; with no focused view there
     * is no token and nothing happens.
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


    private void PopulateView() {
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // PopulateDetails is the step here that adds the conversation to linerLayT; the scroll
        // below must come after it.
        PopulateHeader();
        PopulateDates();
        PopulateQR();
        PopulateDetails();
        PopulateImages();
        PopulateContactDate();
        PopulateDataEntry();
        PopulateShare();


        // post defers the scroll until after layout, so fullScroll sees the height of the newly
        // added views and lands on the last message.
        scrollW.post(new Runnable() {
            @Override
            public void run() {
                scrollW.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Maps category codes "0" to "15" to string resources; any other code leaves the empty string.
     * A null TicketCategory makes the switch throw NullPointerException.
     */
    private void PopulateHeader() {

        String kategorija = "";
        switch (ticket.TicketCategory) {
            case "0":
                kategorija = (context.getResources().getString(R.string.kategorija0));
                break;
            case "1":
                kategorija = (context.getResources().getString(R.string.kategorija1));
                break;
            case "2":
                kategorija = (context.getResources().getString(R.string.kategorija2));
                break;
            case "3":
                kategorija = (context.getResources().getString(R.string.kategorija3));
                break;
            case "4":
                kategorija = (context.getResources().getString(R.string.kategorija4));
                break;
            case "5":
                kategorija = (context.getResources().getString(R.string.kategorija5));
                break;
            case "6":
                kategorija = (context.getResources().getString(R.string.kategorija6));
                break;
            case "7":
                kategorija = (context.getResources().getString(R.string.kategorija7));
                break;
            case "8":
                kategorija = (context.getResources().getString(R.string.kategorija8));
                break;
            case "9":
                kategorija = (context.getResources().getString(R.string.kategorija9));
                break;
            case "10":
                kategorija = (context.getResources().getString(R.string.kategorija10));
                break;
            case "11":
                kategorija = (context.getResources().getString(R.string.kategorija11));
                break;
            case "12":
                kategorija = (context.getResources().getString(R.string.kategorija12));
                break;
            case "13":
                kategorija = (context.getResources().getString(R.string.kategorija13));
                break;
            case "14":
                kategorija = (context.getResources().getString(R.string.kategorija14));
                break;
            case "15":
                kategorija = (context.getResources().getString(R.string.kategorija15));
                break;
        }
    }

    private void PopulateDates() {

    }

    private void PopulateQR() {

    }

    private void PopulateDetails() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the screen width is used, to cap bubble width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;


        // Reads the shared list by index on the UI thread; messages added later by the send thread
        // are posted through runOnUiThread, so they do not change the list during this loop.
        for (int i = 0; i < AppController.messages.size(); i++) {
            TextView tw = new TextView(context);
            TextView dateView = new TextView(context);


            // Mobile-user messages get right gravity and the light-blue background; others keep
            // the default left alignment with a grey background.
            if (AppController.messages.get(i).isMessageFromMobileUser) {
                LinearLayout.LayoutParams tViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                tViewParams.gravity = Gravity.RIGHT;
                tw.setLayoutParams(tViewParams);
                // Caps each bubble at three quarters of the screen width, e.g. 1080 px wide gives
                // (int)(810.0) = 810 px.
                tw.setMaxWidth((int)(width*0.75));
                tw.setGravity(Gravity.RIGHT);
                dateView.setGravity(Gravity.RIGHT);
                // The timestamp line is drawn at 9sp, smaller than the message text.
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
                tw.setBackgroundColor(Color.parseColor("#e3f1fc"));

                // Replaces the two characters backslash and n, as they arrive in the text, with a
                // real line break, so "a\nb" typed that way shows on two lines.
                String text = AppController.messages.get(i).Sender + ": \n" + AppController.messages.get(i).Text.replace("\\n", System.getProperty("line.separator"));
                tw.setText(text);
                linerLayT.addView(tw);

                // The trailing newline gives a blank line between one message's time and the next
                // bubble.
                String datum = "(" + AppController.messages.get(i).SentTime + ") \n";
                dateView.setText(datum);

                linerLayT.addView(dateView);
            } else {
                LinearLayout.LayoutParams tViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                tw.setLayoutParams(tViewParams);
                tw.setMaxWidth((int)(width*0.75));
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP,9);
                tw.setBackgroundColor(Color.parseColor("#D3D3D3"));

                String text = AppController.messages.get(i).Sender + ": \n" + AppController.messages.get(i).Text.replace("\\n", System.getProperty("line.separator"));
                tw.setText(text);
                linerLayT.addView(tw);

                String datum = "(" + AppController.messages.get(i).SentTime + ") \n";
                dateView.setText(datum);

                linerLayT.addView(dateView);
            }
        }


    }

    /**
     * Treats text as HTML if it contains a closing or self-closing tag marker: "<b>x</b>" and
     * "<br/>" match, "<br>" and "a < b" do not.
     */
    private boolean TextIsHTML(String text) {
        return text.contains("</") || text.contains("/>");
    }

    private void PopulateImages() {

    }

    private void PopulateContactDate() {

    }

    private void PopulateDataEntry() {

    }

    private void PopulateShare() {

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
     * Confirms on the server that a ticket's messages were read and, on success, updates the local
     * counters.
     */
    class SetTicketMessagesRead extends AsyncTask<String, String, String> {

        private Credentials credentials;
        private Context ctx;
        private int ID;
        private Ticket ticket;

        public SetTicketMessagesRead(Context ctx, Credentials credentials, int ID, Ticket ticket) {
            this.credentials = credentials;
            this.ctx = ctx;
            this.ID = ID;
            this.ticket = ticket;
        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                //Ustvari HttpGet request
                String url = Const.api + "ConfirmMessagesRead/" + String.valueOf(ID);

                // A GET to Const.api + "ConfirmMessagesRead/" + the ticket number; any exception
                // is swallowed, which leaves both counters unchanged.
                HttpGet httpGet = new HttpGet(url);


                //Ustvari HttpClient
                HttpClient client = new DefaultHttpClient();


                //Izvedi request
                HttpResponse response = client.execute(httpGet);

                //Status code requesta
                int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // Subtracts this ticket's unread count from the global total before zeroing
                    // it, e.g. global 5 and ticket 2 give global 3 and ticket 0. The order
                    // matters: zeroing first would subtract nothing.
                    AppController.UnreadMessageCount -= ticket.UnreadMessageCount;
                    ticket.UnreadMessageCount = 0;
                }
            } catch(Exception e) {
            }
            // Nothing is passed on to the UI thread; the counters are changed directly from the
            // background thread.
            return null;
        }
    }

    /**
     * Renders finaldata as a square black-and-white QR bitmap sized from the screen width.
     */
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap> {
        private String finaldata;

        public ShowQRCodeTask(String finaldata) {
            this.finaldata = finaldata;
        }

        @Override
        protected Bitmap doInBackground(String... string) {

            QRCodeWriter writer = new QRCodeWriter();
            try {


                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

                // UTF-8 lets non-ASCII text be encoded; MARGIN 1 keeps a one-module quiet zone
                // around the code.
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hintMap.put(EncodeHintType.MARGIN, 1);

                Display display = context.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // Two thirds of the width by integer division, e.g. 1080 gives 1080 - 360 = 720,
                // and 1081 gives 1081 - 360 = 721.
                int size2 = width - (width / 3);

                BitMatrix bitMatrix = writer.encode(finaldata, BarcodeFormat.QR_CODE, size2, size2, hintMap);
                // Bitmap size is read back from the matrix instead of reusing size2.
                int width2 = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
                Bitmap bmp = Bitmap.createBitmap(width2, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width2; x++) {
                    for (int y = 0; y < height; y++) {
                        // One setPixel call per matrix cell, so a 720 by 720 code needs 518,400
                        // calls.
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                return bmp;

            } catch (WriterException e) {
                e.printStackTrace();
                // An encoding failure yields a null bitmap instead of an exception.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {

        }
    }

    /**
     * Posts arg0[1] to the URL in arg0[0] as "PostData=" plus the value, and returns the response
     * body as a String.
     */
    private class SendDeviceDetails extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... arg0) {
            StringBuilder buffer = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(arg0[0]).openConnection();

                conn.setRequestMethod("POST");

                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // Both arg0[0] and arg0[1] must be present, or an ArrayIndexOutOfBoundsException
                // is thrown before the try can catch anything past the array access.
                wr.writeBytes("PostData=" + arg0[1]);
                wr.flush();
                wr.close();

                InputStream response = conn.getInputStream();

                InputStreamReader isReader = new InputStreamReader(response);
                // Reads one char at a time until read returns -1 at end of stream, decoding with
                // the platform default charset.
                int data = isReader.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isReader.read();
                    buffer.append(current);
                }

            } catch (Exception e) {

                // On any failure the result is whatever was read before the error, which may be an
                // empty string.
                e.printStackTrace();

            } finally {
                // Runs on success and failure alike, so the connection is released either way.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return buffer.toString();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void RefreshLikeImg() {

    }

    private String getTypeString() {
        return "";
    }

}
