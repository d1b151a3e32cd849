/*
 * Shows and removes the app's waiting dialog by fragment tag. showWaitingDialog packs the message
 * and background type into a fresh fragment's arguments and shows it. dismissWaitingDialog looks
 * up whatever fragment the manager holds under the same tag and dismisses it.
 */
package com.valdelix.helpers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.valdelix.fragment.WaitingDialogFragment;

/**
 * Shows and dismisses the WaitingDialogFragment on an activity's support fragment manager, under
 * WaitingDialogFragment.TAG.
 */
public class WaitingDialogHelper {

    /**
     * backgroundType is WaitingDialogFragment.DIALOG_BACKGROUND_TYPE_TRANSPARENT or _OPAQUE.
     */
    public static void showWaitingDialog(FragmentActivity activity, String message, int backgroundType) {
        DialogFragment waitFrag = new WaitingDialogFragment();
        Bundle args = new Bundle();
        args.putString(WaitingDialogFragment.EXTRA_WAITING_MESSAGE, message);
        args.putInt(WaitingDialogFragment.EXTRA_DIALOG_BACKGROUND_TYPE, backgroundType);
        waitFrag.setArguments(args);
        // Each call adds a new fragment under the same tag, and a lookup by tag finds only one of
        // them. Two calls to show followed by one dismiss therefore leave a dialog on screen.
        waitFrag.show(activity.getSupportFragmentManager(), WaitingDialogFragment.TAG);
    }

    public static void dismissWaitingDialog(FragmentActivity activity) {
        DialogFragment waitFrag = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG);
        // When no fragment is found under the tag, for example because none was shown, the dismiss
        // call does nothing.
        if (waitFrag != null)
            waitFrag.dismiss();
    }
}
