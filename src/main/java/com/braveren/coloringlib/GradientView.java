/*
 * Picks a colour on two linked views that share one HSV array. Touches on the top view set hue
 * from x and saturation from y; touches on the brightness view set the value. Each change redraws
 * both views and reports the new colour through the brightness view's listener. The two views
 * share picks only after setBrightnessGradientView has been called on the top view, since that
 * call links them and their array.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour gradient picked by touch, with a ring on the pick. The top view picks hue across and
 * saturation down; the brightness view linked to it shows that colour from dark to full and picks
 * the brightness across. Both share one HSV value, and the brightness view reports the colour.
 */
public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView gradientView, int color);
    }

    /**
     * Holds hue in degrees from 0 up to 359.9, then saturation and value from 0 to 1. The
     * brightness view's own array is replaced by the top view's, so a write from either view is
     * seen by both.
     */
    private float[] hsv = {0f, 1f, 1f};
    private GradientView brightnessView;
    private boolean brightness;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3f);
    }

    public void setBrightnessGradientView(GradientView brightnessView) {
        this.brightnessView = brightnessView;
        brightnessView.brightness = true;
        brightnessView.hsv = hsv;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        changed();
    }

    private void changed() {
        invalidate();
        // Only the brightness view reports, so a listener set on the top view is never called, and
        // an unlinked top view reports nothing.
        GradientView reporter = brightness ? this : brightnessView;
        if (reporter != null) {
            reporter.invalidate();
            if (reporter.listener != null) {
                reporter.listener.onColorChanged(reporter, Color.HSVToColor(hsv));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        if (brightness) {
            hsv[2] = x;
        } else {
            // The cap keeps a touch at the right edge below 360; a touch 120 pixels into a
            // 360-wide view gives hue 120.
            hsv[0] = Math.min(x * 360f, 359.9f);
            hsv[1] = 1f - y;
        }
        changed();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float markX;
        float markY;
        if (brightness) {
            paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK,
                    Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            markX = hsv[2] * w;
            markY = h / 2f;
        } else {
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            // A clear-to-white wash over the hue bands makes the top row full colour and the
            // bottom row white, matching saturation 1 - y.
            paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
            markX = hsv[0] / 360f * w;
            markY = (1f - hsv[1]) * h;
        }
        // The ring is black on bright colours and white on dark ones; for a 100 by 20 view its
        // radius is 20 / 8 + 4 = 6.5.
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(markX, markY, Math.min(w, h) / 8f + 4f, markPaint);
    }
}
