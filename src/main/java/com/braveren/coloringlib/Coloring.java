/*
 * Colours a bitmap in place: floodFill turns size fractions into a pixel, records that pixel's
 * colour and passes the fill to FloodFill with the paint's colour, and revert refills from the
 * newest recorded pixel with its recorded colour. Colours are compared as signed ARGB ints, where
 * opaque black 0xFF000000 ranks below every other opaque colour.
 */
package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Coloring {

    /**
     * Newest fill last; revert removes from the end, so undo runs in reverse order of floodFill
     * calls.
     */
    private List<HistoryRecord> history = new ArrayList<HistoryRecord>();
    private Bitmap bitmap;
    private Paint paint;

    public Coloring(Bitmap bitmap) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.WHITE);

        this.bitmap = bitmap;
    }

    public void removeLightColors(int pivotDarkness, int pivotWhite) {
        int white = Color.parseColor("#ffffff");
        int black = Color.parseColor("#000000");
        int nbrOfPixels = bitmap.getWidth()*bitmap.getHeight();
        int [] pixels = new int[nbrOfPixels];
        // This copies the whole bitmap, so every pixel is read and written.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for(int i = 0; i < pixels.length; i++) {
            // For opaque pixels this signed order follows the 24-bit RGB value, so red weighs
            // most; pixels between the two pivots stay unchanged.
            if(pixels[i] > pivotWhite) {//white
                pixels[i] = white;
            } else if(pixels[i] < pivotDarkness) {
                pixels[i] = black;
            }
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * x and y are fractions of the bitmap size; for example, 0.5,0.5 on a 200x100 bitmap gives
     * (100,50). They are rounded down, so a fraction below 1 stays inside the bitmap.
     */
    private Point getPointByRelativeXY(double x, double y) {
        return new Point((int)(bitmap.getWidth()*x), (int)(bitmap.getHeight()*y));
    }

    private void floodFillAbsolute(Point point) {
        int oldColor = bitmap.getPixel(point.x, point.y);
        int newColor = paint.getColor();
        int black = Color.parseColor("#000000");
        // Opaque black, the lowest opaque value, is never filled, so black lines bound each fill.
        if(oldColor > black) {
            FloodFill fill = new FloodFill();
            fill.floodFill(bitmap, point, oldColor, newColor);
        }
    }

    public void setPaintColor(int paintColor) {
        int black = Color.parseColor("#000000");
        // Colours at or below opaque black in signed order, including partly transparent ones with
        // alpha 0x80 to 0xFE, become 0xFF000001, a near-black that later fills can still replace.
        if(paintColor<=black) {
            paintColor = black + 0x00000001;
        }
        paint.setColor(paintColor);
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public void floodFill(double x, double y) {
        Point point = getPointByRelativeXY(x, y);
        // Read before filling; a record is added even when the pixel was black and nothing
        // changed.
        int oldColor = bitmap.getPixel(point.x, point.y);
        floodFillAbsolute(point);
        HistoryRecord historyRecord = new HistoryRecord(point, oldColor);
        history.add(historyRecord);
    }

    public int getPointColor(double x, double y) {
        Point point = getPointByRelativeXY(x, y);
        return bitmap.getPixel(point.x, point.y);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void revert() {
        if (!history.isEmpty()) {
            HistoryRecord lastHistoryRecord = history.get(history.size() - 1);
            int oldColor = paint.getColor();
            // Borrowing the paint makes floodFillAbsolute fill with the recorded colour; the
            // user's colour is restored afterwards.
            paint.setColor(lastHistoryRecord.oldColor);
            floodFillAbsolute(lastHistoryRecord.point);
            paint.setColor(oldColor);
            history.remove(history.size() - 1);
        }
    }

    private class HistoryRecord {
        private final Point point;
        private final int oldColor;

        public HistoryRecord(Point point, int oldColor) {
            this.point = point;
            this.oldColor = oldColor;
        }
    }
}
