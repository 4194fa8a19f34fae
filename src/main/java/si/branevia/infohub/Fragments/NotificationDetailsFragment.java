/*
 * Shows one notification in full inside MainActivity and lets the user like it, delete it or
 * comment on it. onCreateView drives the screen. It fetches the notification from the activity by
 * the int passed to newInstance and marks it read. It then binds the view fields in DeclareViews
 * and fills them through PopulateView, so every Populate method assumes both the notification and
 * the views are set. Network work runs off the UI thread: a plain Thread posts comments,
 * SetNotificationRead confirms reading and ShowQRCodeTask renders the coupon QR bitmap. Results
 * reach the views on the UI thread. The liked, read and visible flags are set on the object that
 * GetNotification returned.
 */
package si.branevia.infohub.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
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
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import si.branevia.Eboxx.Models.Comment;
import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.Activities.MapsActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Const;
import si.branevia.infohub.Helpers.SquareImage;
import si.branevia.infohub.Helpers.SquareNetworkImage;
import si.branevia.infohub.Helpers.TimeHelper;
import si.branevia.infohub.Models.Credentials;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.Models.Ticket;
import si.branevia.infohub.R;

/**
 * Lifecycle order matters here: newInstance stores the key, onCreate reads it back and caches the
 * host activity, and onCreateView does all lookup and binding. onAttach and onDetach only call
 * through to the superclass.
 */
public class NotificationDetailsFragment extends Fragment {
    /**
     * Set from the "param1" argument in onCreate and handed to MainActivity.GetNotification in
     * onCreateView. It stays 0 when the fragment has no arguments.
     */
    private int mParam1;
    /**
     * The host activity, cast once in onCreate. The cast throws ClassCastException if any other
     * activity hosts the fragment. It supplies the Context for toasts, dialogs, intents and
     * resources, and the runOnUiThread used by the comment thread.
     */
    private MainActivity context;
    /**
     * Taken from the AppController singleton when the fragment is constructed; PopulateView
     * fetches it again if it is null.
     */
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private NetworkImageView thumbNail;
    /**
     * These view fields are filled only by DeclareViews, which runs only when a notification was
     * found, so no other method may touch them before that.
     */
    private TextView title, details, received, startDate, endDate, claimDate, discount, limited, longDetails, loyaltyReached, loyaltyRequired, moreUrl, moreUrl1, moreUrl2;
    private ImageView qrCouponImg, likeBtn;
    private LinearLayout messageInfo, offerInfo, claimDateLayout, discountLayout, limitedLayout, detailsLayout, imagesLayout, qrCodeLayout;
    private RelativeLayout loyaltyLayout;
    private ProgressBar loyaltyProgress;
    private WebView webDescription;

    private LinearLayout dataEntryBtn,komentarBox, dataEntryLayout, webBtn, emailBtn, locationLayout, phoneBtn, locationBtn;
    private FrameLayout komentarBoxHead;
    /**
     * The notification being shown. Every Populate method and click handler dereferences it and
     * its Segment without null checks, so they rely on onCreateView having found one.
     */
    private Notification notification;
    private TextView SegmentName, SegmentAddress1, SegmentAddress2, phoneText, emailText, webText, privacyText, legalText, locationText, deleteMessage,
            detailsHeader, titleProviderText;
    private SquareImage facebook, twitter, google;
    /**
     * Image carousel filled by PopulateImages, one slide per non-null picture URL.
     */
    private SliderLayout mDemoSlider;
    private SquareNetworkImage qrCodeSegment1;
    private List<Ticket> ticketList;

    private TextView toTicketBtn;
    private Button commentSendBtnK, goToButon;
    private EditText naslovKomentarK, vsebinaKomentarK;

    /**
     * Binds every view field from the inflated layout and wires the comment send button. It must
     * run before PopulateView, which reads these fields.
     */
    private void DeclareViews(View v){
        ScrollView sv= (ScrollView) v.findViewById(R.id.scrollView);
        thumbNail = (NetworkImageView) v.findViewById(R.id.not_item_logo);
        titleProviderText = (TextView) v.findViewById(R.id.title_provider_text);
        title = (TextView) v.findViewById(R.id.not_item_title);
        details = (TextView) v.findViewById(R.id.not_item_details);
        messageInfo = (LinearLayout) v.findViewById(R.id.not_item_message_expandable);
        offerInfo = (LinearLayout) v.findViewById(R.id.not_item_offer_expandable);
        received = (TextView) v.findViewById(R.id.not_item_date_received);
        startDate = (TextView) v.findViewById(R.id.not_item_start_date);
        endDate = (TextView) v.findViewById(R.id.not_item_end_date );
        claimDate = (TextView) v.findViewById(R.id.not_item_claim_date);
        komentarBox = (LinearLayout) v.findViewById(R.id.komentarBox);
        komentarBoxHead = (FrameLayout) v.findViewById(R.id.komentarBoxHead);
        claimDateLayout = (LinearLayout) v.findViewById(R.id.not_item_claim_layout);
        discountLayout = (LinearLayout) v.findViewById(R.id.not_item_discount_layout);
        limitedLayout = (LinearLayout) v.findViewById(R.id.not_item_limited_layout);
        loyaltyLayout = (RelativeLayout) v.findViewById(R.id.not_item_loyalty_progress_layout);
        locationBtn = (LinearLayout) v.findViewById(R.id.locationBtn);
        loyaltyProgress = (ProgressBar) v.findViewById(R.id.not_item_progress);
        loyaltyReached = (TextView) v.findViewById(R.id.not_item_loyalty_reached);
        loyaltyRequired = (TextView) v.findViewById(R.id.not_item_loyalty_required);
        discount = (TextView) v.findViewById(R.id.not_item_discount);
        limited = (TextView) v.findViewById(R.id.not_item_limited);
        qrCouponImg = (ImageView) v.findViewById(R.id.couponQrImg);
        qrCodeLayout = (LinearLayout) v.findViewById(R.id.qrCodeLayout);
        detailsLayout = (LinearLayout) v.findViewById(R.id.detailsLayout);
        longDetails = (TextView) v.findViewById(R.id.not_item_long_details);
        moreUrl = (TextView) v.findViewById(R.id.not_item_more_url);
        moreUrl1 = (TextView) v.findViewById(R.id.not_item_more_url1);
        moreUrl2 = (TextView) v.findViewById(R.id.not_item_more_url2);
        imagesLayout = (LinearLayout) v.findViewById(R.id.imagesLayout);
        mDemoSlider = (SliderLayout)v.findViewById(R.id.slider);


        SegmentName = (TextView) v.findViewById(R.id.not_item_segment_name);
        SegmentAddress1 = (TextView) v.findViewById(R.id.not_item_address1);
        SegmentAddress2 = (TextView) v.findViewById(R.id.not_item_address2);
        phoneText = (TextView) v.findViewById(R.id.not_item_phone);

        emailText = (TextView) v.findViewById(R.id.not_item_email);
        webText = (TextView) v.findViewById(R.id.not_item_web);
        phoneBtn = (LinearLayout) v.findViewById(R.id.phoneBtn);
        emailBtn = (LinearLayout) v.findViewById(R.id.emailBtn);
        webBtn = (LinearLayout) v.findViewById(R.id.webBtn);
        dataEntryLayout = (LinearLayout) v.findViewById(R.id.dataEntryLayout);
        dataEntryBtn = (LinearLayout) v.findViewById(R.id.dataEntryBtn);
        deleteMessage = (TextView) v.findViewById(R.id.deleteMessage);
        likeBtn = (ImageView) v.findViewById(R.id.not_item_like_btn);
        locationLayout = (LinearLayout) v.findViewById(R.id.locationLayout);
        locationText = (TextView) v.findViewById(R.id.locationText);
        webDescription = (WebView) v.findViewById(R.id.not_item_web_descr);
        detailsHeader = (TextView) v.findViewById(R.id.textView25);

        commentSendBtnK = (Button)v.findViewById(R.id.commentSendBtnK);
        naslovKomentarK = (EditText) v.findViewById(R.id.naslovKomentarK);
        vsebinaKomentarK = (EditText) v.findViewById(R.id.vsebinaKomentarK);

        // Both the title and body fields must be non-empty. Otherwise the click does nothing and
        // the button stays enabled.
        commentSendBtnK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!naslovKomentarK.getText().toString().isEmpty() && !vsebinaKomentarK.getText().toString().isEmpty()){
                    // The request runs on a background thread because Android throws
                    // NetworkOnMainThreadException for network use on the main thread. Any
                    // exception, including a JSON error, leaves sent false, which produces the
                    // failure toast and re-enables the button.
                    Thread sendComment = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean sent = false;
                            try {

                                // POSTs a JSON body to Const.hostApi + "SendCommentPost",
                                // declaring UTF-8 JSON in the Content-Type header and asking for
                                // JSON back.
                                URL url = new URL(Const.hostApi + "SendCommentPost");
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("POST");
                                conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
                                conn.setRequestProperty("Accept","application/json");
                                // Enable writing
                                conn.setDoOutput(true);
                                // Enable reading
                                conn.setDoInput(true);
                                try {
                                    // The Comment model is filled first and then copied field by
                                    // field into the JSON. The keys are the names the server
                                    // receives, so renaming one changes the request.
                                    Comment comment = new Comment();
                                    comment.Naslov = naslovKomentarK.getText().toString();
                                    comment.Vsebina = vsebinaKomentarK.getText().toString();

                                    // Datum is sent as Date.toString() text in the device's
                                    // default time zone, not as epoch milliseconds.
                                    comment.Datum = new Date();
                                    // notification.Segment and AppController.credentials must be
                                    // non-null here. A NullPointerException is not a
                                    // JSONException, so it falls through to the outer catch and is
                                    // reported as a failed send.
                                    comment.SegmentID = notification.Segment.ID;
                                    comment.ClientID = AppController.credentials.clientID;
                                    comment.ClientHash = AppController.credentials.hash;
                                    comment.NotificationID = notification.ID;

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("ClientID", comment.ClientID);
                                    jsonObject.put("ClientHash", comment.ClientHash);
                                    jsonObject.put("NotificationID", comment.NotificationID);
                                    jsonObject.put("SegmentID", comment.SegmentID);
                                    jsonObject.put("Datum", comment.Datum.toString());
                                    jsonObject.put("Vsebina", comment.Vsebina);
                                    jsonObject.put("Naslov", comment.Naslov);


                                    // The body is written as UTF-8 bytes to match the charset
                                    // declared in the Content-Type header.
                                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                                    wr.write(jsonObject.toString().getBytes("UTF-8"));
                                    wr.flush();
                                    wr.close();

                                    // Reading the response code completes the request; only a 200
                                    // answer counts as sent.
                                    sent = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                                    // getResponseCode is called again only for logging.
                                    // HttpURLConnection keeps the code it already read, so no
                                    // second request is made.
                                    Log.i("STATUS", String.valueOf(conn.getResponseCode()));
                                    Log.i("MSG" , conn.getResponseMessage());

                                    conn.disconnect();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Copied into a final local so the UI runnable can read it; the
                            // anonymous class cannot capture the non-final sent.
                            final boolean commentSent = sent;
                            // Toasts and the button may only be touched on the UI thread, so the
                            // outcome is posted through the activity.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast appears once the server has answered.
                                    if (commentSent) {
                                        Toast.makeText(context, context.getResources().getString(R.string.komentarPoslan), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.napakaPosiljanjePodatkov1), Toast.LENGTH_LONG).show();
                                        commentSendBtnK.setEnabled(true);
                                    }
                                }
                            });
                        }
                    });
                    // The keyboard is closed on the UI thread as soon as the send starts, while
                    // the request runs in the background.
                    hideSoftKeyboard(getActivity());
                    sendComment.start();
                    // Disabling the button allows one comment per view. It is enabled again when
                    // the send fails or when the view is inflated anew.
                    commentSendBtnK.setEnabled(false);
                }
            }


        });
    }

    /**
     * Closes the soft keyboard for whichever view currently has focus in the given activity. When
     * nothing has focus there is no window token to use, and the call is skipped. HIDE_NOT_ALWAYS
     * does not hide a keyboard that was forced open.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View currentFocusView = activity.getCurrentFocus();
        if (currentFocusView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Puts param1 in the arguments Bundle rather than a field. The framework restores arguments
     * when it recreates the fragment through the empty constructor, so mParam1 survives rotation
     * or process death.
     */
    public static NotificationDetailsFragment newInstance(int param1) {
        NotificationDetailsFragment fragment = new NotificationDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt("param1");
        }
        context = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notification_details, container, false);
        // GetNotification may return null. In that case the inflated layout is returned
        // unpopulated and no view field is bound.
        notification= context.GetNotification(mParam1);

        if(notification != null){
            // Content may hold the two characters backslash and n in place of real line breaks.
            // Each such pair becomes the platform line separator, so Hi\nthere with a literal
            // backslash shows on two lines. This must happen before PopulateHeader puts Content
            // into the details view.
            notification.Content = notification.Content.replace("\\n", System.getProperty("line.separator"));
            // Marks the notification read before the views are bound. The server call runs in its
            // own task and does not wait for the layout.
            setNotificationSeen();
            DeclareViews(v);
            PopulateView();
        }
        // For system messages both the comment box and its header are hidden, leaving no way to
        // send a comment. The null check comes first because komentarBox is only bound when a
        // notification exists.
        if(notification != null && notification.isSystemMessage){
            komentarBox.setVisibility(View.GONE);
            komentarBoxHead.setVisibility(View.GONE);
        }
        return v;
    }



    @Override
    public void onResume(){
        // Each time the fragment resumes, it asks the activity to hide its search control.
        super.onResume();
        context.SetSearchVisible(false);
    }

    private void setNotificationSeen(){
        // sporoči strežniku, da je notifikacija "PRECITANA"
        if(!notification.isRead) {
            // isRead is set before the task starts, so opening the same notification object again
            // sends no second confirmation, even if the first request failed.
            notification.isRead = true;
            new SetNotificationRead(context, AppController.credentials, notification.ID).execute();
        }
    }

    /**
     * Each Populate method sets the visibility of its own section from the notification's fields,
     * after the image loader is made non-null for the header logo.
     */
    private void PopulateView() {
        if(imageLoader==null)
            imageLoader= AppController.getInstance().getImageLoader();

        PopulateHeader();
        PopulateDates();
        PopulateQR();
        PopulateDetails();
        PopulateImages();

        PopulateContactDate();
        PopulateDataEntry();
        PopulateShare();
    }

    private void PopulateShare() {
        deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so back or an outside tap does not close the dialog. The user
                // must pick one of the two buttons, and either one dismisses it.
                builder.setCancelable(false);
                builder.setTitle("Izbris obvestila");
                builder.setMessage("Ali ste prepričani, da želite izbrisati to obvestilo?");

                builder.setPositiveButton("DA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification is hidden rather than removed. Visible is cleared on
                        // the object, the activity pops this screen, and SaveNot is then called to
                        // persist the change.
                        notification.Visible = false;
                        context.onBackPressed();
                        context.SaveNot();
                    }
                }).setNegativeButton("NE ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    private void PopulateDataEntry() {
        int type = notification.TypeOfNotification;
    }

    /**
     * Fills the provider's name and address and sets up the map, phone, email and website actions.
     * Each optional contact row is shown only when its value is non-null.
     */
    private void PopulateContactDate() {
        SegmentName.setText(notification.Segment.Title);
        SegmentAddress1.setText(notification.Segment.Address);
        // City is set only when present, so a null City leaves whatever text the layout defines.
        if (notification.Segment.City!=null) {
            SegmentAddress2.setText(notification.Segment.City);
        }

        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MapsActivity receives the address and the provider title as extras under the
                // keys "address" and "title".
                Intent i = new Intent(context, MapsActivity.class);
                Bundle bundle = new Bundle();
                // Address and city, joined with ", ", are passed to the map screen.
                bundle.putString("address", notification.Segment.Address + ", " + notification.Segment.City);
                bundle.putString("title",  notification.Segment.Title);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        // The phone row is shown and dialable whenever Phone is non-null. An empty string still
        // shows the row.
        if (notification.Phone!=null) {

            phoneBtn.setVisibility(View.VISIBLE);
            phoneText.setText( notification.Phone);
            phoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission; the user still has to press call.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" +  notification.Phone));
                    startActivity(intent);
                }
            });
        } else {
            phoneBtn.setVisibility(View.GONE);
        }

        // The address shown and used as recipient is notification.Email.
        if (notification.Email!=null) {

            emailBtn.setVisibility(View.VISIBLE);
            emailText.setText( notification.Email);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent through a chooser with an empty title, the address as the only
                    // recipient, and an empty subject and body.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent
                            .putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[] { notification.Email });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
            });
        } else {
            emailBtn.setVisibility(View.GONE);
        }

        // Website is read from the Segment, unlike Phone and Email, which come from the
        // notification itself.
        if (notification.Segment.Website!=null) {

            webBtn.setVisibility(View.VISIBLE);
            webText.setText( notification.Segment.Website);

            webBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url =  notification.Segment.Website;
                    if (!url.contains("http") && !url.contains("https")) {
                        url = "http://" + url;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            });
        } else {
            webBtn.setVisibility(View.GONE);
        }
    }

    private void PopulateHeader(){
        // NetworkImageView loads LogoPath through the shared Volley ImageLoader. The caption below
        // combines the type label and the provider title with " | ".
        thumbNail.setImageUrl(notification.Segment.LogoPath,imageLoader);
        title.setText(notification.Title);
        details.setText(notification.Content);
        titleProviderText.setText(getTypeString() + " | " +notification.Segment.Title);
        RefreshLikeImg();
        // Liking only flips isLiked on the notification object and redraws the icon; no request is
        // sent here.
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification.isLiked=  !notification.isLiked;
                RefreshLikeImg();
            }
        });
    }
    /**
     * Shows the liked or not_liked drawable to match isLiked. It is called when the header is
     * bound and after each toggle.
     */
    private void RefreshLikeImg(){
        if (notification.isLiked){
            likeBtn.setImageResource(R.drawable.liked);
        } else {
            likeBtn.setImageResource(R.drawable.not_liked);
        }
    }

    /**
     * Maps TypeOfNotification to a string resource. 0 gives sporocilo, 1 and 5 both give ponudba,
     * 2 gives karticaZvestobe, 3 kupon, 4 happyHour and 6 QRkupon. Any other value, such as 7 or
     * -1, falls back to sporocilo.
     */
    private String getTypeString(){
        switch (notification.TypeOfNotification){
            case 0:
                return context.getResources().getString(R.string.sporocilo);
            case 1:
                return context.getResources().getString(R.string.ponudba);
            case 2:
                return context.getResources().getString(R.string.karticaZvestobe);
            case 3:
                return context.getResources().getString(R.string.kupon);
            case 4:
                return context.getResources().getString(R.string.happyHour);
            case 5:
                return context.getResources().getString(R.string.ponudba);
            case 6:
                return context.getResources().getString(R.string.QRkupon);
        }
        return context.getResources().getString(R.string.sporocilo);
    }

    private void PopulateDates() {
        // Type 0 shows the message block with only the sent date. Every other type shows the offer
        // block, which dereferences notification.Offer, so those notifications need an Offer.
        if(notification.TypeOfNotification==0){
            messageInfo.setVisibility(View.VISIBLE);
            offerInfo.setVisibility(View.GONE);
            received.setText(TimeHelper.GetDateFromEpoch(notification.SentMiliSeconds));

        }else{
            messageInfo.setVisibility(View.GONE);
            offerInfo.setVisibility(View.VISIBLE);
            startDate.setText(TimeHelper.GetDateFromEpoch(notification.Offer.StartDateMiliSeconds));
            endDate.setText(TimeHelper.GetDateFromEpoch(notification.Offer.ExpiresMiliSeconds));

            // The claim date row appears only when RewardExpiration is neither null nor the empty
            // string.
            if(notification.Offer.RewardExpiration !=null){
                if(!notification.Offer.RewardExpiration.equals("")) {
                    claimDate.setText(TimeHelper.GetDateFromEpoch(notification.Offer.RewardExpiration));
                    claimDateLayout.setVisibility(View.VISIBLE);

                }else{
                    claimDateLayout.setVisibility(View.GONE);
                }
            }else{
                claimDateLayout.setVisibility(View.GONE);
            }
            // The discount row is limited to type 1 with a positive Discount; a Discount of 15
            // gives the text "-15%". Type 5 shares type 1's label but never shows a discount.
            if(notification.TypeOfNotification==1&& notification.Offer.Discount>0) {
                discountLayout.setVisibility(View.VISIBLE);
                discount.setText(String.valueOf("-"+notification.Offer.Discount+"%"));
            }else{
                discountLayout.setVisibility(View.GONE);
            }

            // Loyalty progress applies to type 2 only. When CouponGained equals CouponRequired,
            // including both being 0, the bar gets the red rounded drawable and the reward text,
            // and the reached count is cleared.
            if(notification.TypeOfNotification==2){

                if(notification.Offer.CouponGained==notification.Offer.CouponRequired){
                    loyaltyProgress.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.border_red_rounded));
                    loyaltyRequired.setText(context.getResources().getString(R.string.nagradaPridobljena));
                    loyaltyRequired.setTextColor(Color.WHITE);
                    loyaltyReached.setText("");
                }else{
                    loyaltyReached.setText(String.valueOf(notification.Offer.CouponGained));
                    loyaltyRequired.setText("/"+String.valueOf(notification.Offer.CouponRequired));
                    // The counts are converted to double so the ratio is not cut to 0 by integer
                    // division. With 3 of 8 coupons, 3.0/8.0*100 = 37.5, and the cast gives 37.
                    double t =notification.Offer.CouponGained;
                    double n = notification.Offer.CouponRequired;
                    loyaltyProgress.setProgress((int) ((t/n)*100));

                }


            }else{
                loyaltyLayout.setVisibility(View.GONE);
            }


            // The items-left row uses the same null-or-empty rule as the claim date and shows
            // ItemsLeft as given.
            if(notification.Offer.ItemsLeft!=null) {
                if (!notification.Offer.ItemsLeft.equals("")) {
                    limitedLayout.setVisibility(View.VISIBLE);
                    limited.setText(notification.Offer.ItemsLeft);
                }else{
                    limitedLayout.setVisibility(View.GONE);
                }
            }else{
                limitedLayout.setVisibility(View.GONE);
            }


        }
    }
    private void PopulateQR() {
        // Only type 6 gets a QR code. The encoded text joins Const.hostApi + "UseLoyalty", the
        // offer ID, the segment ID, a fixed 0 and the client ID with slashes. For offer 10,
        // segment 4 and client 77 it ends in UseLoyalty/10/4/0/77.
        if(notification.TypeOfNotification!=6){
            qrCodeLayout.setVisibility(View.GONE);
        }else{
            qrCodeLayout.setVisibility(View.VISIBLE);

            String data = Const.hostApi + "UseLoyalty" + "/" + notification.Offer.ID + "/" + notification.Segment.ID + "/" + 0 + "/" +  AppController.credentials.clientID;

            // The bitmap is built in ShowQRCodeTask, so encoding and the per-pixel loop run off
            // the UI thread. The layout stays visible until the task finishes, and the task hides
            // it on failure.
            new ShowQRCodeTask(data).execute();
        }
    }
    private void PopulateDetails() {
        // The details block is hidden only when Description, LongMessage and LocationString are
        // all null. Otherwise each part decides its own visibility.
        if(notification.Description==null && notification.LongMessage==null && notification.LocationString == null){
            detailsLayout.setVisibility(View.GONE);
        }else{

            detailsLayout.setVisibility(View.VISIBLE);
            //loc
            if(notification.LocationString != null ) {
                locationLayout.setVisibility(View.VISIBLE);
                // An UnderlineSpan from index 0 to the text's length underlines the whole location
                // string.
                SpannableString content = new SpannableString(notification.LocationString);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                locationText.setText(content);
                locationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {

                locationLayout.setVisibility(View.GONE);
            }

            if(notification.Description!=null) {
                longDetails.setVisibility(View.VISIBLE);
                // HTML descriptions go to the WebView and plain text to the TextView, so only one
                // of the two is visible.
                if (TextIsHTML(notification.Description)) {
                    // Windows line breaks become <br /> tags because HTML rendering would
                    // otherwise collapse them into spaces.
                    String replace = notification.Description.replace("\r\n", "<br />");
                    longDetails.setVisibility(View.GONE);
                    webDescription.setVisibility(View.VISIBLE);
                    webDescription.setBackgroundColor(Color.parseColor("#eff2f3"));
                    // A null base URL loads the markup as data with no origin for relative links.
                    // The background colour is set before loading.
                    webDescription.loadDataWithBaseURL(null, replace, "text/html", "UTF-8", null);

                }
                else {
                    longDetails.setVisibility(View.VISIBLE);
                    webDescription.setVisibility(View.GONE);
                    longDetails.setText(notification.Description);
                }
            } else {
                longDetails.setVisibility(View.GONE);
            }

            if(notification.LongMessage!=null) {
                moreUrl.setText(notification.LongMessage);
                moreUrl.setPaintFlags(moreUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                moreUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = notification.LongMessage;
                        if (!url.contains("http") && !url.contains("https")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                });
            }
            if(notification.LongMessage2!=null) {
                moreUrl1.setText(notification.LongMessage2);
                moreUrl1.setPaintFlags(moreUrl1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                moreUrl1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url =  notification.LongMessage2;
                        if (!url.contains("http") && !url.contains("https")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                });
            }
            if(notification.LongMessage3!=null) {
                moreUrl2.setText(notification.LongMessage3);
                moreUrl2.setPaintFlags(moreUrl2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                moreUrl2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = notification.LongMessage3;
                        if (!url.contains("http") && !url.contains("https")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Treats text as HTML when it contains "</" or "/>". So "<b>Sale</b>" and "a<br/>b" count,
     * while text with only opening tags such as "<br>" is shown as plain text.
     */
    private boolean TextIsHTML(String text) {
        boolean found = false;
        if(text.contains("</") || text.contains("/>")){
            found = true;
        }
            return found;
    }

    private void PopulateImages() {
        // Builds the slider only when the first picture URL is set, then adds each of the later
        // four that is non-null, so gaps are allowed. PictureUrl and PictureUrl2 alone give slides
        // "1" and "3". Without PictureUrl the whole images section is hidden, even if later URLs
        // exist.
        if(notification.PictureUrl!=null){
            HashMap<String, String> file_maps = new HashMap<String, String>();

            file_maps.put("1", notification.PictureUrl);
             if (notification.PictureUrl1!=null) {
                 file_maps.put("2", notification.PictureUrl1);
             }
            if (notification.PictureUrl2!=null) {

                file_maps.put("3", notification.PictureUrl2);
            }
            if (notification.PictureUrl3!=null) {

                file_maps.put("4", notification.PictureUrl3);
            }
            if (notification.PictureUrl4!=null) {

                file_maps.put("5", notification.PictureUrl4);
            }


            for(String name : file_maps.keySet()){
                // Each slide shows its key as the caption, scales its image to fit inside the
                // slide, and carries the key again as "extra" in its bundle.
                TextSliderView textSliderView = new TextSliderView(context);
                textSliderView
                        .description(name)
                        .image(file_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.CenterInside);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra",name);

                mDemoSlider.addSlider(textSliderView);
            }
            // The transition and indicator presets are applied after all slides have been added.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setDuration(10000);

        }else{
            imagesLayout.setVisibility(View.GONE);
        }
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
     * Confirms reading with a GET to Const.api + "ConfirmRead/" followed by the client ID, the
     * notification ID and the hash, separated by slashes. For client 77 and notification 345 the
     * path continues ConfirmRead/77/345/ and then the hash. Any exception is caught and ignored,
     * and the task returns null in every case.
     */
    class SetNotificationRead extends AsyncTask<String, String, String> {
        private int ID;
        private Credentials credentials;
        private Context ctx;

        public SetNotificationRead(Context ctx, Credentials creds, int ID) {
            this.credentials = creds;
            this.ctx = ctx;
            this.ID = ID;
        }


        @Override
        protected String doInBackground(String... params) {
            try {

                String link = Const.api + "ConfirmRead/" + credentials.clientID + "/" + String.valueOf(ID) + "/" +  credentials.hash;

                HttpGet req = new HttpGet(link);
                HttpClient client = new DefaultHttpClient();
                HttpResponse res = client.execute(req);
                int status = res.getStatusLine().getStatusCode();

            } catch (Exception e) {

            }
            return null;
        }
    }
    /**
     * POSTs data[1] to the URL in data[0] as a body of "PostData=" followed by the value, then
     * reads the whole response one character at a time. It returns the text read, or an empty
     * string when any step throws. That includes a call with fewer than two arguments, whose index
     * error is caught too. The connection is closed in finally on both paths.
     */
    private class SendDeviceDetails extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... data) {
            // Create URL
            URL endpoint ;
            String resTxt = "";
            HttpURLConnection  myConnection = null;
            try {
                endpoint = new URL(data[0]);

                myConnection = (HttpURLConnection) endpoint.openConnection();

                myConnection.setRequestMethod("POST");
                myConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(myConnection.getOutputStream());
                wr.writeBytes("PostData=" + data[1]);
                wr.flush();
                wr.close();

                //read response
                InputStream in =  myConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);

                int read = reader.read();

                while(read!= -1){
                    char c = (char) read;
                    resTxt+=c;
                    read = reader.read();
                }



            } catch (Exception e) {
                e.printStackTrace();
            }  finally {
                if(myConnection != null)
                    myConnection.disconnect();
            }


            return resTxt;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }
    /**
     * Renders finaldata as a square QR bitmap in the background and shows it in qrCouponImg, or
     * hides the QR section if encoding fails.
     */
    class ShowQRCodeTask extends AsyncTask<String, String, Bitmap> {
        private String finaldata ;
        public ShowQRCodeTask(String finaldata) {
            this.finaldata = finaldata;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;


            QRCodeWriter writer = new QRCodeWriter();
            try {

                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

                // white border size of just 1
                hintMap.put(EncodeHintType.MARGIN, 1);
                // Both sides are taken from the screen width, so the code is square, two thirds of
                // the width on each side. A 1080 px wide screen gives 1080 - 360 = 720 px. Integer
                // division rounds the third down, so 1000 gives 1000 - 333 = 667.
                Display display = context.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height =size.x;

                width = width -width/3;
                height = height -height/3;

                BitMatrix bitMatrix = writer.encode(finaldata, BarcodeFormat.QR_CODE, width, height ,hintMap);
                        // The bitmap takes the matrix's own width and height, so it follows
                        // whatever size the encoder returns rather than the requested one.
                        int width2 = bitMatrix.getWidth();
                        int height2 = bitMatrix.getHeight();
                        // RGB_565 has no alpha channel, which is enough for a black-and-white
                        // image. Each set module becomes black and each clear one white.
                        Bitmap bmp = Bitmap.createBitmap(width2, height2, Bitmap.Config.RGB_565);
                        for (int x = 0; x < width2; x++) {
                            for (int y = 0; y < height2; y++) {
                                bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                            }
                        }

                        bitmap = bmp;

            } catch (WriterException e) {
                e.printStackTrace();
            }

            return bitmap;

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if(bitmap!=null){
                qrCouponImg.setImageBitmap(bitmap);
            }else{
                qrCodeLayout.setVisibility(View.GONE);
            }

        }
    }
}
