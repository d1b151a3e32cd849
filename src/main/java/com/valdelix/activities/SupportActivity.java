/*
 * Builds the support screen: cards to call support, send a message and report a lost card, plus
 * the support hours, an active or inactive status and an analog clock marking the active range.
 * The EXTRA_OPEN_TYPE extra picks one of two modes. Quick mode locks the drawer, turns the toolbar
 * button into a plain back button, hides the notify button and leaves out the lost-card card.
 * Normal mode, the default, keeps the drawer and navigation menu. initialization sets openType,
 * which initializeComponents, the back button and finishActivity all read, so it must run first.
 * Card taps return through onClick(position) and are dispatched by list index.
 */
package com.valdelix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.components.AnalogClock;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.LostCardFragment;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Features;
import com.valdelix.models.Services;
import com.valdelix.utilities.GlobalVar;
import com.valdelix.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity implements ServiceCardAdapter.AdapterListener {

    /**
     * Values for EXTRA_OPEN_TYPE; a missing extra or missing bundle falls back to
     * OPEN_TYPE_NORMAL.
     */
    public static final int OPEN_TYPE_QUICK = 0;
    public static final int OPEN_TYPE_NORMAL = 1;
    public static final String EXTRA_OPEN_TYPE = "open_type";

    public static final String TAG = SupportActivity.class.getSimpleName();
    /**
     * Positions match the order in which cards are added; quick mode builds only the first two
     * cards.
     */
    public static final int SERVICE_SUPPORT_CALL = 0;
    public static final int SERVICE_SUPPORT_MESSAGE = 1;
    public static final int SERVICE_SUPPORT_LOST_CARD = 2;

    private DrawerLayout drawer;
    private NavigationMenuHelper navigationMenuHelper;
    private int openType;

    private void initialization() {
        try {
            Bundle b= getIntent().getExtras();
            // Set before the bundle is read, so a launch with no extras still opens in normal
            // mode.
            openType = OPEN_TYPE_NORMAL;
            if (b != null)
                openType= b.getInt(EXTRA_OPEN_TYPE, OPEN_TYPE_NORMAL);

            // Forces a right-to-left layout on devices that support it.
            Utility.forceRTLIfSupported(this);
            // The navigation menu is only set up in normal mode; quick mode keeps the drawer
            // locked shut.
            if (openType == OPEN_TYPE_NORMAL) {
                navigationMenuHelper = new NavigationMenuHelper(this);
                NavigationMenuHelper.setCurrentPosition(R.id.btnSupport);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeComponents() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        TextView lblSupportTime = findViewById(R.id.lbl_support_time);
        TextView lblSupportStatus = findViewById(R.id.lbl_support_status);
        ImageButton actionShare = findViewById(R.id.action_share);
        ImageButton actionBack = findViewById(R.id.action_back);
        ImageButton btnSupport = findViewById(R.id.btnSupport);
        ImageButton actionNotify = findViewById(R.id.action_notify);
        AnalogClock analogClock = findViewById(R.id.analog_clock);
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);

        toolbarTitle.setText(getString(R.string.title_activity_support));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionShare.setVisibility(View.INVISIBLE);

        // Quick mode: back icon, drawer locked closed and no notify button.
        if (openType == OPEN_TYPE_QUICK) {
            actionBack.setImageResource(R.drawable.ic_back);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            actionNotify.setVisibility(View.GONE);
        }

        // openType is read at click time, so the button toggles the drawer in normal mode and
        // closes the screen in quick mode.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openType == OPEN_TYPE_NORMAL) {
                    if (drawer.isDrawerOpen(Gravity.START))
                        drawer.closeDrawer(Gravity.START);
                    else
                        drawer.openDrawer(Gravity.START);
                }
                else
                    finish();
            }
        });

        List<Services> supportServices = new ArrayList<Services>(2);
        supportServices.add(new Services(getString(R.string.support_service_call), getString(R.string.support_service_call_desc),true));
        supportServices.add(new Services(getString(R.string.support_service_message), getString(R.string.support_service_message_desc),true));
        // The lost-card card is added only in normal mode. Its third argument follows
        // FEATURE_CARD_SERVICES, where the other cards use a constant true.
        if (openType == OPEN_TYPE_NORMAL)
            supportServices.add(new Services(getString(R.string.support_service_lost_card), getString(R.string.support_service_lost_card_desc), Features.getInstance().isFeatureActive(Features.FEATURE_CARD_SERVICES)));
        ServiceCardAdapter cardAdapter = new ServiceCardAdapter(this, supportServices);
        cardAdapter.setListener(this);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Highlights the support button in the navigation bar as the selected item.
        btnSupport.setImageResource(R.drawable.ic_support_n);
        btnSupport.setBackgroundResource(R.drawable.shape_circle_selected);

        // Hours and status come from the branch info; true shows the active label in turquoise,
        // and false shows the inactive label in the sun color.
        lblSupportTime.setText(GlobalVar.BranchInfo.getSupportTimeString());
        boolean status = GlobalVar.BranchInfo.isSupportActiveNow();
        lblSupportStatus.setText(status ? "فعال" : "غیر فعال");
        lblSupportStatus.setTextColor(getResources().getColor(status ? R.color.turquoise : R.color.sun));

        // The start and end values are divided by 60 with integer division, dropping any
        // remainder; for example, 510 becomes 8.
        analogClock.setActiveRangeStart(GlobalVar.BranchInfo.getSupportTimeStart() / 60);
        analogClock.setActiveRangeEnd(GlobalVar.BranchInfo.getSupportTimeEnd() / 60);
    }

    /**
     * Normal mode returns to the parent activity; quick mode just finishes. Both play the
     * left-slide exit animation.
     */
    private void finishActivity() {
        if (openType == OPEN_TYPE_NORMAL)
            Utility.backToParentActivity(this, false);
        else
            finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides in from the right, the opposite of the exit animation in finishActivity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_support);
        // initialization must come first because initializeComponents depends on openType.
        initialization();
        initializeComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Navigation keys are hidden on each start, rather than on each resume as in the settings
        // screen.
        Utility.hideNavigationKeys(this);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the screen exits according to its open mode.
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else
            finishActivity();
    }

    @Override
    public void onClick(int position) {
        String message = "";
        switch (position) {
            case SERVICE_SUPPORT_CALL:
                // ACTION_CALL dials directly, so the CALL_PHONE runtime permission is checked
                // first; if it is not granted, only a toast is shown and no permission request is
                // made.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + GlobalVar.BranchInfo.getTel()));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "شما به برنامه اجازه برقراری تماس تلفنی را نداده اید.", Toast.LENGTH_SHORT).show();
                else
                    startActivity(intent);
                break;

            case SERVICE_SUPPORT_MESSAGE:
                // This needs both branch info and an SMS panel number; the number goes in the
                // "address" extra of an intent typed for the messaging app.
                if (GlobalVar.BranchInfo != null && GlobalVar.BranchInfo.getSmsPanel() != null) {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", GlobalVar.BranchInfo.getSmsPanel());
                    startActivity(smsIntent);
                }
                else
                    Toast.makeText(this, "شماره مرکز پیامک صندوق یافت نشد.", Toast.LENGTH_SHORT).show();

                break;

            case SERVICE_SUPPORT_LOST_CARD:
                // The lost-card dialog takes its title from the arguments and sets no dismiss
                // listener.
                BasicDialogFragment dialog = new BasicDialogFragment();
                Bundle b = new Bundle();
                b.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE,getString(R.string.support_service_lost_card));
                dialog.setArguments(b);
                dialog.setFragment(new LostCardFragment());
                dialog.show(getSupportFragmentManager(), TAG);
                break;
        }

        if (message.length() > 0)
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
