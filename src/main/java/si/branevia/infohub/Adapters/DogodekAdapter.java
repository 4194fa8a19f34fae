/*
 * Binds a list of Dogodek items to rows inflated from the not_item layout. Each row shows only the
 * parts that apply to these items: title, segment, category and content, start and end text,
 * address, read count, a new marker, and a status icon with text. Rows are recycled, so getView
 * keeps the view lookups in a MyViewHolder stored as the row's tag. On each bind it sets the
 * visibility and text of each part it uses, because a reused row still carries the previous item's
 * state. Thumbnails are loaded through the app-wide Volley ImageLoader.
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
import si.branevia.infohub.Models.Dogodek;
import si.branevia.infohub.R;

public class DogodekAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Dogodek> dogodekItems;
    /**
     * Taken from the AppController singleton when the adapter is built; getView fetches it again
     * if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Context ctx;
    private Button commentSendBtn;
    private BtnClickListener mClickListener = null;

    /**
     * The list is kept by reference, so changes made to it by the caller appear once the list view
     * is told to refresh.
     */
    public DogodekAdapter(Activity activity, List<Dogodek> dogodekItems, Context ctx, BtnClickListener mClickListener) {
        this.activity = activity;
        this.dogodekItems = dogodekItems;
        this.ctx = ctx;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getCount() {
        return dogodekItems.size();
    }

    @Override
    public Object getItem(int location) {
        return dogodekItems.get(location);
    }

    // object holder
    private class MyViewHolder {
        NetworkImageView thumbNail;
        TextView title, details, received, startDate, endDate, claimDate, discount, limited, newNot, zakNot, tag, numberOfRead, odgTag, statusText, segment, DogodekStart, DogodekEnd, Dlokacija;
        ImageView likeBtn, statusIcon, expend;
        LinearLayout mainLayout, header, messageInfo, offerInfo, claimDateLayout, discountLayout, limitedLayout, sosedExpendable, breakerL
                , pobudeExpendable, dogodkiExpendable, povezaveExpendable, DogodekDetails;
        RelativeLayout loyaltyLayout;
        ProgressBar loyaltyProgress;
        TextView loyaltyReached, loyaltyRequired, DDateRecives, DogodekLokacija;
        LinearLayout dogodekEk;

        /**
         * Looks up each sub-view once per inflated row, so binding a recycled row only reads the
         * holder; the holder covers more parts of not_item than this adapter fills, and getView
         * hides those.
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
            odgTag = (TextView) convertView.findViewById(R.id.not_item_odgovorjeno);
            DogodekStart = (TextView) convertView.findViewById(R.id.not_item_Dogodek_Start);
            DogodekEnd = (TextView) convertView.findViewById(R.id.not_item_Dogodek_konec);
            Dlokacija = (TextView) convertView.findViewById(R.id.not_item_dogodek_lokacija);
            pobudeExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_pobude_expendable);
            dogodkiExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_dogodki_expndable);
            povezaveExpendable = (LinearLayout) convertView.findViewById(R.id.not_item_povezave_expandable);
            breakerL = (LinearLayout) convertView.findViewById(R.id.not_breakerL);
            DogodekLokacija = (TextView) convertView.findViewById(R.id.DogodekLocation);
            DogodekDetails = (LinearLayout) convertView.findViewById(R.id.dogodekTimeDetails);
            statusIcon = (ImageView) convertView.findViewById(R.id.statusShowcase);
            statusText = (TextView) convertView.findViewById(R.id.statusTexxt);
            segment = (TextView) convertView.findViewById(R.id.not_item_segment);
            expend = (ImageView) convertView.findViewById(R.id.expandable_toggle_button);
            mainLayout = (LinearLayout) convertView.findViewById(R.id.MainLayout);
            header = (LinearLayout) convertView.findViewById(R.id.headerBC);
            numberOfRead = (TextView) convertView.findViewById(R.id.timesRead);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder mvh;
        // A null convertView means there is no row to recycle, so a new one is inflated and gets
        // its holder as the tag; otherwise the holder is read back from the tag.
        if (convertView == null) {
            if (inflater == null) {
                // Created from the activity on first use and kept for later rows.
                inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
            // attachToRoot is false because the list view adds the row itself; the parent is still
            // passed so the row's layout parameters are applied.
            convertView = inflater.inflate(R.layout.not_item, parent, false);
            mvh = new MyViewHolder(convertView);
            convertView.setTag(mvh);
        } else {
            mvh = (MyViewHolder) convertView.getTag();
        }

        // Makes sure setImageUrl gets a loader even if none was available when the adapter was
        // built.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final Dogodek item = dogodekItems.get(position);
        // For these items the expand toggle is always hidden and the time details are always
        // shown.
        mvh.expend.setVisibility(View.GONE);
        mvh.DogodekDetails.setVisibility(View.VISIBLE);
        // thumbnail image
        if (item.Content != null) {
            // The logo comes from SegmentLogoPath but is only requested when Content is not null.
            mvh.thumbNail.setImageUrl(item.SegmentLogoPath, imageLoader);
        }

        // title
        mvh.title.setText(item.Title);

        // segment
        mvh.segment.setText("(" + item.SegmentTitle + ")");

        // content
        if (item.CategoryString != null && !item.CategoryString.equals("")) {
            if (item.Content != null && !item.Content.equals("")) {
                // Example: CategoryString "Sport" and a Content of Start, a backslash, the letter
                // n and End gives "(Sport)", a line break, then Start and End separated by the
                // platform line separator. Without a category the details are cleared, even when
                // there is content.
                mvh.details.setText("(" + item.CategoryString + ")" + '\n' + item.Content.replace("\\n",
                        System.getProperty("line.separator")));
            } else {
                mvh.details.setText("(" + item.CategoryString + ")");
            }
        } else {
            mvh.details.setText("");
        }

        // Start date
        if (item.Starts != null && item.Starts != "") {
            // A null start value clears the text so that a recycled row does not keep the previous
            // item's date.
            mvh.DogodekStart.setText(item.Starts);
        } else {
            mvh.DogodekStart.setText("");
        }

        // End date
        if (item.Expires != null && item.Expires != "") {
            mvh.DogodekEnd.setText(item.Expires);
        } else {
            mvh.DogodekEnd.setText("");
        }

        // Number of times Opened
        if (item.NumberRead != null && !item.NumberRead.equals("") && !item.NumberRead.equals("0")) {
           // A read count that is null, empty or "0" hides the breakerL part instead.
           mvh.numberOfRead.setText(item.NumberRead);
           mvh.breakerL.setVisibility(View.VISIBLE);
        } else {
                mvh.breakerL.setVisibility(View.GONE);

        }

        // items without an ID get no expandable part or header; items with one show them again
        if (item.ID == null) {
            // Both branches set the visibility because rows are recycled.
            mvh.dogodkiExpendable.setVisibility(View.GONE);
            mvh.header.setVisibility(View.GONE);
        } else {
            mvh.dogodkiExpendable.setVisibility(View.VISIBLE);
            mvh.header.setVisibility(View.VISIBLE);
        }


        // Lokacija - Address
        if (item.Address != null && item.Address != "") {
            // The same address goes into both DogodekLokacija and Dlokacija.
            mvh.DogodekLokacija.setText(item.Address);
            mvh.Dlokacija.setText(item.Address);
        } else {
            mvh.Dlokacija.setText("");
            mvh.DogodekLokacija.setText("");
        }


        // read check
        if (item.ID != null) {
            // The new marker shows only for items with an ID that are not yet read; for items
            // without an ID this block only repeats the hiding done above.
            if (item.isRead) {
                mvh.newNot.setVisibility(View.GONE);
            } else {
                mvh.newNot.setVisibility(View.VISIBLE);
            }
        } else {
            mvh.dogodkiExpendable.setVisibility(View.GONE);
            mvh.header.setVisibility(View.GONE);
        }
            // These parts of the layout never apply to these items and are hidden on every bind.
            mvh.zakNot.setVisibility(View.GONE);
            mvh.offerInfo.setVisibility(View.GONE);
            mvh.sosedExpendable.setVisibility(View.GONE);
            mvh.claimDateLayout.setVisibility(View.GONE);
            mvh.loyaltyLayout.setVisibility(View.GONE);
            mvh.limitedLayout.setVisibility(View.GONE);
            mvh.likeBtn.setVisibility(View.GONE);
            mvh.odgTag.setVisibility(View.GONE);


        // Status codes: "0" red circle, "1" yellow, "2" green, "3" red; an unknown code gets a
        // green circle and no text, and a null status hides the icon and clears the text.
        if (item.Status != null) {
            // A String switch compares with equals and would throw on null, which is why a null
            // status is handled in its own branch.
            switch (item.Status) {
                case "0":
                    mvh.statusIcon.setVisibility(View.VISIBLE);
                    mvh.statusIcon.setImageResource(R.drawable.red_circle);
                    mvh.statusText.setText("Ni odobreno");
                    break;
                case "1":
                    mvh.statusIcon.setVisibility(View.VISIBLE);
                    mvh.statusIcon.setImageResource(R.drawable.yellow_circle);
                    mvh.statusText.setText("Ni pla\u010dano");
                    break;
                case "2":
                    mvh.statusIcon.setVisibility(View.VISIBLE);
                    mvh.statusIcon.setImageResource(R.drawable.green_circle);
                    mvh.statusText.setText("Odobreno");
                    break;
                case "3":
                    mvh.statusIcon.setVisibility(View.VISIBLE);
                    mvh.statusIcon.setImageResource(R.drawable.red);
                    mvh.statusText.setText("test");
                    break;
                default:
                    mvh.statusIcon.setVisibility(View.VISIBLE);
                    mvh.statusIcon.setImageResource(R.drawable.green_circle);
                    mvh.statusText.setText("");
                    break;
            }
        } else {
            mvh.statusIcon.setVisibility(View.GONE);
            mvh.statusText.setText("");
        }


        // Also hidden on every bind, whatever the item.
        mvh.messageInfo.setVisibility(View.GONE);
        mvh.pobudeExpendable.setVisibility(View.GONE);
        mvh.povezaveExpendable.setVisibility(View.GONE);




        return convertView;
    }

}
