/*
 * Runs a first-start pager of two or three slides with page dots, a next button and a skip link.
 * When exactly one provider is known, a provider slide is put first, giving three pages; otherwise
 * two are shown. Next moves one page forward and finishes on the last page, skip finishes at once.
 * While the activity is resumed, UserGroupsHelper's receiver listens for local "usergroups-event"
 * broadcasts.
 */
package si.branevia.infohub.Activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Fragments.OtherProvidersFragment;
import si.branevia.infohub.Fragments.WelcomeFinishFragment;
import si.branevia.infohub.Fragments.WelcomeProviderFragment;
import si.branevia.infohub.Helpers.UserGroupsHelper;
import si.branevia.infohub.R;

public class WelcomeActivity extends MyBaseActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TextView skipBtn;
    private Button nextBtn;

    /**
     * Read by getCount, so it must be set before the adapter is attached in onCreate.
     */
    private int pagerSize = 2; // slide pages
    private UserGroupsHelper userGroupsHelper = new UserGroupsHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // One provider adds WelcomeProviderFragment as page 0, shifting the other two pages to 1
        // and 2.
        if (AppController.providers.size() == 1) {
            pagerSize = 3;
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // With at most three pages, a limit of 2 keeps every page alive while any one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(mViewPager, true);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so the button switches to its final label
                // only once the last page is reached, e.g. position 2 of 3 tabs.
                if (position == tabLayout.getTabCount() - 1) {
                    nextBtn.setText("Zaključi");
                    skipBtn.setVisibility(View.GONE);
                } else {
                    nextBtn.setText("Naprej");
                    skipBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        skipBtn = (TextView) findViewById(R.id.skipBtn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.this.finish();
            }
        });

        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From tab 0 of 3 this goes to page 1; on tab 2 the activity closes instead.
                int tabIndex = tabLayout.getSelectedTabPosition();
                if (tabIndex < tabLayout.getTabCount() - 1) {
                    mViewPager.setCurrentItem(++tabIndex);
                } else {
                    WelcomeActivity.this.finish();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the receiver gets broadcasts only while this
        // screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(userGroupsHelper.mUserGroupsReceiver,
                new IntentFilter("usergroups-event"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userGroupsHelper.mUserGroupsReceiver);
        super.onPause();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Maps positions to fragments for the two-page and three-page layouts; getCount is
            // always pagerSize, so the case follows the provider count.
            if (getCount() == 2) {
                if (position == 0) {
                    return OtherProvidersFragment.newInstance();
                } else if (position == 1) {
                    return WelcomeFinishFragment.newInstance();
                }
            } else if (getCount() == 3) {
                if (position == 0) {
                    return WelcomeProviderFragment.newInstance();
                } else if (position == 1) {
                    return OtherProvidersFragment.newInstance();
                } else if (position == 2) {
                    return WelcomeFinishFragment.newInstance();
                }
            }

            // A position outside the layout closes the activity but still returns a fragment,
            // since getItem may not return null.
            WelcomeActivity.this.finish();
            return WelcomeFinishFragment.newInstance();
        }

        @Override
        public int getCount() {
            return pagerSize;
        }
    }
}
