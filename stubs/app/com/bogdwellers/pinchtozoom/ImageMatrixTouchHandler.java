/*
 * Stand-in for com.bogdwellers:pinchtozoom's ImageMatrixTouchHandler, a library no registry
 * serves. It keeps only what the app calls: the constructor, the two double-tap factors, and its
 * use as an ImageView's OnTouchListener. Pinching scales the image about the fingers, dragging
 * moves it, and a double tap zooms in by the zoom factor or, when zoomed, back out by the zoom-out
 * factor (a factor of 0 turns that double-tap step off). The image never shrinks below its fitted
 * size.
 */
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private static final float MAX_SCALE = 8f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ImageView imageView;
    private float baseScale = 1f;
    private float doubleTapZoomFactor = 2.5f;
    private float doubleTapZoomOutFactor = 1.4f;
    private boolean initialised = false;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float current = currentScale();
                if (current > baseScale * 1.01f) {
                    if (doubleTapZoomOutFactor > 0f) {
                        scaleBy(1f / doubleTapZoomOutFactor, e.getX(), e.getY());
                    }
                } else if (doubleTapZoomFactor > 0f) {
                    scaleBy(doubleTapZoomFactor, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setDoubleTapZoomFactor(float doubleTapZoomFactor) {
        this.doubleTapZoomFactor = doubleTapZoomFactor;
    }

    public void setDoubleTapZoomOutFactor(float doubleTapZoomOutFactor) {
        this.doubleTapZoomOutFactor = doubleTapZoomOutFactor;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView image = (ImageView) view;
        if (image != imageView || !initialised) {
            start(image);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Switches the view to matrix scaling, starting from the drawable fitted and centred.
     */
    private void start(ImageView image) {
        imageView = image;
        Drawable drawable = image.getDrawable();
        matrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && image.getWidth() > 0 && image.getHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, image.getWidth(), image.getHeight());
            matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        baseScale = currentScale();
        image.setScaleType(ImageView.ScaleType.MATRIX);
        initialised = true;
        apply();
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float current = currentScale();
        float target = Math.max(baseScale, Math.min(current * factor, baseScale * MAX_SCALE));
        float applied = target / current;
        matrix.postScale(applied, applied, focusX, focusY);
        apply();
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        if (imageView != null) {
            imageView.setImageMatrix(matrix);
            imageView.invalidate();
        }
    }
}
