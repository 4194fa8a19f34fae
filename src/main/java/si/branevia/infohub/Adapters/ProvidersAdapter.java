/*
 * Lists Provider entries in provider_item rows with logo, title, description and an add or remove
 * button, in a mode chosen at construction. In mode 1, data comes from the provider's Segment and
 * the button always shows the remove icon. In any other mode, provider fields are used and the
 * icon follows isMine. A button click reports its row position to the BtnClickListener.
 */
package si.branevia.infohub.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.BtnClickListener;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;

public class ProvidersAdapter extends BaseAdapter{

    /**
     * Used only to get the inflater service.
     */
    private Context activity;
    private LayoutInflater inflater;
    private List<Provider> providersList;
    private BtnClickListener mClickListener = null;
    /**
     * Display mode: 1 shows the user's own providers; any other value shows all providers.
     */
    private int Type;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * mClickListener may be null, because clicks check for it first.
     */
    public ProvidersAdapter(Context activity, List<Provider> providersList, int type, BtnClickListener mClickListener) {
        this.activity = activity;
        this.providersList = providersList;
        this.Type = type;
        this.mClickListener = mClickListener;
    }

    @Override
    public int getCount() {
        return providersList.size();
    }

    @Override
    public Object getItem(int location) {
        return providersList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MyViewHolder vh;

        if(convertView == null){
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled row is passed in. The holder is kept in the tag.
            convertView = inflater.inflate(R.layout.provider_item, parent, false);
            vh = new MyViewHolder(convertView);
            convertView.setTag(vh);
        }else
            vh = (MyViewHolder) convertView.getTag();

         if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final Provider item = providersList.get(position);

        // Mode 1 reads the logo and description from item.Segment, so Segment must be non-null for
        // these entries.
        if (Type == 1){     //for my providers
            //first reset
            vh.thumbNail.setImageUrl(null,imageLoader);
            // thumbnail image
            vh.thumbNail.setImageUrl(item.Segment.LogoPath, imageLoader);

            // box text
            vh.title.setText(item.Title);

            //short content text
                    vh.details.setText(item.Segment.Description);

                   // In mode 1 every entry is already the user's, so the button always offers
                   // removal.
                   vh.addBtn.setImageResource(R.drawable.remove);

        }else{              //for all providers
            // thumbnail image
            vh.thumbNail.setImageUrl(item.LogoPath, imageLoader);

            // box text
            vh.title.setText(item.Title);

            //short content text
            if (item.Description != null) {
                // A null description clears the field so a recycled row does not keep the old
                // text.
                vh.details.setText(item.Description);
            }
            else
                vh.details.setText("");

            //add remove btn
            if (item.isMine == true)
                vh.addBtn.setImageResource(R.drawable.remove);
            else
                vh.addBtn.setImageResource(R.drawable.add);

        }
        // The position is stored on the button and read back at click time, so a recycled row
        // reports its current position.
        vh.addBtn.setTag(position);
        vh.addBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                if (null != mClickListener)
                {

                    // Perform action on click
                    mClickListener.onBtnClick((Integer)view.getTag());
                }
            }
        });


        return convertView;
    }

    //view for holding individual views
    private class MyViewHolder{

        NetworkImageView thumbNail;
        TextView title;
        TextView details;
        ImageView addBtn;

        public MyViewHolder(View convertView) {
            thumbNail = (NetworkImageView) convertView.findViewById(R.id.provider_item_logo);

            title = (TextView) convertView.findViewById(R.id.provider_item_title);
            details = (TextView) convertView.findViewById(R.id.provider_item_details);

            addBtn = (ImageView) convertView.findViewById(R.id.provider_item_add_btn);

        }
    }
}
