/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter: page n is the
 * list's element n, and the page count is the list's size.
 */
package com.valdelix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a given list of fragments, one page each, in list order.
 */
public class GeneralFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public GeneralFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1, and List.get throws IndexOutOfBoundsException
        // outside that range.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
