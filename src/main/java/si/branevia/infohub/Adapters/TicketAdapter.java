/*
 * Shows a list of Ticket items in rows inflated from the same not_item layout. getView recycles or
 * inflates a row, turns the ticket's category code into a label from string resources, and writes
 * a title of the form #ID (label) above the ticket content. Tickets with unread messages get a
 * bold title and the new marker. The message section is always shown, while the expand and like
 * controls are kept out of sight but still take up their space.
 */
package si.branevia.infohub.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import si.branevia.infohub.Models.Ticket;
import si.branevia.infohub.R;

public class TicketAdapter extends BaseAdapter {

    /**
     * Fetched from the application singleton at construction; getView fetches it again if it is
     * null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Activity activity;
    private LayoutInflater inflater;
    private List<Ticket> notItems;
    private BtnClickListener mClickListener = null;
    private Button commentSendBtn;

    private Context ctx;

    /**
     * The activity provides the layout inflater and the context resolves the category strings in
     * getView, so both must be non-null before the first row binds.
     */
    public TicketAdapter(Activity activity, List<Ticket> notItems, Context context, BtnClickListener listener) {
        this.activity = activity;
        this.notItems = notItems;
        this.ctx = context;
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
        // Row IDs are positions, so they shift when the list changes.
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

        Ticket ticket = notItems.get(position);

        // title
        String category = "";
        // Category codes 0 to 15 map to the kategorija0 to kategorija15 strings; any other code
        // leaves category empty, so ticket 42 with code 20 gets the title #42 (). A switch on a
        // String throws NullPointerException on null, so TicketCategory must be set.
        switch (ticket.TicketCategory) {
            case "0":
                category = ctx.getResources().getString(R.string.kategorija0);
                break;
            case "1":
                category = ctx.getResources().getString(R.string.kategorija1);
                break;
            case "2":
                category = ctx.getResources().getString(R.string.kategorija2);
                break;
            case "3":
                category = ctx.getResources().getString(R.string.kategorija3);
                break;
            case "4":
                category = ctx.getResources().getString(R.string.kategorija4);
                break;
            case "5":
                category = ctx.getResources().getString(R.string.kategorija5);
                break;
            case "6":
                category = ctx.getResources().getString(R.string.kategorija6);
                break;
            case "7":
                category = ctx.getResources().getString(R.string.kategorija7);
                break;
            case "8":
                category = ctx.getResources().getString(R.string.kategorija8);
                break;
            case "9":
                category = ctx.getResources().getString(R.string.kategorija9);
                break;
            case "10":
                category = ctx.getResources().getString(R.string.kategorija10);
                break;
            case "11":
                category = ctx.getResources().getString(R.string.kategorija11);
                break;
            case "12":
                category = ctx.getResources().getString(R.string.kategorija12);
                break;
            case "13":
                category = ctx.getResources().getString(R.string.kategorija13);
                break;
            case "14":
                category = ctx.getResources().getString(R.string.kategorija14);
                break;
            case "15":
                category = ctx.getResources().getString(R.string.kategorija15);
                break;
        }

        // Ticket ID 42 with code 3 gives #42 followed by the kategorija3 text in parentheses.
        holder.title.setText("#" + ticket.TicketID + " (" + category + ")");

        holder.details.setText(ticket.TicketContent);
        // Made visible on every bind so a recycled row always shows this section.
        holder.messageInfo.setVisibility(View.VISIBLE);

        // The new marker is hidden first and shown again below only for tickets with unread
        // messages, so a recycled row cannot keep the marker of an earlier ticket.
        holder.newNot.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the space of these controls in the row layout.
        holder.expandBtn.setVisibility(View.INVISIBLE);
        holder.likeBtn.setVisibility(View.INVISIBLE);


        // The title's typeface is set in both branches so a recycled row's weight is always
        // replaced: an UnreadMessageCount of 2 gives a bold title with the marker, while 0 gives a
        // normal title without it.
        Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        if (ticket.UnreadMessageCount > 0) {
            holder.title.setTypeface(boldTypeface);
            holder.newNot.setVisibility(View.VISIBLE);
        } else
            holder.title.setTypeface(normalTypeface);


        return convertView;
    }

    /**
     * Looks up the child views of not_item once per inflated row; getView reads title, details,
     * messageInfo, newNot, expandBtn and likeBtn from it.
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
        TextView tag;
        ImageView expandBtn;


        public MyViewHolder(View v) {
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
            tag = (TextView) v.findViewById(R.id.not_item_tag);
            expandBtn = (ImageView) v.findViewById(R.id.expandable_toggle_button);
        }


    }

}
