/*
 * Binds a list of Pobuda entries to rows of the shared not_item layout and shows each one as a
 * suggestion card: logo, title, segment, category with short text, date, status and read count.
 * getView reuses a recycled row when the list passes one in, taking its MyViewHolder from the view
 * tag; otherwise it inflates a new row and attaches a holder to it. Most conditional views are set
 * in both branches on every bind, so a recycled row does not keep text or visibility from the
 * entry it showed before. The list is stored as passed, not copied, so caller changes to it appear
 * when the list widget rebinds its rows.
 */
package si.branevia.infohub.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import si.branevia.infohub.Models.Pobuda;
import si.branevia.infohub.R;

/**
 * Position doubles as both the lookup index and the item id. Click handling goes to the
 * BtnClickListener given at construction.
 */
public class PobudeAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private List<Pobuda> pobudeItems;
    private BtnClickListener mClickListener = null;
    private Context ctx;
    private Button commentSendBtn;

    /**
     * Set once per adapter from the application singleton. getView fetches it again if the field
     * is found null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * activity is used only to get the inflater service. mClickListener may be null because the
     * click handler checks for it before calling.
     */
    public PobudeAdapter(Activity activity, List<Pobuda> pobudeItems, Context ctx, BtnClickListener mClickListener) {
        this.activity = activity;
        this.pobudeItems = pobudeItems;
        this.ctx = ctx;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getCount() {
        // Row count is the current size of the list, read at every call, so the list must not be
        // null.
        return pobudeItems.size();
    }

    @Override
    public Object getItem(int location) {
        return pobudeItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across insertions or removals in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder vh;

        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // its child views are looked up once.
        if(convertView == null){
            // The inflater is created on the first inflation and kept for later rows.
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving the list to attach it.
            convertView = inflater.inflate(R.layout.not_item, parent, false);
            vh = new MyViewHolder(convertView);
            // Storing the holder in the tag lets later binds of this row skip every findViewById
            // lookup.
            convertView.setTag(vh);
        }else
            vh = (MyViewHolder) convertView.getTag();

         if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

         // Final so the row's data is fixed for this bind. The click listener below reads the
         // position from the view tag instead.
         final Pobuda item = pobudeItems.get(position);

            // thumbnail image
            vh.thumbNail.setImageUrl(item.SegmentLogoPath, imageLoader);

            // box text
            vh.title.setText(item.Title);
            // The segment title is wrapped in parentheses, e.g. "Sport" is shown as "(Sport)".
            vh.naslov.setText("("+item.SegmentTitle+")");

             //short content text
            if (item.CategoryString != null && !item.CategoryString.equals(""))
                if (item.ShortContent != null && !item.ShortContent.equals("")) {
                    // The category goes in parentheses on the first line, followed by the short
                    // text, with each literal two-character backslash-n sequence turned into a
                    // real line separator, e.g. "Roads" and "a\nb" show as "(Roads)", "a", "b" on
                    // three lines.
                    vh.details.setText("("+item.CategoryString+")\n" + item.ShortContent.replace("\\n",
                            System.getProperty("line.separator")));
                }
                else {
                    // With a category but no short text, only the category is shown. With no
                    // category at all, details are cleared even when ShortContent has text.
                    vh.details.setText("("+item.CategoryString+")");
                }
            else
                vh.details.setText("");

                //date
             if (item.CreatedDate != null)
                 vh.PrecivedDate.setText(item.CreatedDate);
             else
                vh.PrecivedDate.setText("");

             // The answered marker shows only when AnswerText is non-null and non-empty.
             if (item.AnswerText != null && !item.AnswerText.equals(""))
                 vh.odgNot.setVisibility(View.VISIBLE);
             else
                 vh.odgNot.setVisibility(View.GONE);

            // Status is a string code. "0" to "3" each pick an icon and label, any other non-null
            // value shows the red icon with empty text, and null hides the icon.
            if(item.Status != null)
                switch (item.Status){
                    case "0":
                        // Visibility is set again in every case because the same row may have been
                        // hidden earlier by an entry with a null status.
                        vh.statusIcon.setVisibility(View.VISIBLE);
                        vh.statusIcon.setImageResource(R.drawable.red_circle);
                        vh.statusText.setText("\u010caka na prevzem");
                    break;
                    case "1":
                        vh.statusIcon.setVisibility(View.VISIBLE);
                        vh.statusIcon.setImageResource(R.drawable.yellow_circle);
                        vh.statusText.setText("V obdelavi");
                        break;
                    case "2":
                        vh.statusIcon.setVisibility(View.VISIBLE);
                        vh.statusIcon.setImageResource(R.drawable.green_circle);
                        vh.statusText.setText("Zaklju\u010deno");
                        break;
                    case "3":
                        vh.statusIcon.setVisibility(View.VISIBLE);
                        vh.statusIcon.setImageResource(R.drawable.red);
                        vh.statusText.setText("test");
                        break;
                    default:
                        vh.statusIcon.setVisibility(View.VISIBLE);
                        vh.statusIcon.setImageResource(R.drawable.red);
                        vh.statusText.setText("");
                    break;
                }
            else {
                // Without a status, both the icon and its text are cleared so nothing carries over
                // from a recycled row.
                vh.statusIcon.setVisibility(View.GONE);
                vh.statusText.setText("");
            }

        //hide things i don't need
            vh.likeBtn.setVisibility(View.GONE);
            // These sections of the shared layout belong to other item kinds and are hidden on
            // every bind.
            vh.offerInfo.setVisibility(View.GONE);
            // NumberRead is a string. A value such as "3" fills the count and shows the breaker,
            // while null, empty or "0" hides the breaker.
            if (item.NumberRead != null && !item.NumberRead.equals("") && !item.NumberRead.equals("0")) { //if it was read at least once
                vh.NumberOfRead.setText(item.NumberRead);
                vh.breaker.setVisibility(View.VISIBLE);
            } else
                vh.breaker.setVisibility(View.GONE);
            // Sections used by other item kinds are hidden on every bind.
            vh.sosedExpendable.setVisibility(View.GONE);
            vh.claimDateLayout.setVisibility(View.GONE);
            vh.loyaltyLayout.setVisibility(View.GONE);
            vh.limitedLayout.setVisibility(View.GONE);

        //btn listener
        vh.likeBtn.setTag(position);
        // The listener is attached again on each bind and reads the position from the view tag at
        // click time, so a recycled row reports the position it now shows.
        vh.likeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Clicks are ignored when no listener was given to the constructor.
                if (null != mClickListener)
                {

                    // Perform action on click
                    mClickListener.onBtnClick((Integer)view.getTag());
                }
            }
        });

        //in case that they show the empty "new" button
            if(item.ID == null) {
                // An entry with a null ID still counts as a row but has its header and suggestion
                // section hidden. The "new" marker below stays visible for such entries, as it
                // does for any unread entry.
                vh.pobudeExpendable.setVisibility(View.GONE);
                vh.header.setVisibility(View.GONE);
            } else {
                vh.pobudeExpendable.setVisibility(View.VISIBLE);
                vh.header.setVisibility(View.VISIBLE);
            }

        // Hide new not if it's been read
        if (item.ID != null && item.isRead == true)
            vh.newNot.setVisibility(View.GONE);
        else
            vh.newNot.setVisibility(View.VISIBLE);

            //hide more things
            vh.zakNot.setVisibility(View.GONE);
            // Message, link and event sections are hidden so only the suggestion layout shows.
            vh.messageInfo.setVisibility(View.GONE);
            vh.povezaveExpendable.setVisibility(View.GONE);
            vh.dogodkiExpendable.setVisibility(View.GONE);
        // Returns either the new row or the recycled one, now filled with this entry.
        return convertView;
    }

    //view for holding individual views
    private class MyViewHolder{

        NetworkImageView thumbNail;
        LinearLayout header;
        LinearLayout pobudeExpendable;
        LinearLayout dogodkiExpendable;
        LinearLayout povezaveExpendable;

        LinearLayout sosedExpendable;
        TextView odgNot;
        TextView PrecivedDate;
        TextView naslov;
        ImageView statusIcon;
        TextView statusText;

            TextView title;
            TextView details;

            LinearLayout offerInfo;
            TextView received;

            LinearLayout messageInfo;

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

            LinearLayout headerBackgroundColor;

            TextView NumberOfRead;
            LinearLayout breaker;

        /**
         * Each lookup runs once per inflated row. getView then uses these references on every
         * rebind of that row.
         */
        public MyViewHolder(View convertView) {
            headerBackgroundColor = (LinearLayout) convertView.findViewById(R.id.headerBC);
            sosedExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_sosed_expendable);

            thumbNail = (NetworkImageView) convertView.findViewById(R.id.not_item_logo);

            title = (TextView) convertView.findViewById(R.id.not_item_title);
            details = (TextView) convertView.findViewById(R.id.not_item_details);

            messageInfo = (LinearLayout) convertView.findViewById(R.id.not_item_message_expandable);

            offerInfo = (LinearLayout) convertView.findViewById(R.id.not_item_offer_expandable);
            received = (TextView) convertView.findViewById(R.id.not_item_date_received);
            startDate = (TextView) convertView.findViewById(R.id.not_item_start_date);
            endDate = (TextView) convertView.findViewById(R.id.not_item_end_date);

            claimDate = (TextView) convertView.findViewById(R.id.not_item_claim_date);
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
            odgNot = (TextView) convertView.findViewById(R.id.not_item_odgovorjeno);
            tag = (TextView) convertView.findViewById(R.id.not_item_tag);
            statusIcon = (ImageView) convertView.findViewById(R.id.statusShowcase);
            statusText = (TextView) convertView.findViewById(R.id.statusTexxt);


            PrecivedDate = (TextView) convertView.findViewById(R.id.not_item_pobude_date_received);

            pobudeExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_pobude_expendable);
            dogodkiExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_dogodki_expndable);
            povezaveExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_povezave_expandable);

            naslov = (TextView) convertView.findViewById(R.id.not_item_segment);
            // Uses the same id as headerBackgroundColor, so both fields refer to one view.
            header = (LinearLayout) convertView.findViewById(R.id.headerBC);
            NumberOfRead = (TextView) convertView.findViewById(R.id.timesRead);
            // Shown or hidden together with the read count in getView.
            breaker = (LinearLayout) convertView.findViewById(R.id.not_breakerL);
        }
    }
}
