// Stand-in for BlurDialogFragment's BlurDialogEngine: the constructor only; it blurs nothing.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;

public class BlurDialogEngine {
    public BlurDialogEngine(Activity holdingActivity) {
    }
}
