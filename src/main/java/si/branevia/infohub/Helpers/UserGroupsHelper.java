/*
 * When its broadcast arrives, opens a group-selection dialog for each provider whose segment
 * offers user groups, has a GroupsCount of zero and has not been asked before. The dialog's
 * multi-select spinner lists an all-groups row followed by the group names. Its callback turns the
 * ticked rows into a list of group IDs, and the confirm button passes that list and the provider
 * ID to SetUserGroupTask. The context given to the constructor supplies every string, layout and
 * dialog that the receiver builds.
 */
package si.branevia.infohub.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.thomashaertel.widget.MultiSpinner;

import java.util.ArrayList;
import java.util.List;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Models.Provider;
import si.branevia.infohub.Models.UserGroup;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.SetUserGroupTask;

public class UserGroupsHelper {
    private Context ctx;
    /**
     * Each broadcast walks every provider in AppController.providers, so one broadcast can open
     * several dialogs, one per qualifying provider.
     */
    public BroadcastReceiver mUserGroupsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            for (Provider provider : AppController.providers) {

                // A provider qualifies only if it has at least one group to pick, GroupsCount is
                // zero, and no earlier dialog has flagged its Segment.
                if (provider.Segment.UserGroups.size() > 0 && provider.Segment.GroupsCount == 0 && !provider.Segment.userSelectedGroup) {
                    // Each dialog collects its own choice, so confirming one never sends another's.
                    final List<Long> newList = new ArrayList<Long>();
                    newList.clear();
                    // The flag is set before the dialog is built, so a repeated broadcast cannot
                    // open a second dialog for this provider, even while this one is still
                    // unanswered.
                    provider.Segment.userSelectedGroup = true;
                    // dialog
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item);
                    String vsem = ctx.getResources().getString(R.string.vsaObvestila);
                    // The all-groups row sits at spinner index 0, so spinner index i matches
                    // UserGroups index i - 1, and the callback below depends on this offset.
                    adapter.add(vsem);
                    for (UserGroup group : provider.Segment.UserGroups) {
                        adapter.add(group.GroupName);
                    }
                    LayoutInflater inflater = LayoutInflater.from(ctx);
                    View dialogView = inflater.inflate(R.layout.my_dialog_layout, null);

                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
                    dialogBuilder.setView(dialogView);
                    String izberi = ctx.getResources().getString(R.string.izbiraSkupinZa);
                    dialogBuilder.setTitle(izberi);
                    final AlertDialog alertDialog = dialogBuilder.create();

                    MultiSpinner mySpinner = (MultiSpinner) dialogView.findViewById(R.id.mySpinner);

                    Button myButton = (Button) dialogView.findViewById(R.id.myButton);
                    Button cancleButton = (Button) dialogView.findViewById(R.id.cancleButton);
                    // With the cancel button hidden and outside touches disabled after show, the
                    // dialog's own controls leave only the confirm button.
                    cancleButton.setVisibility(View.GONE);
                    mySpinner.setAdapter(adapter, false, new MultiSpinner.MultiSpinnerListener() {
                        @Override
                        public void onItemsSelected(boolean[] selected) {
                            // Each callback rebuilds newList from the full selection array. For
                            // example, with groups A (ID 5) and B (ID 9) the rows are [all, A, B]:
                            // ticking only B gives [false, false, true] and newList [9], while
                            // ticking the first row gives [5, 9] whatever else is ticked.
                            if (!selected[0]) {
                                newList.clear();
                                // Starting at 0 is harmless, because selected[0] is false in this
                                // branch and get(-1) is never reached.
                                for (int i = 0; i < provider.Segment.UserGroups.size() + 1; i++) {
                                    if (selected[i]) {
                                        newList.add(provider.Segment.UserGroups.get(i - 1).ID);
                                    }
                                }
                            } else {
                                newList.clear();
                                for (int i = 1; i < provider.Segment.UserGroups.size() + 1; i++) {
                                    newList.add(provider.Segment.UserGroups.get(i - 1).ID);
                                }
                            }

                        }
                    });

                    myButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list is empty until the callback has run with at least one row
                            // ticked. In that case the dialog stays open and a toast asks for a
                            // choice.
                            if (newList.size() > 0) {
                                new SetUserGroupTask(ctx, AppController.credentials, newList, provider.ID).execute();
                                alertDialog.dismiss();
                            } else {
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.izberiVsajEno), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    try {
                        alertDialog.show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    } catch (Exception e) {
                    }

                }

            }
        }
    };

    public UserGroupsHelper(Context ctx) {
        this.ctx=ctx;
    }
}
