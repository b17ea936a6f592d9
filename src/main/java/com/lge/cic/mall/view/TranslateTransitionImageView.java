/*
 * An ImageView that scales its drawable beyond the view and pans it horizontally, back and forth,
 * while an animation runs. Layout and drawable changes both call updateMatrix, which builds a
 * centred base matrix enlarged by translateRatio. start() launches a background thread that posts
 * a message about every 15 ms to a main-looper handler. The handler offsets the x translation of
 * the draw matrix by an interpolated share of translateDistance around the base. The handler reads
 * startTime, duration, interpolator and both matrices from the view, so duration must be nonzero
 * before start(), and the matrices exist only after updateMatrix has run once.
 */
package com.lge.cic.mall.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class TranslateTransitionImageView extends ImageView {
    /**
     * When left null, the handler falls back to the shared linear defaultInterpolator.
     */
    Interpolator interpolator;
    public long duration;

    public AnimationHandler animationHandler;

    public AnimationThread animationThread;

    long startTime;

    float translateRatio;

    float drawableAspectRatio;

    float viewAspectRatio;

    /**
     * Full swing of the pan in pixels, split evenly either side of the base position; each changed
     * layout resets it to view width times translateRatio.
     */
    int translateDistance;

    RectF drawableRect;

    /**
     * When true, the thread stops after the first pass through duration instead of looping.
     */
    boolean oneShot;

    RectF viewRect;

    Matrix drawMatrix;
    boolean matrixReady;
    Matrix baseMatrix;

    public TranslateTransitionImageView(Context context) {
        super(context);
        init();
    }

    public TranslateTransitionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TranslateTransitionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public TranslateTransitionImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.animationHandler = new AnimationHandler();
        // Default extra scale of 10% beyond the fill size, which also makes the pan distance a
        // tenth of the view width on layout.
        this.translateRatio = 0.1f;
        // The MATRIX scale type is needed so that setImageMatrix controls how the drawable is
        // drawn.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public void setTranslateRatio(float translateRatio) {
        this.translateRatio = translateRatio;
        updateMatrix();
    }

    public void setTranslateDistance(int translateDistance) {
        this.translateDistance = translateDistance;
        updateMatrix();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Starts the translate animation unless it is already running.
     * The duration must have been set beforehand.
     */
    public final void start() {
        // The handler takes a remainder by duration and divides by it, so zero is rejected here.
        if (this.duration == 0L) {
            throw new IllegalStateException("Time for animation is 0. That must be greater than zero. You must use 'animate(int, TimeUnit)' method for start animation.");
        }
        // Only one pan thread runs at a time; a running one keeps its original startTime.
        if (this.animationThread != null && this.animationThread.running) {
            return;
        }
        this.startTime = SystemClock.uptimeMillis();
        this.animationHandler.view = this;
        this.animationThread = new AnimationThread();
        this.animationThread.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            this.viewRect = new RectF(left, top, right, bottom);
            this.viewAspectRatio = aspectRatio(this.viewRect);
            // For example, a 1000-pixel-wide view with ratio 0.1 gives a distance of 100, which
            // overrides any earlier setTranslateDistance value.
            this.translateDistance = (int) (this.viewRect.width() * this.translateRatio);
            updateMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable == null) {
            return;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        this.drawableRect = new RectF(0.0f, 0.0f, intrinsicWidth, intrinsicHeight);
        this.drawableAspectRatio = aspectRatio(this.drawableRect);
        updateMatrix();
    }

    public static final class AnimationHandler extends Handler {
        public View view;

        public AnimationHandler() {
            // Bound to the main looper so setImageMatrix runs on the UI thread, even though
            // messages are sent from AnimationThread.
            super(Looper.getMainLooper());
        }

        /**
         * Shifts the image horizontally by the interpolated share of the translate distance.
         */
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.view != null) {
                TranslateTransitionImageView animator = (TranslateTransitionImageView) this.view;
                // The remainder makes the pan repeat: with duration 2000, an elapsed time of 4500
                // becomes 500, so position is 0.25.
                long elapsed = (SystemClock.uptimeMillis() - animator.startTime) % animator.duration;
                float position = (float) elapsed / animator.duration;
                animator.drawMatrix.set(animator.baseMatrix);
                float interpolation = animator.interpolator == null ? defaultInterpolator.getInterpolation(position) : animator.interpolator.getInterpolation(position);
                int i = animator.translateDistance;
                // The integer i / 2 centres the swing, so distance 100 maps interpolation 0 to
                // −50, 0.25 to −25 and 1 to +50.
                float trans = (int) (i * interpolation - i / 2);
                float[] v1 = new float[9];
                float[] v2 = new float[9];
                animator.baseMatrix.getValues(v1);
                animator.drawMatrix.getValues(v2);
                // Only the x translation (index 2) changes, so the scale and vertical centring
                // from the base matrix stay fixed.
                v2[2] = v1[2] + trans;
                animator.drawMatrix.setValues(v2);
                animator.setImageMatrix(animator.drawMatrix);
            }
        }
    }

    public final class AnimationThread extends Thread {
        // Set from construction, so a second start() before run() begins is still ignored.
        boolean running = true;

        AnimationThread() {
        }

        @Override
        public final void run() {
            super.run();
            this.running = true;
            try {
                // Waits 50 ms before the first frame; later frames follow about every 15 ms.
                Thread.sleep(50);
                while (this.running && !isInterrupted()) {
                    Thread.sleep(15);
                    long time = SystemClock.uptimeMillis() - TranslateTransitionImageView.this.startTime;
                    TranslateTransitionImageView.this.animationHandler.sendEmptyMessage(0);
                    // In one-shot mode this check comes after the send, so one frame past duration
                    // is still posted.
                    if (!this.running || (TranslateTransitionImageView.this.oneShot && time > TranslateTransitionImageView.this.duration)) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // interrupted by cancel(); clean up below
            }
            // Runs on every exit path; it marks the thread stopped so start() can launch a new
            // one, and drops any frame not yet handled.
            cancel();
        }

        /**
         * May be called from another thread; interrupt wakes the sleep so that run() ends
         * promptly.
         */
        public final void cancel() {
            interrupt();
            this.running = false;
            TranslateTransitionImageView.this.animationHandler.removeMessages(0);
        }
    }

    private static float aspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }

    public static Interpolator defaultInterpolator = new LinearInterpolator();

    private void updateMatrix() {
        // Fresh matrices on every call; until both a drawable and a layout exist they stay
        // identity and no image matrix is applied.
        this.baseMatrix = new Matrix();
        this.drawMatrix = new Matrix();
        float[] matrixValues = new float[9];
        this.baseMatrix.getValues(matrixValues);
        if (this.drawableRect != null && this.viewRect != null) {
            float imageWidth = this.drawableRect.width();
            float imageHeight = this.drawableRect.height();
            float viewWidth = this.viewRect.width();
            float viewHeight = this.viewRect.height();
            // The values come from an identity matrix, so these are just the intrinsic width and
            // height truncated to int.
            int imageW = (int) (matrixValues[0] * imageWidth);
            int imageH = (int) (matrixValues[4] * imageHeight);
            // A portrait image fills the view width and a landscape image the view height, each
            // enlarged by translateRatio; a square image keeps scale 1. For example, a 500x800
            // image in a 1000-wide view with ratio 0.1 gets scale 2.0 × 1.1 = 2.2.
            if (imageW < imageH) {
                float scale = (viewWidth / imageWidth) * (this.translateRatio + 1.0f);
                matrixValues[0] = scale;
                matrixValues[4] = scale;
            } else if (imageW > imageH) {
                float scale2 = (viewHeight / imageHeight) * (this.translateRatio + 1.0f);
                matrixValues[0] = scale2;
                matrixValues[4] = scale2;
            }
            int bitmapWidth = (int) (imageWidth * matrixValues[0]);
            int bitmapHeight = (int) (imageHeight * matrixValues[4]);
            // Centres the scaled image: the 1100-wide example in a 1000-wide view gets an x offset
            // of 500 − 550 = −50.
            matrixValues[2] = getWidth() / 2.0f - bitmapWidth / 2.0f;
            matrixValues[5] = getHeight() / 2.0f - bitmapHeight / 2.0f;
            this.baseMatrix.setValues(matrixValues);
            this.drawMatrix.set(this.baseMatrix);
            setImageMatrix(this.drawMatrix);
            this.matrixReady = true;
        }
    }
}
