// Stand-in for MPAndroidChart's LineChart: draws each data set's line, circles, fill drawable and tap highlight with its marker, scaled to the view; reports single taps and long presses. No axes, legend, dragging or zooming.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.List;

public class LineChart extends View {
    /**
     * This value is fixed here, while MPAndroidChart reads it per data set from setCubicIntensity,
     * whose default is also 0.2.
     */
    private static final float BEZIER_INTENSITY = 0.2f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final GestureDetector gestureDetector;

    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private OnChartGestureListener listener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private boolean touchEnabled = true;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float phaseY = 1f;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                // This picks the entry nearest by x alone across all sets, and it never clears the
                // highlight. MPAndroidChart also weighs the y distance, and a second tap on the
                // same value removes its highlight.
                Entry nearest = nearestEntry(e.getX());
                if (nearest != null) {
                    highlightValues(new Highlight[]{new Highlight(nearest.getX())});
                }
                if (listener != null) {
                    listener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                if (listener != null) {
                    listener.onChartLongPressed(e);
                }
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * This is ignored here, while MPAndroidChart draws a grid background when it is enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.listener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public void highlightValues(Highlight[] highs) {
        // Only the first highlight is kept, while MPAndroidChart keeps and draws all of them.
        highlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        int action = event.getActionMasked();
        // There is no onChartGestureStart call on down, and no double-tap, fling, scale or
        // translate callbacks, all of which MPAndroidChart sends.
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    private Entry nearestEntry(float touchX) {
        Entry nearest = null;
        if (data != null && computeBounds()) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    if (nearest == null || Math.abs(pixelX(e.getX()) - touchX) < Math.abs(pixelX(nearest.getX()) - touchX)) {
                        nearest = e;
                    }
                }
            }
        }
        return nearest;
    }

    /** Finds the data range, widened by the left axis' spaces; false when there are no entries. */
    private boolean computeBounds() {
        boolean any = false;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (!any) {
                    xMin = xMax = e.getX();
                    yMin = yMax = e.getY();
                    any = true;
                }
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
        float range = yMax - yMin;
        yMax += range * axisLeft.getSpaceTop() / 100f;
        yMin -= range * axisLeft.getSpaceBottom() / 100f;
        return any;
    }

    private float pixelX(float x) {
        return offsetLeft + (x - xMin) / (xMax - xMin) * (getWidth() - offsetLeft - offsetRight);
    }

    private float pixelY(float y) {
        float bottom = getHeight() - offsetBottom;
        float full = bottom - (y - yMin) / (yMax - yMin) * (bottom - offsetTop);
        return bottom - (bottom - full) * phaseY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !computeBounds()) {
            return;
        }
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = linePath(set);
        float bottom = getHeight() - offsetBottom;

        Drawable fill = set.getFillDrawable();
        if (set.isDrawFilledEnabled() && fill != null) {
            Path area = new Path(line);
            area.lineTo(pixelX(entries.get(entries.size() - 1).getX()), bottom);
            area.lineTo(pixelX(entries.get(0).getX()), bottom);
            area.close();
            canvas.save();
            canvas.clipPath(area);
            fill.setBounds((int) offsetLeft, (int) offsetTop, (int) (getWidth() - offsetRight), (int) bottom);
            fill.draw(canvas);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius() * density;
        for (Entry e : entries) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), radius, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), radius / 2, paint);
        }

        if (highlight != null && set.isHighlightEnabled()) {
            for (Entry e : entries) {
                // Every set with an entry at the highlighted x gets a highlight here, while an
                // MPAndroidChart highlight names a single data set.
                if (e.getX() == highlight.getX()) {
                    drawHighlight(canvas, set, e);
                }
            }
        }
    }

    private Path linePath(LineDataSet set) {
        List<Entry> entries = set.getEntries();
        int n = entries.size();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = pixelX(entries.get(i).getX());
            ys[i] = pixelY(entries.get(i).getY());
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, n - 1);
                path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * BEZIER_INTENSITY,
                        ys[i - 1] + (ys[i] - ys[before]) * BEZIER_INTENSITY,
                        xs[i] - (xs[after] - xs[i - 1]) * BEZIER_INTENSITY,
                        ys[i] - (ys[after] - ys[i - 1]) * BEZIER_INTENSITY,
                        xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        return path;
    }

    private void drawHighlight(Canvas canvas, LineDataSet set, Entry e) {
        float x = pixelX(e.getX());
        float y = pixelY(e.getY());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(set.getHighLightColor());
        canvas.drawLine(x, offsetTop, x, getHeight() - offsetBottom, paint);
        canvas.drawLine(offsetLeft, y, getWidth() - offsetRight, y, paint);
        if (marker != null) {
            marker.refreshContent(e, highlight);
            marker.draw(canvas, x, y);
        }
    }
}
