/*
 * Provides the push-notification settings screen: a sound toggle saved in the "SharedPref"
 * preferences under "pushSound", a provider list bound to ProvidersPushAdapter, and an overall
 * limit field. A limit edit is committed when the field loses focus, sent with PushAllTask and
 * passed to credentials.UpdateNot. onResume casts the host to SettingsActivity to set the title,
 * so any other host throws.
 */
package si.branevia.infohub.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import si.branevia.infohub.Activities.SettingsActivity;
import si.branevia.infohub.Adapters.ProvidersPushAdapter;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.PushAllTask;

public class PushSettingsFragment extends Fragment {

    Context ctx;
    private ListView listView;
    private EditText allLimit;
    private CheckBox pushSoundCB;
    private ProvidersPushAdapter adapter;


    @Override
    public void onResume() {
        super.onResume();

        ((SettingsActivity) getActivity()).ChangeSettingsTitle(getResources().getString(R.string.potisnaSporocila));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_settings, container, false);

        ctx = getActivity();
        allLimit = (EditText) view.findViewById(R.id.allLimit);
        listView = (ListView) view.findViewById(R.id.providersPushList);
        pushSoundCB = (CheckBox) view.findViewById(R.id.pushCheckBox);

        final SharedPreferences pref = ctx.getSharedPreferences( "SharedPref", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        Boolean sound = pref.getBoolean("pushSound", true);
        if(sound)
            pushSoundCB.setChecked(true);
        else
            pushSoundCB.setChecked(false);

        // Each toggle is written at once; apply saves asynchronously.
        pushSoundCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    pref.edit().putBoolean("pushSound", false).apply();
                }
                else {
                    pref.edit().putBoolean("pushSound", true).apply();
                }
            }
        });

        // The provider list is shown only once AppController.providers has been loaded.
        if(AppController.providers != null) {

            adapter = new ProvidersPushAdapter(getActivity(), AppController.providers);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        if (AppController.credentials != null) {

            // A stored limit of 0 or less shows as "1000". Leaving that field unedited then still
            // sends 1000, because 1000 differs from the stored 0.
            if (AppController.credentials.NotLimit > 0)
                allLimit.setText(String.valueOf(AppController.credentials.NotLimit));
            else
                allLimit.setText("1000");

            // Attached only when credentials exist, so without them edits are never sent.
            allLimit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String tempString = ((EditText) v).getText().toString();
                        // Empty text and anything other than plain digits, such as "-5" or "12a",
                        // is ignored. A digit string beyond int range, such as 99999999999, makes
                        // parseInt throw.
                        if(!tempString.equals("") && TextUtils.isDigitsOnly(tempString)) {
                            int tempVal = Integer.parseInt(tempString);
                            // An unchanged value sends nothing. For example, with NotLimit 50,
                            // typing "200" starts PushAllTask with "200" and calls UpdateNot(200).
                            if(tempVal != AppController.credentials.NotLimit) {
                                new PushAllTask(AppController.credentials, tempString).execute();
                                AppController.credentials.UpdateNot(tempVal);
                            }
                        }
                    }
                }
            });
        }

        return view;
    }
}
