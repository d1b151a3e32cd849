/*
 * Wires the eight drawer buttons of the current activity to one click handler, which closes the
 * drawer and then opens the screen for the pressed button. Account and loan both lead to
 * MainActivity: on MainActivity itself they only switch its page, and elsewhere they store the
 * button id in the static currentPosition and bring MainActivity to the top. Every other button
 * starts its screen unless the current activity is already that screen. The constructor needs the
 * activity's content view to contain drawer_layout and every id in MENU_BUTTONS, because it calls
 * findViewById(id).setOnClickListener for each one.
 */
package com.valdelix.helpers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.valdelix.activities.AboutActivity;
import com.valdelix.activities.AboutValdelixActivity;
import com.valdelix.activities.HelpActivity;
import com.valdelix.activities.MainActivity;
import com.valdelix.activities.SettingsActivity;
import com.valdelix.activities.SupportActivity;
import com.valdelix.activities.TransferActivity;
import com.valdelix.mobilebank.R;

/**
 * Binds the drawer menu buttons of an activity's layout to the screens they open. The current
 * position is the R.id of the menu button of the screen shown; MainActivity reads it to pick the
 * account or loan page.
 */
public class NavigationMenuHelper implements View.OnClickListener {

    private static final int[] MENU_BUTTONS = {
            R.id.btnAccount, R.id.btnLoan, R.id.btnTransfer, R.id.btnSettings,
            R.id.btnSupport, R.id.btnSandugh, R.id.btn_valdelix, R.id.btnHelp
    };

    /**
     * Static, so the value outlives each helper and activity and is shared by all of them. It is
     * written before MainActivity is started so MainActivity can read it.
     */
    private static int currentPosition;

    private final Activity activity;
    private final DrawerLayout drawer;

    public NavigationMenuHelper(Activity activity) {
        this.activity = activity;
        drawer = activity.findViewById(R.id.drawer_layout);
        for (int id : MENU_BUTTONS)
            activity.findViewById(id).setOnClickListener(this);
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static void setCurrentPosition(int menuButtonId) {
        currentPosition = menuButtonId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        drawer.closeDrawer(GravityCompat.START);

        if (id == R.id.btnAccount || id == R.id.btnLoan) {
            // On MainActivity itself only the page changes; its onPageSelected sets the position.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).goToPage(id == R.id.btnLoan ? 1 : 0);
                // Returning here skips setCurrentPosition, so the value changes only through
                // MainActivity's own page change.
                return;
            }
            setCurrentPosition(id);
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity, and SINGLE_TOP
            // hands the intent to that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
        else if (id == R.id.btnTransfer)
            open(new Intent(activity, TransferActivity.class));
        else if (id == R.id.btnSettings)
            open(new Intent(activity, SettingsActivity.class));
        else if (id == R.id.btnSupport)
            open(new Intent(activity, SupportActivity.class)
                    .putExtra(SupportActivity.EXTRA_OPEN_TYPE, SupportActivity.OPEN_TYPE_NORMAL));
        else if (id == R.id.btnSandugh)
            open(new Intent(activity, AboutActivity.class)
                    .putExtra(AboutActivity.EXTRA_OPEN_TYPE, AboutActivity.OPEN_TYPE_NORMAL));
        else if (id == R.id.btn_valdelix)
            open(new Intent(activity, AboutValdelixActivity.class));
        else if (id == R.id.btnHelp)
            open(new Intent(activity, HelpActivity.class));
    }

    private void open(Intent intent) {
        // The screen already shown is not started again.
        if (!intent.getComponent().getClassName().equals(activity.getClass().getName()))
            activity.startActivity(intent);
    }
}
