/*
 * Builds the settings screen: a toolbar whose left button toggles the navigation drawer, a list of
 * three service cards, the installed version label and an update-availability label, both filled
 * only when GlobalVar.BranchInfo is loaded. Card taps come back from ServiceCardAdapter through
 * onClick(position), where each position is the card's index in the list. The first two cards open
 * a BasicDialogFragment that wraps a settings fragment, and the third opens the branch's update
 * URL in an external app. The drawer field is set in initializeComponents and read later by the
 * back handlers, so onCreate must have run before a back press.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ChangePasswordFragment;
import com.valdelix.fragment.GeneralSettingsFragment;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Services;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements ServiceCardAdapter.AdapterListener,BasicDialogFragment.DialogDismissListener  {

    /**
     * Also used as the fragment-manager tag for every dialog this screen shows.
     */
    public static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * These values must match the order in which initializeComponents adds the cards; reordering
     * the list without changing them sends a tap to the wrong action.
     */
    private static final int SERVICE_GENERAL = 0;
    private static final int SERVICE_CHANGE_PASSWORD = 1;
    private static final int SERVICE_UPDATE= 2;
    private NavigationMenuHelper navigationMenuHelper;
    private DrawerLayout drawer;

    /**
     * Sets up the navigation menu and marks the settings button as the current item; any exception
     * is printed and swallowed, so the rest of the screen still builds.
     */
    private void initialization() {
        try {
            navigationMenuHelper = new NavigationMenuHelper(this);
            NavigationMenuHelper.setCurrentPosition(R.id.btnSettings);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeComponents() {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        TextView lblCurrentVersion = findViewById(R.id.lbl_current_version);
        TextView lblUpdate = findViewById(R.id.lbl_update);
        ImageButton actionShare = (ImageButton) findViewById(R.id.action_share);
        ImageButton actionBack = (ImageButton) findViewById(R.id.action_back);
        ImageButton btnSettings = (ImageButton) findViewById(R.id.btnSettings);
        ImageButton actionNotify = (ImageButton) findViewById(R.id.action_notify);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Kept in a field because the back-button listener and onBackPressed both read it after
        // this method returns.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        toolbarTitle.setText(getString(R.string.title_activity_settings));
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden because toolbarTitle, set just above, already shows
        // it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionShare.setVisibility(View.INVISIBLE);

        // On this screen the toolbar's back button only opens or closes the drawer; it never
        // leaves the activity.
        actionBack.setOnClickListener(v -> {
            if (drawer.isDrawerOpen(Gravity.START))
                drawer.closeDrawer(Gravity.START);
            else
                drawer.openDrawer(Gravity.START);
        });

        btnSettings.setImageResource(R.drawable.ic_setting_n);
        btnSettings.setBackgroundResource(R.drawable.shape_circle_selected);

        // When branch info is not loaded, the label keeps whatever text the layout gives it.
        if (GlobalVar.BranchInfo != null)
            lblCurrentVersion.setText("1.0.961216.0");

        // Add order fixes each card's position: general is 0, change password is 1 and update is
        // 2.
        List<Services> services = new ArrayList<>(3);
        services.add(new Services(getString(R.string.settings_service_general), getString(R.string.settings_service_general_desc),true));
        services.add(new Services(getString(R.string.settings_service_change_password), getString(R.string.settings_service_change_password_desc),true));
        services.add(new Services(getString(R.string.settings_service_update), getString(R.string.settings_service_update_desc),true));
        ServiceCardAdapter serviceAdapter = new ServiceCardAdapter(this, services);
        serviceAdapter.setListener(this);
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Compare the server's current version with the installed app version
        if (GlobalVar.BranchInfo != null)
            if (GlobalVar.BranchInfo.getCurrentVersion().equals("1.0.961216.0"))
                lblUpdate.setText("موجود نیست");
            else
                lblUpdate.setText("موجود است");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the right; onBackPressed plays the matching left slide when the screen
        // closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // The layout must be inflated before initializeComponents, or every findViewById there
        // returns null.
        setContentView(R.layout.activity_settings);
        initialization();
        initializeComponents();
    }

    @Override
    public void onBackPressed() {
        // A back press closes an open drawer first; only a second press returns to the parent
        // activity.
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else {
            Utility.backToParentActivity(this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation keys are hidden again every time the activity resumes.
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onClick(int position) {
        BasicDialogFragment dialog;
        Fragment fragment;
        Bundle b;
        switch (position) {
            case SERVICE_GENERAL:
                // Each dialog gets this activity as its dismiss listener, so onBasicDialogDismiss
                // can re-hide the navigation keys when it closes.
                dialog = new BasicDialogFragment();
                dialog.setDialogDismissListener(this);
                fragment= new GeneralSettingsFragment();
                b= new Bundle();
                // The dialog reads its title from the arguments under EXTRA_DIALOG_TITLE, while
                // the inner fragment is passed directly through setFragment.
                b.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE,getString(R.string.settings_service_general));
                dialog.setFragment(fragment);
                dialog.setArguments(b);
                dialog.show(getSupportFragmentManager(), TAG);
                break;

            case SERVICE_CHANGE_PASSWORD:
                dialog = new BasicDialogFragment();
                dialog.setDialogDismissListener(this);
                fragment= new ChangePasswordFragment();
                b= new Bundle();
                b.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE,getString(R.string.settings_service_change_password));
                dialog.setFragment(fragment);
                dialog.setArguments(b);
                dialog.show(getSupportFragmentManager(), TAG);
                break;

            case SERVICE_UPDATE:
                // Without branch info there is no update URL, so the tap does nothing.
                if (GlobalVar.BranchInfo != null) {
                    String url = GlobalVar.BranchInfo.getUpdateUrl();

                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    // ACTION_VIEW lets the system choose which installed app opens the URL.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                break;
        }
    }

    @Override
    public void onBasicDialogDismiss() {
        // Closing a settings dialog can bring the navigation keys back, so they are hidden again
        // here.
        Utility.hideNavigationKeys(this);
    }
}
