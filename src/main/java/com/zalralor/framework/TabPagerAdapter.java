/*
 * Pager adapter over two parallel lists, titles and fragments, which addTab fills together, so one
 * index names the same tab in both.
 */
package com.zalralor.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, each under its tab title.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addTab(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public Fragment getFragmentByTitle(String title) {
        final int position = getPositionByTitle(title);
        // -1 means no tab has this title; that case returns null rather than failing on the index.
        return position == -1 ? null : fragments.get(position);
    }

    public int getPositionByTitle(String title) {
        // An exact, case-sensitive match; with duplicate titles, the first one wins.
        return titles.indexOf(title);
    }
}
