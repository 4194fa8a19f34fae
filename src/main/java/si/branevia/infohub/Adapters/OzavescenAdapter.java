/*
 * Binds a list of Ozavescen models to rows of the same not_item layout, reusing rows through a
 * holder kept in the row tag. getView fills in the logo, title, segment title, category with short
 * content, created date and an answered marker. It also sets a status icon and text chosen from
 * the Status string, a read counter, and a header and section whose visibility depends on whether
 * ID is set. Offer, loyalty, message and several other sections of the shared layout are hidden
 * for every item. The like icon is hidden as well, yet it still gets a position tag and a click
 * handler that forwards the position to the BtnClickListener.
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
import si.branevia.infohub.Models.Ozavescen;
import si.branevia.infohub.R;

/**
 * Keeps the caller's list by reference, so later changes show once the list view rebinds.
 */
public class OzavescenAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Ozavescen> ozavesccenItems;
    private Context ctx;
    private Button commentSendBtn;
    private BtnClickListener mClickListener = null;


    /**
     * Caches the row's child views, including the status, header and read-count views that this
     * adapter fills, so the lookups happen once per inflated row.
     */
    private class MyViewHolder {

        NetworkImageView thumbNail;
        TextView title;
        TextView details;
        LinearLayout messageInfo;
        LinearLayout offerInfo;
        TextView received;
        TextView startDate;
        TextView endDate;
        TextView claimDate;
        LinearLayout sosedExpendable;
        LinearLayout claimDateLayout;
        LinearLayout discountLayout;
        LinearLayout limitedLayout;
        RelativeLayout loyaltyLayout;
        ProgressBar loyaltyProgress;
        TextView loyaltyReached;
        TextView loyaltyRequired;
        TextView discount;
        TextView limited;
        ImageView likeBtn;
        TextView newNot;
        TextView zakNot;
        TextView tag;
        TextView odgNot;
        LinearLayout pobudeExpendable;
        LinearLayout dogodkiExpendable;
        LinearLayout povezaveExpendable;
        TextView naslov;
        TextView PrecivedDate;
        ImageView statusIcon;
        TextView statusText;
        LinearLayout header;
        TextView NumberOfRead;
        LinearLayout breaker;

        public MyViewHolder(View convertView) {

            dogodkiExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_dogodki_expndable);
            povezaveExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_povezave_expandable);
            pobudeExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_pobude_expendable);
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
            tag = (TextView) convertView.findViewById(R.id.not_item_tag);
            odgNot = (TextView) convertView.findViewById(R.id.not_item_odgovorjeno);

            PrecivedDate = (TextView) convertView.findViewById(R.id.not_item_pobude_date_received);
            statusIcon = (ImageView) convertView.findViewById(R.id.statusShowcase);
            statusText = (TextView) convertView.findViewById(R.id.statusTexxt);
            naslov = (TextView) convertView.findViewById(R.id.not_item_segment);
            header = (LinearLayout) convertView.findViewById(R.id.headerBC);
            NumberOfRead = (TextView) convertView.findViewById(R.id.timesRead);
            breaker = (LinearLayout) convertView.findViewById(R.id.not_breakerL);
        }
    }

    /**
     * Taken from the app-wide AppController when the adapter is created and used by the
     * NetworkImageView to load the segment logo.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * activity supplies the LayoutInflater; listener may be null.
     */
    public OzavescenAdapter(Activity activity, List<Ozavescen> ozavesccenItems, Context ctx, BtnClickListener listener) {
        this.activity = activity;
        this.ozavesccenItems = ozavesccenItems;
        this.ctx = ctx;
        this.mClickListener = listener;
    }

    @Override
    public int getCount() {
        return ozavesccenItems.size();
    }

    @Override
    public Object getItem(int location) {
        return ozavesccenItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when earlier items are inserted or removed.
        return position;
    }

    /**
     * Rows are recycled, so each visibility and text that depends on the item must be set on every
     * call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // SELECT CONVERT VIEW && SET UP INFLATER
        MyViewHolder holder = null;
        // A null convertView means a new row is inflated and its holder attached; otherwise the
        // holder saved in the tag is reused.
        if (convertView == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            convertView = inflater.inflate(R.layout.not_item, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }


        // If the field is null, the loader is fetched again from AppController before it is used.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // GET ITEM IN CURRENT POSITION
        Ozavescen o = ozavesccenItems.get(position);

        // SET VALUES TO VIEWS
        holder.thumbNail.setImageUrl(o.SegmentLogoPath, imageLoader);
        holder.title.setText(o.Title);
        // The segment title is wrapped in parentheses, so "X" becomes "(X)".
        holder.naslov.setText("("+o.SegmentTitle+")");
        // Details show only when CategoryString is non-empty: either the category alone in
        // parentheses, or the category on the first line with ShortContent below it, where literal
        // backslash-n pairs become line breaks. An empty or null category clears the details even
        // if ShortContent has text.
        if (o.CategoryString != null &&  !o.CategoryString.equals("")) {
            if (o.ShortContent == null || o.ShortContent.equals("")) {
                holder.details.setText("(" + o.CategoryString + ")");
            } else {
                holder.details.setText("(" + o.CategoryString + ")\n"+o.ShortContent.replace("\\n", System.getProperty("line.separator")));
            }
        }
        else
            holder.details.setText("");

        // CreatedDate is shown as received, without formatting; null clears the field so a
        // recycled row does not keep the old date.
        if (o.CreatedDate != null){
            holder.PrecivedDate.setText(o.CreatedDate);
        }else
            holder.PrecivedDate.setText("");

        // SET EXPANDABLE VIEWS
        if (o.AnswerText!=null && !o.AnswerText.equals("")){
            // The answered marker shows only when AnswerText is non-null and non-empty.
            holder.odgNot.setVisibility(View.VISIBLE);
        }else
            holder.odgNot.setVisibility(View.GONE);


        // The null check is needed because switching on a null String throws NullPointerException;
        // in that case the icon and text are left as they were. Values "0" through "3" each pick a
        // drawable and a label, and any other value shows the red drawable with empty text.
        if (o.Status != null) {
            switch (o.Status) {
                case "0":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.red_circle);
                    holder.statusText.setText("\u010caka na prevzem");
                    break;
                case "1":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.yellow_circle);
                    holder.statusText.setText("V obdelavi");
                    break;
                case "2":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.green_circle);
                    holder.statusText.setText("Zaklju\u010deno");
                    break;
                case "3":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.red);
                    holder.statusText.setText("test");
                    break;
                default:
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.red);
                    holder.statusText.setText("");
                    break;
            }
        }

        //Hide components not used for these items
        holder.likeBtn.setVisibility(View.GONE);

        // The offer, neighbour, claim, loyalty and limited sections are hidden for every item.
        holder.offerInfo.setVisibility(View.GONE);
        holder.sosedExpendable.setVisibility(View.GONE);
        holder.claimDateLayout.setVisibility(View.GONE);
        holder.loyaltyLayout.setVisibility(View.GONE);
        holder.limitedLayout.setVisibility(View.GONE);

        // The breaker with the read count shows only when NumberRead is a non-empty string other
        // than "0"; for example, "12" shows 12, while null, "" and "0" hide it.
        if (o.NumberRead == null || o.NumberRead.equals("") || o.NumberRead.equals("0"))
            holder.breaker.setVisibility(View.GONE);
        else {
            holder.breaker.setVisibility(View.VISIBLE);
            holder.NumberOfRead.setText(o.NumberRead);
        }

        // Items without an ID lose the header and the pobude section; others show them again.
        if(o.ID == null){
            holder.header.setVisibility(View.GONE);
            holder.pobudeExpendable.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
            holder.pobudeExpendable.setVisibility(View.VISIBLE);
        }

        // The icon is hidden above, but it still gets the position tag and a click handler that
        // passes the position to the listener when one is set.
        holder.likeBtn.setTag(position);
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mClickListener != null)
                    mClickListener.onBtnClick((int)v.getTag());
            }
        });

        // The new badge shows only for unread items.
        if(o.isRead)
            holder.newNot.setVisibility(View.GONE);
        else
            holder.newNot.setVisibility(View.VISIBLE);

        // The zak marker and the message, link and event sections are hidden for every item.
        holder.zakNot.setVisibility(View.GONE);
        holder.messageInfo.setVisibility(View.GONE);
        holder.povezaveExpendable.setVisibility(View.GONE);
        holder.dogodkiExpendable.setVisibility(View.GONE);
        return convertView;
    }
}
