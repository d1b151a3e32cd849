/*
 * Pages through a list of fragments, given by setFragmentList, in a ViewPager with a page
 * indicator. The adapter is built in onStart, so the list must be set before the fragment starts;
 * a null or empty list leaves the pager without an adapter.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdelix.adapters.GeneralFragmentPagerAdapter;
import com.valdelix.mobilebank.R;
import com.rd.PageIndicatorView;

import java.util.List;

public class HelpContainerFragment extends Fragment
{
    public static final String TAG = HelpContainerFragment.class.getSimpleName();
    public static final String EXTRA_FRAGMENTS = "fragments";

    /**
     * Set only by setFragmentList.
     */
    private List<Fragment> fragmentList;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;

    public HelpContainerFragment()
    {
        // Required empty public constructor
    }

    private void initialize()
    {
    }

    private void initializeComponents(View view)
    {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pageIndicator = (PageIndicatorView) view.findViewById(R.id.pager_indicator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        initialize();

        View view = inflater.inflate(R.layout.fragment_help_container, container, false);

        initializeComponents(view);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs on every start, so each restart builds a new adapter from the current list.
        loadFragments();
    }

    public void setFragmentList(List<Fragment> fragmentList)
    {
        this.fragmentList = fragmentList;
    }

    private void loadFragments()
    {
        if (fragmentList != null && fragmentList.size() > 0)
        {
            // The adapter uses the child fragment manager, so the pages belong to this fragment.
            GeneralFragmentPagerAdapter adapter = new GeneralFragmentPagerAdapter(getChildFragmentManager(), fragmentList);

            viewPager.setAdapter(adapter);
            // The indicator follows the pager once the adapter is set.
            pageIndicator.setViewPager(viewPager);
        }
    }
}
