/*
 * Supplies a two-page pager for one loan: page 0 is a LoanInfoFragment and page 1 a
 * LoanInfoDetailFragment, and each page gets a fresh Bundle carrying the same loan as a
 * serializable argument.
 */
package com.valdelix.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valdelix.fragment.LoanInfoDetailFragment;
import com.valdelix.fragment.LoanInfoFragment;
import com.valdelix.models.Loan;

public class LoanInfoPagerAdapter extends FragmentPagerAdapter {

    private Loan loan;
    private final int FRAGMENT_COUNT = 2;

    public LoanInfoPagerAdapter(FragmentManager fm, Loan loan) {
        super(fm);
        this.loan = loan;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag ;
        Bundle args = new Bundle();
        // One key is used for both pages, so each fragment finds the loan under
        // LoanInfoFragment.EXTRA_LOAN.
        args.putSerializable(LoanInfoFragment.EXTRA_LOAN, loan);
        switch (position) {
            case 0:
                frag = new LoanInfoFragment();
                break;
            case 1:
                frag = new LoanInfoDetailFragment();
                break;
            // Positions outside 0 and 1 return null before any arguments are set; getCount keeps
            // the pager within that range.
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
