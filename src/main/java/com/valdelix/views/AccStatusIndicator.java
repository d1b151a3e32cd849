package com.valdelix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.valdelix.mobilebank.R;

/**
 * Status mark of an account or loan row: fills itself with one colour.
 */
public class AccStatusIndicator extends View {

    private int color;

    public AccStatusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.turquoise);
    }

    /**
     * Takes a colour resource id, not a colour value.
     */
    public void setColor(int colorResId) {
        color = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
