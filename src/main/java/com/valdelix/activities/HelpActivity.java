/*
 * Runs a help screen that lists tutorial service cards and shows tutorial progress: total time
 * spent, number of tutorials passed, and a five-star rating. Opening the notes or transfer card
 * shows a BasicDialogFragment that wraps an inner fragment, and starts a one-second Handler tick
 * that adds to timeSpent. When that dialog is dismissed, onBasicDialogDismiss stops the tick and
 * refreshes the time, count and stars. timeSpent is read from private preferences in initialize
 * and written back in onDestroy. The toolbar back button toggles the navigation drawer, and system
 * back closes an open drawer before leaving.
 */
package com.valdelix.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdelix.adapters.ServiceCardAdapter;
import com.valdelix.components.StarView;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.HelpTransactionFragment;
import com.valdelix.fragment.SimpleNotesFragment;
import com.valdelix.helpers.NavigationMenuHelper;
import com.valdelix.mobilebank.R;
import com.valdelix.models.Services;
import com.valdelix.utilities.TutorialUtility;
import com.valdelix.utilities.Utility;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener, ServiceCardAdapter.AdapterListener,
        BasicDialogFragment.DialogDismissListener {

    /**
     * Preference key for the accumulated timeSpent, read in initialize and written in onDestroy.
     */
    public static final String PREF_TIME_SPENT = "time_spent";
    public static final String PREF_TUTORIAL_PROGRESS = "tutorial_progress";

    /**
     * Tick period in milliseconds. Each tick adds one to timeSpent, so the stored value counts
     * roughly one unit per second a help dialog stays open.
     */
    private static final int INTERVAL = 1000;
    /**
     * These values equal the positions in the helpServices array, which onClick(int) switches on.
     */
    private static final int SERVICE_SIMPLE_NOTES = 0;
    private static final int SERVICE_TRANSFER = 1;
    private static final int SERVICE_FAQ = 2;

    private long timeSpent;
    private Handler handler;
    private TextView helpTime, lblHelpCount;
    private DrawerLayout drawer;
    private StarView starView1, starView2, starView3, starView4, starView5;
    private NavigationMenuHelper navigationMenuHelper;
    /**
     * Tutorial progress in points. fillStarViews turns each 20 points into one full star.
     */
    private int progress;

    private static final String TAG = HelpActivity.class.getSimpleName();
    /**
     * The runnable reschedules itself every INTERVAL and keeps ticking until onBasicDialogDismiss
     * removes it from the handler.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            timeSpent++;
            handler.postDelayed(this, INTERVAL);
        }
    };

    private void initialize() {
        try {
            SharedPreferences prefs;

            navigationMenuHelper = new NavigationMenuHelper(this);
            // The preferences file name here must match the one in onDestroy, or the saved time
            // would not be found again.
            prefs = getSharedPreferences("com.dorudgaran.mobilebank.debug", MODE_PRIVATE);
            // Defaults to 0 when nothing has been saved yet.
            timeSpent = prefs.getLong(PREF_TIME_SPENT, 0);
            progress = TutorialUtility.progress(this);
            // The no-argument Handler binds to the current thread's looper, here the main thread,
            // so ticks and UI updates share that thread.
            handler = new Handler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeComponents() {
        TextView toolbarTitle;
        RecyclerView recyclerView;
        ImageButton actionBack;

        toolbarTitle = findViewById(R.id.toolbarTitle);
        actionBack = findViewById(R.id.action_back);
        recyclerView = findViewById(R.id.recyclerView);
        helpTime = findViewById(R.id.lbl_help_time);
        lblHelpCount = findViewById(R.id.lbl_tutorial_count);
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        starView1 = findViewById(R.id.star_view_1);
        starView2 = findViewById(R.id.star_view_2);
        starView3 = findViewById(R.id.star_view_3);
        starView4 = findViewById(R.id.star_view_4);
        starView5 = findViewById(R.id.star_view_5);

        Utility.forceRTLIfSupported(this);
        toolbarTitle.setText(getString(R.string.title_activity_help));
        actionBack.setOnClickListener(this);
        Services[] helpServices = new Services[] {
                new Services(getString(R.string.help_service_simple_notes), getString(R.string.help_service_simple_notes_desc), true),
                new Services(getString(R.string.help_service_transfer), getString(R.string.help_service_transfer_desc), true),
                new Services(getString(R.string.help_service_faq), getString(R.string.help_service_faq_desc), true)
        };
        ServiceCardAdapter cardAdapter = new ServiceCardAdapter(this, helpServices);
        cardAdapter.setListener(this);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        helpTime.setText(Utility.numberToTimeFormat(timeSpent, true));
        // The count is concatenated into a String because setText with a plain int would be
        // treated as a resource id.
        lblHelpCount.setText("" + TutorialUtility.totalPassed(this));

        fillStarViews();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_help);

        initialize();
        initializeComponents();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second back press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Utility.backToParentActivity(this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.hideNavigationKeys(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs;

        prefs = getSharedPreferences("com.dorudgaran.mobilebank.debug", MODE_PRIVATE);
        // Saves timeSpent when the activity is destroyed; apply() writes to disk asynchronously.
        prefs.edit().putLong(PREF_TIME_SPENT, timeSpent).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // The toolbar's back button acts as a drawer toggle here instead of leaving the
                // screen.
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
                break;
        }
    }

    // Each star stands for 20 points of tutorial progress
    private void fillStarViews() {
        StarView[] starViews = new StarView[] {
                starView1, starView2, starView3, starView4, starView5
        };
        int index;
        int value;

        // Example: progress 70 fills stars 1 to 3 at 100 (60 points) and leaves 10, so star 4 gets
        // 100 * (10 / 20.0) = 50 and star 5 stays untouched.
        index = 0;
        value = progress;
        while (value >= 20) {
            starViews[index++].setValue(100);
            value -= 20;
        }
        // A partial star is set only when a remainder is left. With progress 100 all five stars
        // are full and value ends at 0.
        if (value > 0) {
            starViews[index].setValue((int) (100 * (value / 20.0)));
        }
    }

    @Override
    public void onClick(int position) {
        BasicDialogFragment frag = new BasicDialogFragment();
        Bundle args;
        Fragment innerFrag;

        // The dismiss listener is attached before show so closing the dialog always reaches
        // onBasicDialogDismiss.
        frag.setDialogDismissListener(this);
        args = new Bundle();
        // For positions other than 0 and 1, the dialog is built but never shown, and no tick
        // starts.
        switch (position) {
            case SERVICE_SIMPLE_NOTES:
                args.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.help_service_simple_notes));
                innerFrag = new SimpleNotesFragment();
                frag.setFragment(innerFrag);
                frag.setArguments(args);
                frag.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
                // The first tick runs one second after the dialog is shown.
                handler.postDelayed(updateTimerThread, INTERVAL);
                break;
            case SERVICE_TRANSFER:
                args.putString(BasicDialogFragment.EXTRA_DIALOG_TITLE, getString(R.string.help_service_transfer));
                innerFrag = new HelpTransactionFragment();
                frag.setFragment(innerFrag);
                frag.setArguments(args);
                frag.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
                handler.postDelayed(updateTimerThread, INTERVAL);
                break;
        }
    }

    @Override
    public void onBasicDialogDismiss() {
        // Stops the tick first so timeSpent is final, then re-reads progress and the passed count,
        // which may have changed while the dialog was open.
        handler.removeCallbacks(updateTimerThread);
        helpTime.setText(Utility.numberToTimeFormat(timeSpent, true));
        progress = TutorialUtility.progress(this);
        lblHelpCount.setText("" + TutorialUtility.totalPassed(this));
        fillStarViews();
    }
}
