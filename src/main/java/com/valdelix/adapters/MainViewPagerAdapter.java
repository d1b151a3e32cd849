/*
 * Builds the two top-level pages of a view pager, the account list at position 0 and the loan list
 * at position 1, creating a new fragment each time the pager asks for one.
 */
package com.valdelix.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdelix.fragment.AccountListFragment;
import com.valdelix.fragment.LoanListFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private final int FRAGMENT_COUNT = 2;

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 leaves this null, and it is returned as is.
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new AccountListFragment();
                break;
            case 1:
                fragment = new LoanListFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }

}
