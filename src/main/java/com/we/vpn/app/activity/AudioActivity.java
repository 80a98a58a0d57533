/*
 * Shows one pager page per list in AppConfig.audioLists; each page is a new AudioListFragment
 * whose "type" argument is its page position, the same index the page count is measured against.
 */
package com.we.vpn.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lib.core.ActivityHelper;
import com.sleepmate.calm.meditation.R;
import com.we.vpn.app.audio.AudioListFragment;
import com.we.vpn.app.util.AppConfig;

/**
 * The audio lists, one page per list in AppConfig.audioLists.
 */
public class AudioActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        ActivityHelper.with(this).init();

        // titles needs at least as many entries as AppConfig.audioLists, or getPageTitle throws
        // ArrayIndexOutOfBoundsException for the later pages.
        final String[] titles = getResources().getStringArray(R.array.audio_types);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // Page 0 gets type 0, page 2 gets type 2, and so on.
                args.putInt("type", position);
                Fragment fragment = new AudioListFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return AppConfig.audioLists.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
