/*
 * Draws a five-pointed star outline sized to the view and fills the part of it that lies within
 * the first value percent of the view's width. The fill is measured from the left, or from the
 * right in a right-to-left layout. The path is rebuilt only in onSizeChanged and reused by every
 * onDraw, and setValue just stores the percent and invalidates.
 */
package com.valdelix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A five-pointed star outline filled to a percentage of its width, from the start side.
 */
public class StarView extends View {

    private static final int STAR_COLOR = 0xFFF1C40F;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int value;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(STAR_COLOR);
        fillPaint.setColor(STAR_COLOR);
    }

    /**
     * percent is 0..100: 0 is an empty outline, 100 a full star.
     */
    public void setValue(int percent) {
        value = percent;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        // One stroke width of margin keeps the outline inside the view, since half of the stroke
        // lies outside the path.
        float outer = Math.min(w, h) / 2f - outlinePaint.getStrokeWidth();
        float inner = outer * 0.4f;

        star.reset();
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart, going clockwise from the top: even ones on the outer
            // radius form the points and odd ones on the inner radius the notches.
            double angle = Math.PI * i / 5;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + r * (float) Math.sin(angle);
            float y = cy - r * (float) Math.cos(angle);
            if (i == 0)
                star.moveTo(x, y);
            else
                star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a width of 200 and a value of 45 give a fill band 90 pixels wide.
        float fillWidth = getWidth() * value / 100f;

        // save and restore confine the clip to the fill, so the outline drawn afterwards is not
        // clipped.
        canvas.save();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL)
            canvas.clipRect(getWidth() - fillWidth, 0, getWidth(), getHeight());
        else
            canvas.clipRect(0, 0, fillWidth, getHeight());
        canvas.drawPath(star, fillPaint);
        canvas.restore();

        canvas.drawPath(star, outlinePaint);
    }
}
