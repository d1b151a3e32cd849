/*
 * Supplies two account-detail pages to a ViewPager. Page 0 receives the whole Account as a
 * Serializable, and page 1 receives only its account number string.
 */
package com.valdelix.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdelix.fragment.AccountDetailPage1Fragment;
import com.valdelix.fragment.AccountDetailPage2Fragment;
import com.valdelix.models.Account;

public class AccountDetailsPagerAdapter extends FragmentPagerAdapter {
    private Account account;
    /**
     * Must match the cases handled in getItem; any position other than 0 or 1 returns null.
     */
    private final int FRAGMENT_COUNT = 2;

    public AccountDetailsPagerAdapter(FragmentManager fm, Account account) {
        super(fm);
        this.account = account;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        Fragment frag;

        switch (position){
            case 0:
                args.putSerializable(AccountDetailPage1Fragment.EXTRA_ACCOUNT, account);
                frag = new AccountDetailPage1Fragment();
                break;
            case 1:
                args.putString(AccountDetailPage2Fragment.EXTRA_ACCOUNT_NO, account.getAccNo());
                frag = new AccountDetailPage2Fragment();
                break;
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
