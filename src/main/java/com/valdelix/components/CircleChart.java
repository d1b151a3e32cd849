/*
 * Draws a ring chart: setValues turns integer values into arcs proportional to their share of the
 * total, laid clockwise from the top, and onDraw strokes each arc in the matching colour from
 * setColors. setValues must run before start, startAnimatingArc or a draw with values set, and
 * colors needs at least as many entries as values. start shows every arc at full size at once,
 * while startAnimatingArc grows them one degree per step on a background thread.
 */
package com.valdelix.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CircleChart extends View {
    private int[] colors;
    private int[] values;
    private RectF rect;
    private int total = 0;
    private List<ArcAttr> arcAttrs;
    private Paint paint;
    /**
     * Index of the largest arc; the animation ends when that arc reaches full size, since every
     * smaller arc grows at the same rate and gets there first.
     */
    private int maxIndex;
    int baseColor;
    private int animationInterval;

    public CircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleChart);
        // Stroke width comes from chart_width, defaulting to 2; baseColor, defaulting to red,
        // colours only the full ring drawn when no values are set.
        int width = a.getInteger(R.styleable.CircleChart_chart_width, 2);
        this.baseColor = a.getColor(R.styleable.CircleChart_base_color, Color.RED);
        this.animationInterval = a.getInt(R.styleable.CircleChart_animation_interval, 5);
        a.recycle();
        paint = new Paint();
        paint.setColor(baseColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        rect = new RectF();
    }

    public void startAnimatingArc(final Activity main) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass schedules a redraw on the UI thread, sleeps animationInterval
                // milliseconds (5 by default), then adds one degree to every arc still short of
                // its maxAngle; a 252-degree arc at 5 ms takes at least 1.26 s.
                while (arcAttrs.get(maxIndex).angle < arcAttrs.get(maxIndex).maxAngle) {
                    try {
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CircleChart.this.invalidate();
                            }
                        });
                        Thread.sleep(CircleChart.this.animationInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < arcAttrs.size(); i++) {
                        if (arcAttrs.get(i).angle < arcAttrs.get(i).maxAngle)
                            arcAttrs.get(i).angle++;
                    }
                }
            }
        });
        thread.start();
    }

    public void start(Activity main) {
        for (ArcAttr attr : arcAttrs) {
            attr.angle = attr.maxAngle;
        }
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Top padding alone sets the inset on all four sides of the arc rectangle.
        rect.set(getPaddingTop(), getPaddingTop(), getWidth() - getPaddingTop(), getHeight() - getPaddingTop());

        if (values == null) {
            canvas.drawArc(rect, 0, 360, false, paint);
        } else {
            if (values.length > 0) {
                for (int i = 0; i < values.length; i++) {
                    paint.setColor(colors[i]);
                    canvas.drawArc(rect, arcAttrs.get(i).start, arcAttrs.get(i).angle, false, paint);
                }
            }
        }
    }

    public int[] getValues() {
        return values;
    }

    public CircleChart setValues(int[] values) {
        this.values = values;
        total = 0;
        for (int x : values)
            total += x;

        arcAttrs = new ArrayList<>(values.length);
        // Arcs start at -90 degrees, the top of the circle, and each begins where the previous one
        // ended: values {30, 70} give one arc from -90 sweeping 108 and one from 18 sweeping 252.
        float start = -90f, maxAngle = 0;
        for (int i = 0; i < values.length; i++) {
            float angle = (values[i] / (float) total) * 360f;
            if (maxAngle < angle) {
                maxIndex = i;
                maxAngle = angle;
            }
            // Each arc begins with a sweep of 0, so it stays invisible until start or
            // startAnimatingArc sets its angle.
            ArcAttr arcAttr = new ArcAttr(angle, 0, start);
            arcAttrs.add(arcAttr);
            start += angle;
        }
        return this;
    }

    public int[] getColors() {
        return colors;
    }

    public CircleChart setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public int getAnimationInterval() {
        return animationInterval;
    }

    public CircleChart setAnimationInterval(int animationInterval) {
        this.animationInterval = animationInterval;
        return this;
    }

    private class ArcAttr {
        public float maxAngle, angle, start;

        public ArcAttr(float maxAngle, float angle, float start) {
            this.maxAngle = maxAngle;
            this.angle = angle;
            this.start = start;
        }
    }
}
