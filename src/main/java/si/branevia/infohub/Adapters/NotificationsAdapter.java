/*
 * Binds a list of Notification models to rows of the not_item layout, reusing rows through a
 * holder stored in each row's tag. getView takes the item at the given position and fills in the
 * provider name, logo, title and content. It then shows either the block for TypeOfNotification 0
 * or the offer block for other types, and picks further sections from the type and the offer
 * fields. Several shared sections of the layout are hidden for every item. A tap on the like icon
 * reaches the BtnClickListener given at construction as the row position, which the caller maps
 * back to the list it passed in.
 */
package si.branevia.infohub.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import si.branevia.infohub.Helpers.TimeHelper;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.R;

/**
 * Keeps the caller's list by reference, so getCount and getView see any later change to it once
 * the list view rebinds.
 */
public class NotificationsAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Notification> notItems;
    private Context ctx;
    private Button commentSendBtn;
    /**
     * Receives the row position when a like icon is tapped; it may be null, in which case taps do
     * nothing.
     */
    private BtnClickListener mClickListener = null;


    /**
     * Caches the child views of one not_item row so the findViewById lookups run once per inflated
     * row instead of on every bind; one instance is stored as the row's tag.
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
        TextView odgTag;
        TextView segment;
        LinearLayout braker;
        LinearLayout pobudeExpendable;
        LinearLayout dogodkiExpendable;
        LinearLayout povezaveExpendable;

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
            odgTag = (TextView) convertView.findViewById(R.id.not_item_odgovorjeno);
            braker = (LinearLayout) convertView.findViewById(R.id.not_breakerL);
            pobudeExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_pobude_expendable);
            dogodkiExpendable = (LinearLayout)convertView.findViewById(R.id.not_item_dogodki_expndable);
            povezaveExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_povezave_expandable);
            segment = (TextView) convertView.findViewById(R.id.not_item_segment);
        }
    }

    /**
     * Taken from the app-wide AppController when the adapter is created; the NetworkImageView uses
     * it to load the logo URL.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * activity is only used to obtain the LayoutInflater, and ctx is used to load drawables and
     * strings.
     */
    public NotificationsAdapter(Activity activity, List<Notification> notItems, Context ctx, BtnClickListener listener) {
        this.activity = activity;
        this.notItems = notItems;
        this.ctx = ctx;
        this.mClickListener = listener;
    }

    @Override
    public int getCount() {
        return notItems.size();
    }

    @Override
    public Object getItem(int location) {
        return notItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    /**
     * Rows are recycled, so every view whose state depends on the item must be set on each call,
     * or a reused row keeps what the previous item left there.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // SELECT CONVERT VIEW && SET UP INFLATER
        MyViewHolder holder = null;
        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // holder attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            if (inflater == null) {
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            // Passing parent with attachToRoot false gives the row the parent's layout params and
            // leaves attaching it to the list view.
            convertView = inflater.inflate(R.layout.not_item, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }


        // If the field is null, the loader is fetched again from AppController before it is used.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // GET NOTIFICATION IN CURRENT POSITION
        Notification m = notItems.get(position);

        // SET VALUES TO VIEWS
        holder.segment.setText("(" + m.ProviderName + ")");
        // The logo URL is read through m.Segment, so every notification needs a non-null Segment
        // here.
        holder.thumbNail.setImageUrl(m.Segment.LogoPath, imageLoader);
        holder.title.setText(m.Title);
        // Each literal backslash-n pair in the content becomes the platform line separator; for
        // example, content "A\nB" (a backslash followed by n) shows A and B on two lines.
        holder.details.setText(m.Content.replace("\\n",System.getProperty("line.separator")));

        // The answered marker shows only when AnswerText is non-null and non-empty.
        if (m.AnswerText!=null && !m.AnswerText.equals("")){
            holder.odgTag.setVisibility(View.VISIBLE);
        }else
            holder.odgTag.setVisibility(View.GONE);

        // SET EXPANDABLE VIEWS
        // IF MESSAGE OR OFFER
        if (m.TypeOfNotification == 0) {
            // Type 0 shows only the message block with the sent date; every other type shows the
            // offer block, which reads m.Offer, so those items need a non-null Offer.
            holder.messageInfo.setVisibility(View.VISIBLE);
            holder.offerInfo.setVisibility(View.GONE);
            holder.received.setText(TimeHelper.GetDateFromEpoch(m.SentMiliSeconds));
        } else {
            holder.messageInfo.setVisibility(View.GONE);
            holder.offerInfo.setVisibility(View.VISIBLE);
            holder.startDate.setText(TimeHelper.GetDateFromEpoch(m.Offer.StartDateMiliSeconds));
            holder.endDate.setText(TimeHelper.GetDateFromEpoch(m.Offer.ExpiresMiliSeconds));
            // The claim date text is set only when RewardExpiration is non-empty; whether its
            // layout is shown is decided in the type 2 branch below.
            if (m.Offer.RewardExpiration!= null && !m.Offer.RewardExpiration.equals(""))
                holder.claimDate.setText(TimeHelper.GetDateFromEpoch(m.Offer.RewardExpiration));

            // IF OFFER
            if (m.TypeOfNotification == 1 && m.Offer.Discount>0) {
                // The discount badge appears only for type 1 with a positive Discount; for
                // example, a Discount of 15 shows "-15%".
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.discount.setText(String.valueOf("-" + m.Offer.Discount + "%"));
            } else{
                holder.discountLayout.setVisibility(View.GONE);
            }
            // IF COUPON
            if (m.TypeOfNotification==2) {
                // Type 2 shows the loyalty block, and the claim date layout appears only when
                // RewardExpiration is non-null and non-empty.
                holder.loyaltyLayout.setVisibility(View.VISIBLE);
                if (m.Offer.RewardExpiration != null) {

                    if (!m.Offer.RewardExpiration.equals("")) {
                        holder.claimDateLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.claimDateLayout.setVisibility(View.GONE);
                    }
                } else
                    holder.claimDateLayout.setVisibility(View.GONE);

                // When the gained count equals the required count, the bar gets the red rounded
                // drawable, the required label shows the reward string in white and the reached
                // label is cleared. Otherwise both counts are shown and the progress is set from
                // their ratio.
                if(m.Offer.CouponGained==m.Offer.CouponRequired){
                    holder.loyaltyProgress.setProgressDrawable(ContextCompat.getDrawable(ctx, R.drawable.border_red_rounded));
                    holder.loyaltyRequired.setText(ctx.getResources().getString(R.string.nagradaPridobljena));
                    holder.loyaltyRequired.setTextColor(Color.WHITE);
                    holder.loyaltyReached.setText("");
                }else{
                    holder.loyaltyReached.setText(String.valueOf(m.Offer.CouponGained));
                    holder.loyaltyRequired.setText("/"+String.valueOf(m.Offer.CouponRequired));
                    // Casting to double avoids integer division: 3 gained of 10 required gives 0.3
                    // × 100 = 30, where int division would give 0.
                    holder.loyaltyProgress.setProgress((int)(((double) m.Offer.CouponGained/(double) m.Offer.CouponRequired)*100.0));
                }
            }else{
                // Types other than 2 hide both the claim date layout and the loyalty layout, so a
                // recycled row does not keep them.
                holder.claimDateLayout.setVisibility(View.GONE);
                holder.loyaltyLayout.setVisibility(View.GONE);
            }

            // ItemsLeft is shown as it is when it is non-null and non-empty; null and empty both
            // hide the limited layout.
            if (m.Offer.ItemsLeft!= null){
                if(!m.Offer.ItemsLeft.equals("")){
                    holder.limitedLayout.setVisibility(View.VISIBLE);
                    holder.limited.setText(m.Offer.ItemsLeft);
                }
                else{
                    holder.limitedLayout.setVisibility(View.GONE);
                }
            }else{
                holder.limitedLayout.setVisibility(View.GONE);
            }
        }

        // The icon is set on every bind because a recycled row still carries the previous item's
        // image.
        if(m.isLiked)
            holder.likeBtn.setImageResource(R.drawable.liked);
        else
            holder.likeBtn.setImageResource(R.drawable.not_liked);
        // The position is stored in the icon's tag and read back at click time, so the listener
        // reports the row this view shows when it is tapped.
        holder.likeBtn.setTag(position);
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a null listener the tap does nothing.
                if (mClickListener != null)
                    mClickListener.onBtnClick((int) v.getTag());
            }
        });

        // These two sections are hidden for every notification, whatever its type.
        holder.zakNot.setVisibility(View.GONE);
        holder.sosedExpendable.setVisibility(View.GONE);

        // The new badge shows only for unread items.
        if(m.isRead)
            holder.newNot.setVisibility(View.GONE);
        else
            holder.newNot.setVisibility(View.VISIBLE);

        // The tag letter is the first character of a string resource. Types 1 and 5 use
        // R.string.ponudba and types 3 and 6 use R.string.kupon. Type 0 and every other value, 2
        // included, hide the tag.
        switch(m.TypeOfNotification){
            case 0:
                holder.tag.setVisibility(View.GONE);
                break;
            case 1:
            case 5:
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(ctx.getResources().getString(R.string.ponudba).substring(0,1));
                break;
            case 6:
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(ctx.getResources().getString(R.string.kupon).substring(0,1));
                break;
            case 3:
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(ctx.getResources().getString(R.string.kupon).substring(0,1));
                break;
            default:
                holder.tag.setVisibility(View.GONE);
                break;
        }

        // The remaining sections and the breaker are hidden for every notification, whatever its
        // type.
        holder.pobudeExpendable.setVisibility(View.GONE);
        holder.povezaveExpendable.setVisibility(View.GONE);
        holder.dogodkiExpendable.setVisibility(View.GONE);
        holder.braker.setVisibility(View.GONE);

        return convertView;
    }
}
