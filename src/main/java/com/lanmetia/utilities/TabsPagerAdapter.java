package com.lanmetia.utilities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Pager adapter for the main screen's tabs. Each tab is a title, a fragment class and its
 * arguments; the fragment is created the first time its page is needed. The titles are what
 * TabLayout.setupWithViewPager shows on the tabs.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

    private static final class TabInfo {
        final String title;
        final Class<?> clss;
        final Bundle args;

        TabInfo(String title, Class<?> clss, Bundle args) {
            this.title = title;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The pager is the one the caller sets this adapter on; the adapter itself does not need it.
     */
    public TabsPagerAdapter(FragmentActivity activity, FragmentManager fm, ViewPager pager) {
        super(fm);
        context = activity;
    }

    public void addTabs(String title, Class<?> clss, Bundle args) {
        tabs.add(new TabInfo(title, clss, args));
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        return Fragment.instantiate(context, info.clss.getName(), info.args);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
