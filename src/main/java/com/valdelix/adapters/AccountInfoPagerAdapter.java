/*
 * Supplies two pages for one account to a ViewPager. Both fragments get the same Serializable
 * Account under AccountInfoFragment.EXTRA_ACCOUNT, so the transfer page is given the account under
 * the info page's key.
 */
package com.valdelix.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdelix.fragment.AccountInfoFragment;
import com.valdelix.fragment.AccountInfoTransferFragment;
import com.valdelix.models.Account;

public class AccountInfoPagerAdapter extends FragmentPagerAdapter {
    private Account account;
    private final int FRAGMENT_COUNT = 2;

    public AccountInfoPagerAdapter(FragmentManager fm, Account account) {
        super(fm);
        this.account = account;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putSerializable(AccountInfoFragment.EXTRA_ACCOUNT, account);
        Fragment frag;

        switch (position){
            case 0:
                frag = new AccountInfoFragment();
                break;
            case 1:
                frag = new AccountInfoTransferFragment();
                break;
            // Only positions 0 and 1 exist, matching getCount; any other position returns null.
            default:
                return null;
        }

        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }
}
