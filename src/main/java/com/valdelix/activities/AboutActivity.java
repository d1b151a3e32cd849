/*
 * Shows one branch's details (contact fields, working hours, an open or closed status and a map
 * marker), all read from the shared GlobalVar.BranchInfo. On creation it reads the open type from
 * the intent, then either reuses the cached branch info or starts a ServiceHelper.GetBranchInfo
 * task. That task's start and finish callbacks show and dismiss a waiting dialog and store the
 * result in GlobalVar.BranchInfo. showBranchInfo fills the labels and copies the coordinates into
 * fields that onMapReady reads, so the marker follows whatever coordinates are stored when
 * onMapReady runs. The open type decides whether back navigation goes through the drawer and
 * parent activity or just finishes.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.fragment.WaitingDialogFragment;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.BranchInfo;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

public class AboutActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, ServiceHelper.GetBranchInfoListener {

    public  static final String TAG = AboutActivity.class.getSimpleName();
    /**
     * Intent extra key read in initialization; its value is one of the two OPEN_TYPE constants
     * below.
     */
    public static final String EXTRA_OPEN_TYPE = "open_type";
    public static final int OPEN_TYPE_QUICK = 0;
    public static final int OPEN_TYPE_NORMAL = 1;

    /**
     * Number of milliseconds in one minute (60 × 1000).
     */
    public static final int MINUTE_TO_MILI = 60000;
    public static final int TIME_OFFSET = 210;

    private NavigationMenuHelper navigationMenuHelper;

    /**
     * Set by showBranchInfo and read by onMapReady; both stay 0 until branch info has been shown.
     */
    private float longitude, latitude;

    private DrawerLayout drawer;
    private TextView lblTitle;
    private TextView lblSubtitle;
    private TextView lblAddress;
    private TextView lblTel;
    private TextView lblFax;
    private TextView lblWebsite;
    private TextView lblEmail;
    private TextView lblMainWorkTime;
    private TextView lblThursdayWorkTime;
    private TextView lblStatus;
    /**
     * Holds the GoogleMap once onMapReady has run; it stays null before that, and showBranchInfo
     * and the logo click pass it back into onMapReady.
     */
    private GoogleMap map;
    /**
     * Chosen in initialization and read by initializeComponents, onBackPressed and onClick to
     * switch between drawer navigation and a plain finish.
     */
    private int openType;

    /**
     * Must run before initializeComponents, because that method reads openType to configure the
     * toolbar and drawer.
     */
    private void initialization() {
        Bundle args;

        try {
            args = getIntent().getExtras();
            // Defaults to normal when the intent has no extras or lacks the key.
            openType = OPEN_TYPE_NORMAL;
            if (args != null)
                openType = args.getInt(EXTRA_OPEN_TYPE, OPEN_TYPE_NORMAL);

            Utility.forceRTLIfSupported(this);

            // Only the normal mode builds the navigation menu and marks this screen's menu item as
            // the current one.
            if (openType == OPEN_TYPE_NORMAL) {
                navigationMenuHelper = new NavigationMenuHelper(this);
                NavigationMenuHelper.setCurrentPosition(R.id.btnSandugh);
            }

            // Reuses cached branch info; otherwise the async task reports back through
            // onGetBranchInfoStart and onGetBranchInfoFinished.
            if (GlobalVar.BranchInfo == null)
                new ServiceHelper.GetBranchInfo(this).execute();
            else
                showBranchInfo();

        } catch (Exception ex) {
            // Any exception is only printed, and onCreate goes on to initializeComponents.
            ex.printStackTrace();
        }
    }

    private void initializeComponents() {
        TextView toolbarTitle;
        ImageButton btnShare;
        ImageButton btnBack;
        ImageButton btnMenu;
        ImageButton btnNotify;
        Toolbar toolbar;
        SupportMapFragment map;
        ImageButton btnLogo;
        RecyclerView menuListView;
        menuListView = (RecyclerView) findViewById(R.id.recyclerView);

        lblTitle = (TextView)findViewById(R.id.lblTitle);
        lblSubtitle = (TextView)findViewById(R.id.lblSubtitle);
        lblAddress = (TextView)findViewById(R.id.lblAddress);
        lblTel= (TextView)findViewById(R.id.lblTel);
        lblFax = (TextView)findViewById(R.id.lblFax);
        lblWebsite = (TextView)findViewById(R.id.lblWebsite);
        lblEmail = (TextView)findViewById(R.id.lblEmail);
        lblMainWorkTime = (TextView)findViewById(R.id.lblMainWorkTime);
        lblThursdayWorkTime = (TextView)findViewById(R.id.lblThursdayWorkTime);
        lblStatus = (TextView)findViewById(R.id.lblStatus);

        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        btnShare = (ImageButton)findViewById(R.id.action_share);
        btnBack = (ImageButton)findViewById(R.id.action_back);
        btnMenu = (ImageButton)findViewById(R.id.btnSandugh);
        btnNotify = (ImageButton)findViewById(R.id.action_notify);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // This local holds the map fragment and shadows the GoogleMap field of the same name.
        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        btnLogo = (ImageButton)findViewById(R.id.btnLogo);

        toolbarTitle.setText(getString(R.string.title_activity_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare.setVisibility(View.INVISIBLE);
        toolbar.setBackground(getResources().getDrawable(R.drawable.fade_lc_gray));

        // Quick mode shows a back arrow, locks the drawer closed and hides the notify button, so
        // the screen works as a standalone page.
        if (openType == OPEN_TYPE_QUICK) {
            btnBack.setImageResource(R.drawable.ic_back);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            btnNotify.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(this);
        btnMenu.setImageResource(R.drawable.ic_about_n);
        btnMenu.setBackgroundResource(R.drawable.shape_circle_selected);
        // The map loads asynchronously; onMapReady is called later with the GoogleMap instance.
        map.getMapAsync(this);

        btnLogo.setOnClickListener(this);

        // With cached info the labels and marker are filled immediately, because no fetch callback
        // will arrive to do it.
        if (GlobalVar.BranchInfo != null)
            showBranchInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_about);
        initialization();
        initializeComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onBackPressed() {
        // System back first closes an open drawer, and only then leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            // Normal mode returns through the parent activity helper, while quick mode finishes
            // with the reverse slide animation.
            if (openType == OPEN_TYPE_NORMAL)
                Utility.backToParentActivity(this, false);
            else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // showBranchInfo and the logo click pass the field, which is null until the map callback
        // has run, so nothing is drawn then.
        if (googleMap != null) {
            map = googleMap;

            LatLng sandugh = new LatLng(latitude, longitude);

            // Each call adds a new marker; its title comes from lblTitle, so it shows the branch
            // title only after showBranchInfo has filled that label.
            map.addMarker(new MarkerOptions().position(sandugh).title(lblTitle.getText().toString()));
            // Centres the camera on the stored coordinates at zoom level 12.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(sandugh,12));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // In normal mode the toolbar back button toggles the navigation drawer; in quick
                // mode it closes the screen.
                if (openType == OPEN_TYPE_NORMAL) {
                    if (drawer.isDrawerOpen(GravityCompat.START))
                        drawer.closeDrawer(GravityCompat.START);
                    else
                        drawer.openDrawer(GravityCompat.START);
                } else {
                    finish();
                }
                break;
            case R.id.btnLogo:
                // Re-runs onMapReady with the stored map to recentre on the branch, adding another
                // marker.
                onMapReady(map);
        }
    }

    /**
     * Requires GlobalVar.BranchInfo to be non-null and the label fields to be found, since every
     * label is written without checks.
     */
    private void showBranchInfo() {
        Date now = new Date();

        lblTitle.setText(GlobalVar.BranchInfo.getTitle());
        lblSubtitle.setText(GlobalVar.BranchInfo.getSubtitle());
        lblAddress.setText(GlobalVar.BranchInfo.getAddress());
        lblTel.setText(GlobalVar.BranchInfo.getTel());
        lblFax.setText(GlobalVar.BranchInfo.getFax());
        lblWebsite.setText(GlobalVar.BranchInfo.getWebsite());
        lblEmail.setText(GlobalVar.BranchInfo.getEmail());
        lblMainWorkTime.setText(String.format("%s:%s", "ساعت کاری شنبه تا چهارشنبه",
                GlobalVar.BranchInfo.getWorkTimeString(false)));
        lblThursdayWorkTime.setText(String.format("%s:%s", "ساعت کاری پنجشنبه",
                GlobalVar.BranchInfo.getWorkTimeString(true)));

        boolean status;
        // Date.getDay counts from 0 for Sunday, so 4 is Thursday; on a Thursday isOpenNow(true) is
        // asked, and on any other day isOpenNow(false).
        status = GlobalVar.BranchInfo.isOpenNow(now.getDay() == 4);
        lblStatus.setText(String.format("%s %s %s", "هم اکنون", (status ? "باز" : "بسته"), "است"));
        // An open branch gets the turquoise colour and a closed one the sun colour.
        lblStatus.setTextColor(getResources().getColor(status ? R.color.turquoise : R.color.sun));

        // Coordinates are narrowed to float for the fields that onMapReady reads.
        longitude = (float) GlobalVar.BranchInfo.getLongitude();
        latitude= (float)GlobalVar.BranchInfo.getLatitude();
        // Refreshes the marker when the map is already ready; otherwise the later map callback
        // uses these coordinates.
        onMapReady(map);
    }

    @Override
    public void onGetBranchInfoStart() {
        // The dialog is shown under WaitingDialogFragment.TAG so the finish callback can find it
        // again by that tag.
        DialogFragment waitFrag = new WaitingDialogFragment();
        waitFrag.show(getSupportFragmentManager(), WaitingDialogFragment.TAG);
    }

    @Override
    public void onGetBranchInfoFinished(BranchInfo result) {
        DialogFragment waitFrag = (DialogFragment)getSupportFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG);

        // The lookup can return null when the dialog is not in the fragment manager, so dismiss is
        // guarded.
        if (waitFrag != null)
            waitFrag.dismiss();

        if (result != null) {
            // Caching the result lets later openings skip the network fetch in initialization.
            GlobalVar.BranchInfo = result;
            showBranchInfo();
        } else
            Toast.makeText(this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
    }
}
