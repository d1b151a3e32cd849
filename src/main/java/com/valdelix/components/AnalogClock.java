/*
 * Draws a clock face scaled to the view: a rim circle with twelve tick marks, an arc over the
 * active hour range, and hour and minute hands set to the time of each draw. The two setters store
 * the range's start and end hours and invalidate, so the next onDraw redraws the arc. The hands
 * move only when something redraws the view, because nothing here schedules a redraw. All stroke
 * widths derive from stroke, so they scale with screen density.
 */
package com.valdelix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * A clock face showing the current time, with the active hour range (0..23, on a 12-hour face)
 * marked as an arc on its rim.
 */
public class AnalogClock extends View {

    private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rim = new RectF();
    private final float stroke;
    private int activeRangeStart;
    private int activeRangeEnd;

    public AnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels expressed in device pixels. The face uses this width as
        // it is, the range arc uses three times it, and the hour hand twice it.
        stroke = 2 * getResources().getDisplayMetrics().density;

        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(stroke);
        facePaint.setColor(0xFF9E9E9E);

        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeWidth(3 * stroke);
        rangePaint.setColor(0xFF1ABC9C);

        handPaint.setStrokeCap(Paint.Cap.ROUND);
        handPaint.setColor(0xFFF7F5F0);
    }

    public void setActiveRangeStart(int hour) {
        activeRangeStart = hour;
        invalidate();
    }

    public void setActiveRangeEnd(int hour) {
        activeRangeEnd = hour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 * stroke margin keeps the widest line inside the view: the arc is 3 * stroke wide
        // and centred on the rim, so only 1.5 * stroke of it extends past the radius.
        float radius = Math.min(cx, cy) - 2 * stroke;

        canvas.drawCircle(cx, cy, radius, facePaint);
        for (int i = 0; i < 12; i++)
            drawRadius(canvas, cx, cy, i * 30, radius * 0.85f, radius, facePaint);

        // A range longer than 12 hours covers the whole face.
        int hours = Math.min((activeRangeEnd - activeRangeStart + 24) % 24, 12);
        rim.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // drawArc measures degrees clockwise from 3 o'clock, so -90 moves hour 0 to 12 o'clock,
        // and each hour spans 30 degrees. For example, start 20 and end 2 give (2 - 20 + 24) % 24
        // = 6 hours, a start angle of (20 % 12) * 30 - 90 = 150 and a sweep of 180, which is 8
        // round to 2.
        canvas.drawArc(rim, (activeRangeStart % 12) * 30 - 90, hours * 30, false, rangePaint);

        Calendar now = Calendar.getInstance();
        float minute = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
        // Calendar.HOUR runs 0..11, so the hour hand goes round once in 12 hours. The minutes are
        // added as a fraction so the hand moves between hours; for example, 3:30 gives 3.5 * 30 =
        // 105 degrees.
        float hour = now.get(Calendar.HOUR) + minute / 60f;
        handPaint.setStrokeWidth(2 * stroke);
        drawRadius(canvas, cx, cy, hour * 30, 0, radius * 0.5f, handPaint);
        // The same paint draws both hands, so its width is set again before each one.
        handPaint.setStrokeWidth(stroke);
        // Each minute is 6 degrees. Both hands start at the centre, because from is 0.
        drawRadius(canvas, cx, cy, minute * 6, 0, radius * 0.8f, handPaint);
    }

    /**
     * Draws along the radius at the given clockwise angle from 12 o'clock, between two distances
     * from the centre.
     */
    private void drawRadius(Canvas canvas, float cx, float cy, float degrees, float from, float to, Paint paint) {
        double angle = Math.toRadians(degrees);
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        // Screen y grows downward, so the cosine term is subtracted: 0 degrees points up and 90
        // points right.
        canvas.drawLine(cx + from * sin, cy - from * cos, cx + to * sin, cy - to * cos, paint);
    }
}
