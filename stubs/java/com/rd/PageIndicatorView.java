// Stand-in for PageIndicatorView (com.rd): one grey dot per page of a ViewPager, the current page's dot larger and turquoise.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private static final int DOT_COLOR = 0xFF9E9E9E;
    private static final int SELECTED_DOT_COLOR = 0xFF1ABC9C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 3 * getResources().getDisplayMetrics().density;
    private final float selectedRadius = radius * 1.5f;
    private final float spacing = radius * 5;
    private ViewPager pager;
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selected = position;
            invalidate();
        }
    };

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // Attributes such as colors, radius and count are ignored here, while the library reads
        // its piv_ attributes.
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        selected = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // This throws when the pager has no adapter, while the library checks for a missing
        // adapter.
        return pager == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(getCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * selectedRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(left + spacing * (i + 0.5f), cy, i == selected ? selectedRadius : radius, paint);
        }
    }
}
