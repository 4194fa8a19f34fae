/*
 * Binds a list of UserGroup items to rows that each show the group's name and a checkbox image. A
 * view holder stored in the row's tag lets recycled rows skip the view lookups. Tapping the
 * checkbox flips the item's checked field and swaps the image, so the selection lives on the
 * UserGroup objects the caller passed in and can be read back from that list.
 */
package si.branevia.infohub.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import si.branevia.infohub.Models.UserGroup;
import si.branevia.infohub.R;

public class UserGroupsAdapter extends BaseAdapter {
    private Context activity;
    private LayoutInflater inflater;
    private List<UserGroup> userGroupList;
    public UserGroupsAdapter(Context activity, List<UserGroup> userGroupList) {
        this.activity = activity;
        this.userGroupList = userGroupList;
    }

    @Override
    public int getCount() {
        return userGroupList.size();
    }

    @Override
    public Object getItem(int i) {
        return userGroupList.get(i);
    }

    /**
     * The position itself serves as the id, so ids stay stable only while the list order does not
     * change.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        // The inflater is fetched on every call but is used only when no recycled row is
        // available.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final MyViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.usergroup_item, null);

            holder = new MyViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.provider_item_title);
            holder.checkBtn = (ImageView) convertView.findViewById(R.id.usergroup_check);
            holder.checkBtn.setTag(i);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final UserGroup userGroup = userGroupList.get(i);

        if(userGroup.checked){
            holder.checkBtn.setImageResource(R.drawable.checkbox_checked);
        }
        else{
            holder.checkBtn.setImageResource(R.drawable.checkbox_unchecked);
        }

        holder.title.setText(userGroup.GroupName);

        // The listener is set on every bind, not only when the row is created, because a recycled
        // row may now show a different item and must toggle that one.
        holder.checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userGroup.checked){
                    userGroup.checked = false;
                    holder.checkBtn.setImageResource(R.drawable.checkbox_unchecked);
                }
                else{
                    userGroup.checked = true;
                    holder.checkBtn.setImageResource(R.drawable.checkbox_checked);
                }
            }
        });

        return convertView;
    }

    private class MyViewHolder {
        TextView title;
        ImageView checkBtn;
    }
}
