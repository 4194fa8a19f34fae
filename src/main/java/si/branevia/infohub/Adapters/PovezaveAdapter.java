/*
 * Shows Povezave entries in the shared not_item layout as contact cards: segment logo and name, a
 * title in the device language, and contact person, address, phone, email and web address. Rows
 * are recycled through a MyViewHolder stored in the view tag, and every bind hides the sections of
 * the layout that belong to other item kinds. Phone, email and web text get click listeners that
 * build a dial, send or view Intent from this entry's values and start it through ctx. The like
 * button still forwards its row position to the BtnClickListener, but it is hidden on every bind.
 */
package si.branevia.infohub.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Povezave;
import si.branevia.infohub.R;

/**
 * Positions serve as both list indexes and item ids.
 */
public class PovezaveAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private List<Povezave> povezaveItems;
    private BtnClickListener mClickListener = null;
    private Context ctx;
    private Button commentSendBtn;

    /**
     * Taken from the application singleton when the adapter is created and fetched again in
     * getView if null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * activity provides the inflater. ctx supplies the locale for the title and starts the Intents
     * from the contact listeners.
     */
    public PovezaveAdapter(Activity activity, List<Povezave> povezaveItems, Context ctx, BtnClickListener mClickListener) {
        this.activity = activity;
        this.povezaveItems = povezaveItems;
        this.ctx = ctx;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getCount() {
        // Row count follows the current list size, read at every call.
        return povezaveItems.size();
    }

    @Override
    public Object getItem(int location) {
        return povezaveItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder vh;

        // Rows are inflated only when no recycled view is passed in. After that, the holder comes
        // from the tag.
        if(convertView == null){
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the list adds the row itself while layout params still come
            // from the parent.
            convertView = inflater.inflate(R.layout.not_item, parent, false);
            vh = new MyViewHolder(convertView);
            convertView.setTag(vh);
        }else
            vh = (MyViewHolder) convertView.getTag();

         if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

         // Final so the anonymous click listeners below can read this entry's phone, email and
         // URL.
         final Povezave povezava = povezaveItems.get(position);

                // Loads the segment logo through the shared ImageLoader.
                vh.thumbNail.setImageUrl(povezava.SegmentLogo, imageLoader);
                // The segment name is shown in parentheses, e.g. "Culture" becomes "(Culture)".
                vh.segment.setText("("+povezava.SegmentName+")");
                // Uses the language code of the current configuration locale, such as "de", "en"
                // or "sl", to pick the matching title field.
                String languageToLoad  = ctx.getResources().getConfiguration().locale.getLanguage();
                switch (languageToLoad) {
                    case "de":
                        vh.title.setText(povezava.ImePovezaveDe);
                        break;
                    case "en":
                        vh.title.setText(povezava.ImePovezaveEn);
                        break;
                    case "sl":
                        vh.title.setText(povezava.ImePovezaveSl);
                        break;
                    // Any other language, e.g. "fr", falls back to the Sl title.
                    default:
                        vh.title.setText(povezava.ImePovezaveSl);
                        break;
                }
                // This adapter shows no details text, so it clears the field on each bind.
                vh.details.setText("");
                vh.kontaktoseba.setText(povezava.KontaktnaOseba);
                vh.adressDrustva.setText(povezava.Address);
                vh.telefonDrustva.setText(povezava.Telefon);
                vh.mailDrustva.setText(povezava.Email);
                vh.spletnaPovezavaDrustva.setText(povezava.Url);

                // The neighbour section of the shared layout is hidden for contact rows.
                vh.sosedExpendable.setVisibility(View.GONE);

                // The listeners are rebuilt on every bind so they capture this row's povezava, not
                // the entry the view was first bound to.
                vh.telefonDrustva.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call. The number goes after "tel:" unchanged, e.g. "01 234
                        // 567" becomes "tel:01 234 567".
                        Intent callIntent = new Intent();
                        callIntent.setAction(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+povezava.Telefon));      //this is the phone number calling
                        ctx.startActivity(callIntent);
                    }
                });

                vh.mailDrustva.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The address goes in the EXTRA_EMAIL array with an empty subject and
                        // body. createChooser lets the user pick the app that sends it.
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("plain/text");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { povezava.Email });
                        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        email.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        ctx.startActivity(Intent.createChooser(email, ""));
                    }
                });

                vh.spletnaPovezavaDrustva.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        String url = povezava.Url;
                        Uri uriUrl;
                        if (! url.contains("http") && !url.contains("https")) {
                            url = "http://" + url;
                        }
                        uriUrl = Uri.parse(url);
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        ctx.startActivity(launchBrowser);
                    }
                });

            // The offer, claim date, loyalty and limited sections belong to other item kinds and
            // are hidden on every bind.
            vh.offerInfo.setVisibility(View.GONE);

            vh.claimDateLayout.setVisibility(View.GONE);

            vh.loyaltyLayout.setVisibility(View.GONE);

            vh.limitedLayout.setVisibility(View.GONE);

        //btn listener
        vh.likeBtn.setTag(position);
        // The listener reads the position from the tag at click time, so it follows recycling. It
        // only fires if the button is shown, and it is hidden below.
        vh.likeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A null listener from the constructor turns clicks into no-ops.
                if (null != mClickListener)
                {

                    // Perform action on click
                    mClickListener.onBtnClick((Integer)view.getTag());
                }
            }
        });

            // Hides the parts of the shared layout that have no use in a contact row, including
            // the like button and the new and answered markers.
            vh.received.setVisibility(View.GONE);
            vh.leftSpacer.setVisibility(View.GONE);
            vh.likeBtn.setVisibility(View.GONE);
            vh.notBreaker.setVisibility(View.GONE);
            vh.odgTag.setVisibility(View.GONE);
            vh.zakNot.setVisibility(View.GONE);
            vh.newNot.setVisibility(View.GONE);

            // Message, suggestion and event sections are hidden, leaving the contact section as
            // the row's body.
            vh.messageInfo.setVisibility(View.GONE);
            vh.pobudeExpendable.setVisibility(View.GONE);
            vh.dogodkiExpendable.setVisibility(View.GONE);
        // Returns the new or recycled row filled with this entry.
        return convertView;
    }

    //view for holding individual views
    private class MyViewHolder{

        NetworkImageView thumbNail;
        LinearLayout pobudeExpendable;
        LinearLayout dogodkiExpendable;
        LinearLayout povezaveExpendable;


            TextView title;
            TextView details;

            LinearLayout offerInfo;
            TextView received;

            LinearLayout messageInfo;

                TextView kontaktoseba;
                TextView adressDrustva;
                TextView telefonDrustva;
                TextView mailDrustva;
                TextView spletnaPovezavaDrustva;

                LinearLayout sosedExpendable;
                FrameLayout leftSpacer;
                FrameLayout detailBreaker;
                TextView mesegeRecivedText;
                LinearLayout notBreaker;

                TextView odgTag;

                    LinearLayout discountLayout;
                    TextView startDate;
                    TextView endDate;

                    LinearLayout limitedLayout;
                    TextView limited;

                    LinearLayout claimDateLayout;
                    TextView claimDate;

                    RelativeLayout loyaltyLayout;
                    ProgressBar loyaltyProgress;
                    TextView loyaltyReached;
                    TextView loyaltyRequired;

                    TextView discount;
                    TextView tag;

                ImageView likeBtn;

                TextView zakNot;
                TextView newNot;
                TextView segment;

        /**
         * Lookups run once per inflated row, and every later bind of that row reuses these
         * references.
         */
        public MyViewHolder(View convertView) {
            thumbNail = (NetworkImageView) convertView.findViewById(R.id.not_item_logo);

            title = (TextView) convertView.findViewById(R.id.not_item_title);
            details = (TextView) convertView.findViewById(R.id.not_item_details);

            messageInfo = (LinearLayout) convertView.findViewById(R.id.not_item_message_expandable);

            offerInfo = (LinearLayout) convertView.findViewById(R.id.not_item_offer_expandable);
            received = (TextView) convertView.findViewById(R.id.not_item_date_received);
            startDate = (TextView) convertView.findViewById(R.id.not_item_start_date);
            endDate = (TextView) convertView.findViewById(R.id.not_item_end_date);

            claimDate = (TextView) convertView.findViewById(R.id.not_item_claim_date);

            sosedExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_sosed_expendable);
            claimDateLayout = (LinearLayout) convertView.findViewById(R.id.not_item_claim_layout);

            discountLayout = (LinearLayout) convertView.findViewById(R.id.not_item_discount_layout);

            limitedLayout = (LinearLayout) convertView.findViewById(R.id.not_item_limited_layout);
            loyaltyLayout = (RelativeLayout) convertView.findViewById(R.id.not_item_loyalty_progress_layout);
            loyaltyProgress = (ProgressBar) convertView.findViewById(R.id.not_item_progress);
            loyaltyReached = (TextView) convertView.findViewById(R.id.not_item_loyalty_reached);
            loyaltyRequired = (TextView) convertView.findViewById(R.id.not_item_loyalty_required);
            discount = (TextView) convertView.findViewById(R.id.not_item_discount);
            limited = (TextView) convertView.findViewById(R.id.not_item_limited);

            likeBtn = (ImageView) convertView.findViewById(R.id.not_item_like_btn);

            newNot = (TextView) convertView.findViewById(R.id.not_item_new);
            zakNot = (TextView) convertView.findViewById(R.id.not_item_zak);
            tag = (TextView) convertView.findViewById(R.id.not_item_tag);
            // The answered marker, which is hidden on every bind of a contact row.
            odgTag = (TextView) convertView.findViewById(R.id.not_item_odgovorjeno);

            // These five views hold the contact block, and the phone, mail and web ones get click
            // listeners in getView.
            kontaktoseba = (TextView) convertView.findViewById(R.id.not_item_povezava_kontaktnaOseba);
            adressDrustva = (TextView) convertView.findViewById(R.id.not_item_povezava_AdressD);
            telefonDrustva = (TextView) convertView.findViewById(R.id.not_item_povezava_TelefonP);
            mailDrustva = (TextView) convertView.findViewById(R.id.not_item_povezava_MailP);
            spletnaPovezavaDrustva = (TextView) convertView.findViewById(R.id.not_item_povezava_SpletnePovezavaP);

            leftSpacer = (FrameLayout) convertView.findViewById(R.id.not_povezave_leftSpacer);
            detailBreaker = (FrameLayout) convertView.findViewById(R.id.not_detailBreaker);
            mesegeRecivedText = (TextView) convertView.findViewById(R.id.not_textView9);

            pobudeExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_pobude_expendable);
            dogodkiExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_dogodki_expndable);
            povezaveExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_povezave_expandable);

            segment = (TextView) convertView.findViewById(R.id.not_item_segment);
            notBreaker = (LinearLayout) convertView.findViewById(R.id.not_breakerL);
        }
    }
}
