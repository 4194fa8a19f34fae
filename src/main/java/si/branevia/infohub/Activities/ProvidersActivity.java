/*
 * Shows two provider lists in a tabbed pager and passes the search box's text to them by local
 * broadcast. onCreate sets up the back arrow to finish, gives the ViewPager a
 * ProvidersPagerAdapter, and then binds the TabLayout, so the tabs take their count and titles
 * from that adapter. Each edit of the search field sends a "search-provider-event" Intent with the
 * whole current text. The activity keeps no search state of its own, so the broadcast extra is the
 * only place the term lives.
 */
package si.branevia.infohub.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import si.branevia.infohub.Fragments.AllProvidersFragment;
import si.branevia.infohub.Fragments.MyProvidersFragment;
import si.branevia.infohub.R;

/**
 * Providers screen: two tabs, my providers and all providers. Both pages stay attached, so the
 * search term sent as "search-provider-event" reaches both lists.
 */
public class ProvidersActivity extends MyBaseActivity {

    private ViewPager mViewPager;
    private EditText searchProviders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_providers);

        ImageView back = (ImageView) findViewById(R.id.providers_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.providersPager);
        mViewPager.setAdapter(new ProvidersPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.providersTabs);
        tabLayout.setupWithViewPager(mViewPager);

        searchProviders = (EditText) findViewById(R.id.searchProviders);
        searchProviders.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every edit, deletions included, so clearing the field
                // broadcasts an empty term as well.
                Intent intent = new Intent("search-provider-event");
                // s is the editor's CharSequence, so the extra is stored as a CharSequence rather
                // than a String, and receivers must read it that way.
                intent.putExtra("searchTerm", s);
                // LocalBroadcastManager delivers only to receivers registered in this app's
                // process.
                LocalBroadcastManager.getInstance(ProvidersActivity.this).sendBroadcast(intent);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps each created page in the FragmentManager and calls getItem only
     * when none exists yet for that position.
     */
    private class ProvidersPagerAdapter extends FragmentPagerAdapter {

        ProvidersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With getCount fixed at 2, position 0 is the user's own providers and position 1
            // falls through to all providers.
            if (position == 0) {
                return new MyProvidersFragment();
            }
            return new AllProvidersFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, so tab 0 labels the
            // MyProvidersFragment page.
            if (position == 0) {
                return getResources().getString(R.string.core_mojiPonudniki);
            }
            return getResources().getString(R.string.core_vsiPonudniki);
        }
    }
}
