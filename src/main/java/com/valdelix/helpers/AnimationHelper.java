/*
 * Loads five view animations from resources once, at construction, and hands out the same
 * Animation instances through the getters, so views that start one share that object. wrongInput
 * flags an input field as wrong using the shake animation and a red rounded background.
 */
package com.valdelix.helpers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.valdelix.mobilebank.R;

public class AnimationHelper {

    /**
     * Kept only so wrongInput can reach resources.
     */
    private Context context;
    private Animation scaleUp;
    private Animation scaleDown;
    private Animation shake;
    private Animation rotateIn;
    private Animation rotateOut;

    public AnimationHelper(Context context) {
        this.context = context;

        scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down);
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        rotateIn = AnimationUtils.loadAnimation(context, R.anim.rotate_in);
        rotateOut = AnimationUtils.loadAnimation(context, R.anim.rotate_out);
    }

    public void wrongInput(EditText editText) {
        editText.startAnimation(getShake());
        // The red background is set here and not restored by this class.
        editText.setBackground(context.getResources().getDrawable(R.drawable.shape_rounded_rectange_red));
    }

    public Animation getScaleUp() {
        return scaleUp;
    }

    public Animation getScaleDown() {
        return scaleDown;
    }

    public Animation getShake() {
        return shake;
    }

    public Animation getRotateIn() {
        return rotateIn;
    }

    public Animation getRotateOut() {
        return rotateOut;
    }
}
