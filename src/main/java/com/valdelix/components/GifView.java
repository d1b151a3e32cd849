package com.valdelix.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * View that plays a GIF through android.graphics.Movie. It can loop a set number of times and then
 * hold the last frame.
 */
public class GifView extends View {
    /**
     * Default Movie Duration
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000;

    /**
     * Gif Movie instance
     */
    private Movie mMovie;

    /**
     * Count for loops in animation if needed
     */
    private int counter = 0;

    /**
     * Movie begin time
     */
    private long mMovieStart = 0;

    /**
     * State for animation time
     */
    private int mCurrentAnimationTime = 0;

    /**
     * Resource Id for Gif attr
     */
    private int mMovieResourceId;

    /**
     * Loop count, simply
     */
    private int loopCount;

    /**
     * If stopped or not
     */
    private boolean stopped = false;

    @SuppressLint("NewApi")
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);

        /** Movie is drawn on a software layer */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        /** Read attributes */
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
        // A positive loopCount stops after that many loops, and zero (the default) or a negative
        // one loops forever.
        loopCount = a.getInteger(R.styleable.GifView_loop_count, 0);
        /** set Gif resource */
        mMovieResourceId = a.getResourceId(R.styleable.GifView_src, 0);
        // With no src attribute, mMovie stays null until setImageResource is called.
        if (mMovieResourceId != 0)
            try (InputStream stream = getResources().openRawResource(mMovieResourceId)) {
                mMovie = Movie.decodeStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * This method set resource id of gif
     *
     * @param mvId gif resource id
     */
    public void setImageResource(int mvId) {
        this.mMovieResourceId = mvId;
        try (InputStream stream = getResources().openRawResource(mMovieResourceId)) {
            this.mMovie = Movie.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The new movie can have a different size, so the view is measured again.
        requestLayout();
    }

    /**
     * This method restarts loop of the gif
     */
    public void restart() {
        stopped = false;
        counter = 0;
        // The view must be redrawn to restart, because onDraw stops calling invalidate while
        // stopped.
        invalidate();
    }

    /**
     * This method stops animation of the gif
     */
    public void stop() {
        stopped = true;
    }

    /**
     * On measure of view
     *
     * @param widthMeasureSpec  spec of width
     * @param heightMeasureSpec spec of height
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int w = getLayoutParams().width;
            int h = getLayoutParams().height;
            // Explicit positive layout sizes win. MATCH_PARENT and WRAP_CONTENT are negative, so
            // they fall back to the movie's own size.
            if (w > 0 && h > 0) setMeasuredDimension(w, h);
            else setMeasuredDimension(mMovie.width(), mMovie.height());
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    /**
     * On draw method, everytime call.
     *
     * @param canvas canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (stopped) return;
        if (mMovie != null) {
            // Stretches the movie to fill the view; a 100 px wide movie in a 200 px view is drawn
            // at 2x. drawGif restores the canvas saved here.
            canvas.save();
            canvas.scale(
                    (float) getWidth() / (float) (mMovie.width()),
                    (float) getHeight() / (float) (mMovie.height()));
            if (loopCount <= 0 || counter < loopCount) updateAnimationTime();
            drawGif(canvas);
            // Requests the next frame without end, even after the loops have finished.
            invalidate(); // keeps the animation running
        } else
            drawGif(canvas);
    }

    /**
     * This method update animation time
     */
    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();
        // set to start time
        if (mMovieStart == 0) mMovieStart = now;

        // check if Movie has no duration
        int dur = mMovie.duration();
        // Falls back to 1000 ms so the modulo below never divides by zero.
        if (dur == 0) dur = DEFAULT_MOVIE_DURATION;
        // Once a full loop has passed, the count goes up and mMovieStart is cleared, so the next
        // frame starts the loop again from now.
        if (loopCount > 0 && now - mMovieStart > dur) {
            counter++;
            mMovieStart = 0;
        }
        if (loopCount <= 0 || counter < loopCount) {
            // Time into the current loop. For example, 2500 ms elapsed with a 1000 ms movie gives
            // frame time 500.
            mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
        } else mCurrentAnimationTime = dur - 1;
    }

    /**
     * This method draw next frames of the gif
     *
     * @param canvas view canvas from onDraw method
     */
    private void drawGif(Canvas canvas) {
        // With no movie set there is nothing to draw.
        if (mMovie == null) return;
        mMovie.setTime(mCurrentAnimationTime);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }
}
