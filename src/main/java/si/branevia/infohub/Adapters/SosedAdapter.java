/*
 * Binds a list of Sosed items to rows built from the shared not_item layout, in which many
 * sections are hidden for this kind of item. getView inflates or recycles a row, reads the item at
 * the position and sets the logo, title, segment, details, dates, reply and completed markers,
 * read count and status from its fields. Views this list does not use, such as the offer, loyalty,
 * claim and limited panels, are hidden on every bind. The like button is hidden as well but is
 * still wired to forward its row position to the BtnClickListener given to the constructor.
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
import si.branevia.infohub.Models.Sosed;
import si.branevia.infohub.R;

public class SosedAdapter extends BaseAdapter {

    /**
     * Fetched from the application singleton at construction; getView fetches it again if it is
     * null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;
    private List<Sosed> sosedItems;
    /**
     * Receives the row position when the like button is tapped; when it is null, taps do nothing.
     */
    private BtnClickListener mClickListener = null;
    private Button commentSendBtn;
    private Context ctx;

    /**
     * The activity is the source of the layout inflater; the item list is kept by reference, so
     * changes to it show on the next getView.
     */
    public SosedAdapter(Activity activity, List<Sosed> sosedItems, Context context, BtnClickListener listener) {
        this.activity = activity;
        this.sosedItems = sosedItems;
        this.ctx = context;
        this.mClickListener = listener;
    }

    @Override
    public int getCount() {
        return sosedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return sosedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder holder;
        // With no row to recycle, one is inflated and its views are cached in a holder on the tag;
        // a recycled row reuses that holder.
        if (convertView == null) {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.not_item, parent, false);

            holder = new MyViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        Sosed sosed = sosedItems.get(position);

        // thumbnail image
        holder.thumbNail.setImageUrl(sosed.SegmentLogoPath, imageLoader);

        // title
        if (sosed.MainSegmentTitle != null && !sosed.MainSegmentTitle.equals(""))
            holder.title.setText(sosed.Title + "\n" + sosed.MainSegmentTitle);
        else
            holder.title.setText(sosed.Title);

        holder.naslov.setText(sosed.SegmentTitle);

        // Details combine an optional category in parentheses with optional content: both give
        // (cat) and then the content on the next line, only a category gives (cat), only content
        // gives the content alone, and neither gives an empty string.
        if (sosed.CategoryString != null && !sosed.CategoryString.equals("")) {

            if (sosed.Content != null && !sosed.Content.equals(""))
                holder.details.setText("(" + sosed.CategoryString + ")" + "\n" + sosed.Content.replace("\\n", System.getProperty("line.separator")));
            else
                holder.details.setText("(" + sosed.CategoryString + ")");
        } else if (sosed.Content != null && !sosed.Content.equals("")) {
            holder.details.setText(sosed.Content.replace("\\n", System.getProperty("line.separator")));
        } else {
            holder.details.setText("");
        }


        // An explicit empty string is set on null so a recycled row does not keep the previous
        // item's date.
        if (sosed.CreatedDate != null)
            holder.PrecivedDate.setText(sosed.CreatedDate);
        else
            holder.PrecivedDate.setText("");

        // The duration text is also cleared whenever CreatedDate is null, so the two date fields
        // fill or clear together.
        if (sosed.CreatedDate != null)
            holder.ExpiredDate.setText(sosed.Duration);
        else
            holder.ExpiredDate.setText("");


        // The reply marker shows only when the item has non-empty answer text.
        if (sosed.AnswerText != null && !sosed.AnswerText.equals(""))
            holder.odgNot.setVisibility(View.VISIBLE);
        else
            holder.odgNot.setVisibility(View.GONE);

        // Status codes 0 to 3 each pick a coloured icon and a label, and any other non-null code
        // shows the red icon with an empty label; every non-null case makes the icon visible.
        if (sosed.Status != null) {
            switch (sosed.Status) {
                case "1":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.yellow_circle);
                    holder.statusText.setText("V obdelavi");
                    break;
                case "2":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.green_circle);
                    holder.statusText.setText("Zaključeno");
                    break;
                case "0":
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.red_circle);
                    holder.statusText.setText("Čaka na prevzem");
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


        // The status layout, like button and offer panel are hidden for every item, whatever its
        // data.
        holder.statusLayout.setVisibility(View.GONE);
        holder.likeBtn.setVisibility(View.GONE);
        holder.offerInfo.setVisibility(View.GONE);

        // The read count shows only for a non-empty value other than 0: a count of 3 shows the
        // breaker with 3, while 0 or an empty string hides the whole breaker.
        if (sosed.NumberRead != null && !sosed.NumberRead.equals("") && !sosed.NumberRead.equals("0")) {
            holder.breaker.setVisibility(View.VISIBLE);
            holder.NumberOfRead.setText(sosed.NumberRead);
        } else {
            holder.breaker.setVisibility(View.GONE);
        }


        // The claim, loyalty and limited panels are hidden on every bind.
        holder.claimDateLayout.setVisibility(View.GONE);
        holder.loyaltyLayout.setVisibility(View.GONE);
        holder.limitedLayout.setVisibility(View.GONE);

        // The position goes on the button's tag so the shared click code reports the row it was
        // last bound to, even after recycling.
        holder.likeBtn.setTag(position);
        // A new listener replaces the old one on each bind, and the callback is checked for null
        // at tap time rather than at bind time.
        holder.likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null)
                    mClickListener.onBtnClick((int) view.getTag());
            }
        });

        // Items without an ID lose both the expandable section and the header, while each item
        // with an ID shows both.
        if (sosed.ID == null) {
            holder.sosedExpendable.setVisibility(View.GONE);
            holder.header.setVisibility(View.GONE);
        } else {
            holder.sosedExpendable.setVisibility(View.VISIBLE);
            holder.header.setVisibility(View.VISIBLE);
        }


        // The new marker hides only for an item that has an ID and is read; an item without an ID
        // shows it whether read or not.
        if (sosed.ID != null && sosed.isRead == true)
            holder.newNot.setVisibility(View.GONE);
        else
            holder.newNot.setVisibility(View.VISIBLE);

        // Only status 2 shows the completed marker, the same code that picks the green icon in the
        // switch above.
        if (sosed.Status != null && sosed.Status.equals("2"))
            holder.zakNot.setVisibility(View.VISIBLE);
        else
            holder.zakNot.setVisibility(View.GONE);

        // The remaining expandable sections of the shared layout are hidden for every item.
        holder.messageInfo.setVisibility(View.GONE);
        holder.povezaveExpendable.setVisibility(View.GONE);
        holder.dogodkiExpendable.setVisibility(View.GONE);
        holder.pobudeExpendable.setVisibility(View.GONE);


        return convertView;
    }

    /**
     * Looks up each child view of not_item once when a row is inflated; header and
     * headerBackgroundColor are found by the same ID and so refer to the same view.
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
        TextView odgNot;
        TextView tag;
        TextView NumberOfRead;
        ImageView statusIcon;
        TextView statusText;
        TextView PrecivedDate;
        TextView ExpiredDate;
        LinearLayout sosedExpendable;
        LinearLayout pobudeExpendable;
        LinearLayout dogodkiExpendable;
        LinearLayout povezaveExpendable;
        LinearLayout statusLayout;
        TextView naslov;
        LinearLayout breaker;
        LinearLayout header;
        LinearLayout headerBackgroundColor;

        public MyViewHolder(View v) {
            headerBackgroundColor = (LinearLayout) v.findViewById(R.id.headerBC);
            thumbNail = (NetworkImageView) v.findViewById(R.id.not_item_logo);
            title = (TextView) v.findViewById(R.id.not_item_title);
            details = (TextView) v.findViewById(R.id.not_item_details);
            messageInfo = (LinearLayout) v.findViewById(R.id.not_item_message_expandable);
            offerInfo = (LinearLayout) v.findViewById(R.id.not_item_offer_expandable);
            received = (TextView) v.findViewById(R.id.not_item_date_received);
            startDate = (TextView) v.findViewById(R.id.not_item_start_date);
            endDate = (TextView) v.findViewById(R.id.not_item_end_date);
            claimDate = (TextView) v.findViewById(R.id.not_item_claim_date);
            claimDateLayout = (LinearLayout) v.findViewById(R.id.not_item_claim_layout);
            discountLayout = (LinearLayout) v.findViewById(R.id.not_item_discount_layout);
            limitedLayout = (LinearLayout) v.findViewById(R.id.not_item_limited_layout);
            loyaltyLayout = (RelativeLayout) v.findViewById(R.id.not_item_loyalty_progress_layout);
            loyaltyProgress = (ProgressBar) v.findViewById(R.id.not_item_progress);
            loyaltyReached = (TextView) v.findViewById(R.id.not_item_loyalty_reached);
            loyaltyRequired = (TextView) v.findViewById(R.id.not_item_loyalty_required);
            discount = (TextView) v.findViewById(R.id.not_item_discount);
            limited = (TextView) v.findViewById(R.id.not_item_limited);
            likeBtn = (ImageView) v.findViewById(R.id.not_item_like_btn);
            newNot = (TextView) v.findViewById(R.id.not_item_new);
            zakNot = (TextView) v.findViewById(R.id.not_item_zak);
            odgNot = (TextView) v.findViewById(R.id.not_item_odgovorjeno);
            tag = (TextView) v.findViewById(R.id.not_item_tag);
            statusIcon = (ImageView) v.findViewById(R.id.statusShowcase);
            statusText = (TextView) v.findViewById(R.id.statusTexxt);
            PrecivedDate = (TextView) v.findViewById(R.id.not_item_sosed_date_received);
            ExpiredDate = (TextView) v.findViewById(R.id.not_item_sosed_date_expired);
            sosedExpendable = (LinearLayout) v.findViewById(R.id.not_item_sosed_expendable);
            pobudeExpendable = (LinearLayout) v.findViewById(R.id.not_item_pobude_expendable);
            dogodkiExpendable = (LinearLayout) v.findViewById(R.id.not_item_dogodki_expndable);
            povezaveExpendable = (LinearLayout) v.findViewById(R.id.not_item_povezave_expandable);
            statusLayout = (LinearLayout) v.findViewById(R.id.statusLayout);
            naslov = (TextView) v.findViewById(R.id.not_item_segment);
            header = (LinearLayout) v.findViewById(R.id.headerBC);
            NumberOfRead = (TextView) v.findViewById(R.id.timesRead);
            breaker = (LinearLayout) v.findViewById(R.id.not_breakerL);
        }
    }
}
