/*
 * Hosts the signed-in home screen: a swipeable pager holding the account list and the loan list, a
 * summary area that is swapped to match the current page, and a navigation drawer toggled from the
 * toolbar. Page changes go through onPageSelected, which updates the toolbar title, the position
 * kept by NavigationMenuHelper and the summary fragment; onStart reads that same position back to
 * choose the page. Both fragment lists must keep accounts at index 0 and loans at index 1, because
 * the titles, the summaries and the refresh callback rely on that order. Banks are fetched into
 * GlobalVar once per creation.
 */
package com.valdelix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.GeneralFragmentPagerAdapter;
import com.valdelix.fragment.AccountListFragment;
import com.valdelix.fragment.AccountSummaryFragment;
import com.valdelix.fragment.LoanListFragment;
import com.valdelix.fragment.LoanSummaryFragment;
import com.valdelix.fragment.WelcomeDialogFragment;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.helpers.SettingsHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Bank;
import com.valdelix.models.Features;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ServiceHelper.GetBankListener, ViewPager.OnPageChangeListener, AccountListFragment.AccountsRefreshListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    private static final String FIRST_START = "first_start";
    /**
     * Pager pages in fixed order, accounts at index 0 and loans at index 1.
     */
    private List<Fragment> mainListFragments;
    /**
     * Summary fragments in the same order as mainListFragments, so a page position picks its
     * summary directly.
     */
    private List<Fragment> summaryFragments;
    private ViewPager viewPager;
    private PageIndicatorView indicatorView;
    private DrawerLayout drawer;
    private NavigationMenuHelper navigationMenuHelper;
    private ImageButton btnShare;
    private ImageButton actionBack;
    private TextView toolbarTitle;
    /**
     * True only for a fresh creation; onSaveInstanceState clears it.
     */
    private boolean firstStart;
    private SettingsHelper settingsHelper;
    /**
     * Shared by both buttons of the exit dialog: yes returns to the parent activity through
     * Utility, and no just lets the dialog close.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Utility.backToParentActivity(MainActivity.this, true);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    private void initialization(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, and onCreate still goes on to
        // initializeComponents.
        try {
            Utility.forceRTLIfSupported(this);
            mainListFragments = new ArrayList<>(2);
            AccountListFragment accountListFragment = new AccountListFragment();
            LoanListFragment loanListFragment = new LoanListFragment();
            // Only the account list reports refreshes back here, and onAccountsRefresh forwards
            // them to the account summary.
            accountListFragment.setListener(this);
            mainListFragments.add(accountListFragment);
            mainListFragments.add(loanListFragment);
            summaryFragments = new ArrayList<>(2);
            summaryFragments.add(new AccountSummaryFragment());
            summaryFragments.add(new LoanSummaryFragment());
            // A screen recreated from saved state (e.g. after a rotation) adds no second welcome
            // dialog; one still open is restored by the fragment manager.
            firstStart = savedInstanceState == null;
            navigationMenuHelper = new NavigationMenuHelper(this);
            Features.getInstance();
            settingsHelper = new SettingsHelper(this);

            // The welcome dialog is added only on a fresh creation, and only when the settings
            // allow it.
            if(firstStart && settingsHelper.isShowWelcomeDialog()){
                getSupportFragmentManager().beginTransaction().add(new WelcomeDialogFragment(),WelcomeDialogFragment.TAG).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeComponents() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.account_title));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; toolbarTitle carries the text, and onPageSelected
        // changes it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare = findViewById(R.id.action_share);
        // The share button stays in the layout but is made invisible on this screen.
        btnShare.setVisibility(View.INVISIBLE);
        actionBack = findViewById(R.id.action_back);
        drawer = findViewById(R.id.drawer_layout);
        GeneralFragmentPagerAdapter adapter = new GeneralFragmentPagerAdapter(getSupportFragmentManager(), mainListFragments);
        viewPager = findViewById(R.id.main_list_viewPager);
        viewPager.setAdapter(adapter);
        indicatorView = findViewById(R.id.pager_indicator);
        indicatorView.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(this);
        // The bank list loads in the background, and onGetBankFinished stores it in GlobalVar.
        new ServiceHelper.GetBanks(this).execute();
        // Starts with the account summary, matching page 0.
        switchSummaryFragment(0);
        // The back arrow toggles the drawer: it closes the drawer when it is open and opens it
        // otherwise.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initialization(savedInstanceState);
        initializeComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideNavigationKeys(this);
        // Restores the page from the position NavigationMenuHelper holds. The account entry, or 0
        // when nothing is stored yet, opens page 0 and stores the account entry; the loan entry
        // opens page 1; any other value leaves the pager where it is.
        if (NavigationMenuHelper.getCurrentPosition() == R.id.btnAccount || NavigationMenuHelper.getCurrentPosition() == 0) {
            goToPage(0);
            NavigationMenuHelper.setCurrentPosition(R.id.btnAccount);
        } else if (NavigationMenuHelper.getCurrentPosition() == R.id.btnLoan) {
            goToPage(1);
            NavigationMenuHelper.setCurrentPosition(R.id.btnLoan);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it asks for confirmation, and
        // dialogClickListener handles the answer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.exit_message)).setPositiveButton(getString(R.string.yes), dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state has been saved, the screen no longer counts as a first start.
        firstStart = false;
    }

    public void goToPage(int position) {
        // Scrolls smoothly to the page; when the page changes, onPageSelected updates the title
        // and the summary.
        viewPager.setCurrentItem(position, true);
    }

    /**
     * Replaces the summary currently shown with the one at position, using the left-side
     * animations for page 0 and the right-side ones for any other page.
     */
    private void switchSummaryFragment(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (position == 0) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        fragmentTransaction.replace(R.id.summary_fragment_container, summaryFragments.get(position)).commit();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the toolbar title and the stored navigation position in step with the page, then
        // shows the matching summary.
        switch (position) {
            case 0:
                toolbarTitle.setText(getString(R.string.account_title));
                NavigationMenuHelper.setCurrentPosition(R.id.btnAccount);
                break;
            case 1:
                toolbarTitle.setText(getString(R.string.loan_title));
                NavigationMenuHelper.setCurrentPosition(R.id.btnLoan);
                break;
        }
        switchSummaryFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onGetBankFinished(List<Bank> result) {
        // Stores the service result in GlobalVar as it is.
        GlobalVar.Banks = result;
    }

    /**
     * Called by the account list after it refreshes; the cast of index 0 relies on the account
     * summary being first in summaryFragments.
     */
    @Override
    public void onAccountsRefresh() {
        ((AccountSummaryFragment) summaryFragments.get(0)).Refresh();
    }

}
