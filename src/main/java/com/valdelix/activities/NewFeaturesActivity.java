/*
 * Shows a five-page feature tour, which the login screen starts on first run. initialize builds
 * one NewFeatureFragment per page from a raw resource looked up by name plus three strings.
 * initializeComponents then puts those fragments into a pager with a page indicator, so it must
 * run second because it reads the list. Selecting a page restarts that page's animation, and the
 * dismiss button closes the tour.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valdelix.adapters.GeneralFragmentPagerAdapter;
import com.valdelix.fragment.NewFeatureFragment;
import com.valdelix.mobilebank.R;
import com.valdelix.utilities.Utility;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturesActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = NewFeaturesActivity.class.getSimpleName();

    /**
     * Pager pages in display order; onPageSelected indexes into this list by position.
     */
    private List<Fragment> newFeatureFragments;

    private void initialize()
    {
        newFeatureFragments = new ArrayList<>(5);
        // getIdentifier looks up the raw resource by name at runtime and returns 0 when no such
        // resource exists; that value is passed to the fragment unchanged.
        newFeatureFragments.add(createNewFeatureFragment(getResources().getIdentifier("lamp","raw",getPackageName()),getString(R.string.frag_1_main_title), getString(R.string.frag_1_title), getString(R.string.frag_1_message)));
        newFeatureFragments.add(createNewFeatureFragment(getResources().getIdentifier("feature_transfer","raw",getPackageName()),getString(R.string.frag_2_main_title), getString(R.string.frag_2_title), getString(R.string.frag_2_message)));
        newFeatureFragments.add(createNewFeatureFragment(getResources().getIdentifier("feature_new_face","raw",getPackageName()),getString(R.string.frag_3_main_title), getString(R.string.frag_3_title), getString(R.string.frag_3_message)));
        newFeatureFragments.add(createNewFeatureFragment(getResources().getIdentifier("feature_wifi","raw",getPackageName()),getString(R.string.frag_4_main_title), getString(R.string.frag_4_title), getString(R.string.frag_4_message)));
        newFeatureFragments.add(createNewFeatureFragment(getResources().getIdentifier("feature_technology","raw",getPackageName()),getString(R.string.frag_5_main_title), getString(R.string.frag_5_title), getString(R.string.frag_5_message)));
    }

    private void initializeComponents()
    {
        ViewPager viewPager = findViewById(R.id.viewPager);
        PageIndicatorView indicatorView = findViewById(R.id.pager_indicator);
        Button btnDismiss = findViewById(R.id.btnDismiss);
        viewPager.setAdapter(new GeneralFragmentPagerAdapter(getSupportFragmentManager(),newFeatureFragments));
        // Listens for page changes so the selected page's animation can be restarted.
        viewPager.setOnPageChangeListener(this);
        indicatorView.setViewPager(viewPager);
        btnDismiss.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_features);
        initialize();
        initializeComponents();
    }

    /**
     * Packs the resource id and the three texts into the fragment's arguments under the keys
     * NewFeatureFragment defines, so the fragment can read them back whenever it is created or
     * recreated.
     */
    private NewFeatureFragment createNewFeatureFragment(int gifId,String mainTitle,String title,String message)
    {
        NewFeatureFragment fragment = new NewFeatureFragment();
        Bundle data = new Bundle();
        data.putInt(NewFeatureFragment.EXTRA_GIF_ID,gifId);
        data.putString(NewFeatureFragment.EXTRA_MAIN_TITLE,mainTitle);
        data.putString(NewFeatureFragment.EXTRA_TITLE,title);
        data.putString(NewFeatureFragment.EXTRA_MESSAGE,message);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideNavigationKeys(this);
    }

    /**
     * Only the dismiss button is registered, so any click ends the tour and returns to the login
     * screen underneath.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Restarts the animation of the page just selected, found at the same position in
     * newFeatureFragments.
     */
    @Override
    public void onPageSelected(int position) {
        ((NewFeatureFragment)newFeatureFragments.get(position)).restartAnimation();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
