/*
 * Hosts the settings pages in one placeholder. LanguageFragment or PushSettingsFragment is swapped
 * in on a button tap, and HelpActivity opens as a separate screen. The screen opens on the
 * language page. Language buttons reach setLocale through lanSelected. setLocale rewrites the
 * configuration of the app's Resources and returns a result to the caller before closing.
 * ChangeSettingsTitle only sets the header text, and nothing in this class calls it.
 */
package si.branevia.infohub.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import si.branevia.infohub.Fragments.LanguageFragment;
import si.branevia.infohub.Fragments.PushSettingsFragment;
import si.branevia.infohub.R;

/**
 * Settings: language choice, push settings and help. A language change finishes with the
 * "Restart" result, which the starting activity handles (request code 2).
 */
public class SettingsActivity extends MyBaseActivity {

    /**
     * Assigned in onCreate. ChangeSettingsTitle would throw a NullPointerException if called
     * before then.
     */
    private TextView settingsTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        settingsTitle = (TextView) findViewById(R.id.settingsTitle);

        ImageView back = (ImageView) findViewById(R.id.settings_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.languageBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFragment(new LanguageFragment());
            }
        });

        findViewById(R.id.pushSettingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowFragment(new PushSettingsFragment());
            }
        });

        findViewById(R.id.helpBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, HelpActivity.class));
            }
        });

        // The saved state is not checked, so after a recreation this replace puts a new
        // LanguageFragment over any restored page.
        ShowFragment(new LanguageFragment());
    }

    /**
     * replace is done without addToBackStack, so Back closes the activity instead of returning to
     * the previous page. commit only schedules the swap.
     */
    private void ShowFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.settings_placeholder, fragment);
        ft.commit();
    }

    public void ChangeSettingsTitle(String title) {
        settingsTitle.setText(title);
    }

    /**
     * Every language button ends in setLocale, which closes this screen.
     */
    public void lanSelected(View view){
        // A view whose ID matches none of the three cases does nothing, and the screen stays open.
        switch (view.getId()){
            case R.id.lanDe:{
                setLocale("de");
                break;
            }
            case R.id.lanSl:{
                setLocale("sl");
                break;
            }
            case R.id.lanEn:{
                setLocale("en");
                break;
            }
        }
    }

    /**
     * This changes the locale of the app's shared Resources. It then finishes with RESULT_OK and a
     * "Restart" extra so the starting activity can react.
     */
    public void setLocale(String lang) {
        // Only a language code is given, so the locale has no country part.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // conf is the Resources' own Configuration object. updateConfiguration applies it, but
        // views already inflated keep their text, and only resources looked up later use the new
        // language.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        Intent result = new Intent();
        result.putExtra("result", "Restart");
        // MainActivity.RESULT_OK is the inherited Activity.RESULT_OK constant, which the caller
        // checks together with the "Restart" extra.
        setResult(MainActivity.RESULT_OK, result);
        finish();
    }
}
