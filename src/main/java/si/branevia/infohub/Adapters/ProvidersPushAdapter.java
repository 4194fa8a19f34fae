/*
 * Backs a list of providers in which each row shows a logo, a title and an editable notification
 * limit for that provider's segment. getView inflates or reuses a row, fills it from the Provider
 * at that position, and attaches a focus listener to the limit field. When the field loses focus
 * holding a changed whole number, the listener writes the number into the shared provider list and
 * starts a SegmentPushTask with the app credentials, the typed text and the provider's ID.
 */
package si.branevia.infohub.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SegmentPushTask;

public class ProvidersPushAdapter extends BaseAdapter {
    /**
     * Fetched from the application singleton when the adapter is built; getView fetches it again
     * if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Context ctx;
    private List<Provider> providersList;

    /**
     * Created lazily the first time a row has to be inflated, then reused for every later row.
     */
    private LayoutInflater inflater;

    public ProvidersPushAdapter(Context ctx, List<Provider> providersList) {
        this.ctx = ctx;
        this.providersList = providersList;
    }

    @Override
    public int getCount() {
        return providersList.size();
    }

    @Override
    public Object getItem(int i) {
        return providersList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row IDs are just positions, so they change whenever the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final MyViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder on the tag; reused rows then skip the findViewById lookups.
        if (convertView == null) {
            if (inflater == null)
                inflater = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.provider_push_item,
                    viewGroup, false);

            holder = new MyViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        final Provider provider = providersList.get(position);
        // thumbnail image
        holder.thumbNail.setImageUrl(provider.Segment.LogoPath, imageLoader);
        holder.title.setText(provider.Title);
        // A limit of zero or below shows as an empty field rather than a number.
        if (provider.Segment.NotificationsLimit > 0)
            holder.editText.setText(String.valueOf(provider.Segment.NotificationsLimit));
        else
            holder.editText.setText("");

        // The position is stored on the field so the listener can look up the row's provider ID
        // when focus leaves.
        holder.editText.setTag(position);
        // Push the new notification limit once the field loses focus
        holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    String NotificationLimit = ((EditText) view).getText().toString();
                    // Clearing the field sends nothing and leaves the stored limit as it was.
                    if (!NotificationLimit.equals("")) {
                        int segmentID = providersList.get((int) view.getTag()).ID;

                        // Only plain digit strings are sent; input such as "-1" or "5 " is
                        // ignored, and so is a number beyond the int range.
                        if (TextUtils.isDigitsOnly(NotificationLimit)) {
                            try {
                                // Nothing is sent when the value matches the stored limit: with a
                                // stored 5, typing 10 gives 10 != 5, so the model becomes 10 and
                                // one task runs, while typing 5 sends nothing.
                                if (Integer.parseInt(NotificationLimit) != provider.Segment.NotificationsLimit) {
                                    // The model is updated before the task starts, so a rebound
                                    // row shows the new value whatever the task's outcome.
                                    providersList.get(position).Segment.NotificationsLimit = Integer.parseInt(NotificationLimit);
                                    new SegmentPushTask(AppController.credentials, NotificationLimit, segmentID).execute();
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            }
        });


        return convertView;
    }

    /**
     * Caches the three child views of one row so rebinding a recycled row needs no findViewById
     * calls.
     */
    private class MyViewHolder {
        NetworkImageView thumbNail;
        TextView title;
        EditText editText;

        public MyViewHolder(View view) {
            thumbNail = (NetworkImageView) view.findViewById(R.id.provider_push_item_logo);
            title = (TextView) view.findViewById(R.id.provider_push_item_title);
            editText = (EditText) view.findViewById(R.id.provider_push_item_limit);
        }
    }
}
