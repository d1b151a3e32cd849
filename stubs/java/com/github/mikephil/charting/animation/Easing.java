// Stand-in for MPAndroidChart's Easing: the one easing option the app uses.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public enum EasingOption implements TimeInterpolator {
        EaseInCubic;

        @Override
        public float getInterpolation(float input) {
            return input * input * input;
        }
    }
}
