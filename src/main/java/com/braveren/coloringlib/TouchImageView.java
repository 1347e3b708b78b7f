package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows its picture stretched over the whole view, zoomed by a pinch between 1 and the max zoom
 * and panned by a one-finger drag within its bounds. The listener set by setOnTouchListener still
 * gets every touch, after the view has zoomed or panned.
 */
public class TouchImageView extends ImageView {

    private float currentZoom = 1f;
    private float maxZoom = 1f;
    /**
     * Offset of the zoomed picture in view pixels; it stays between the view size less the zoomed
     * size and 0.
     */
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private OnTouchListener touchListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(maxZoom, currentZoom * detector.getScaleFactor()));
                // The picture point under the focus stays under it.
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * zoom / currentZoom;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * zoom / currentZoom;
                currentZoom = zoom;
                return true;
            }
        });
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // A drag pans only while one finger is down; the last point follows every finger
                // change so a pinch's end does not jump.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                        && !scaleDetector.isInProgress()) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                }
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                applyZoom();
                return touchListener == null || touchListener.onTouch(v, event);
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * The visible part of the picture as fractions of its width and height.
     */
    public RectF getZoomedRect() {
        float width = getWidth() * currentZoom;
        float height = getHeight() * currentZoom;
        return new RectF(-offsetX / width, -offsetY / height,
                (getWidth() - offsetX) / width, (getHeight() - offsetY) / height);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyZoom();
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        offsetX = Math.max(getWidth() * (1 - currentZoom), Math.min(0, offsetX));
        offsetY = Math.max(getHeight() * (1 - currentZoom), Math.min(0, offsetY));
        Matrix matrix = new Matrix();
        matrix.setScale(getWidth() * currentZoom / drawable.getIntrinsicWidth(),
                getHeight() * currentZoom / drawable.getIntrinsicHeight());
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
    }
}
