/*
 * Robolectric tests of the flood fill and the Coloring wrapper, run on the sample page pic_0 and
 * on small bitmaps built in the tests. They check that fills stop at black outlines and reach the
 * page's last pixel, that undo goes back one fill at a time, and that paint at or below black is
 * raised. They also check that light colours are cleaned and that the fill spreads into every run
 * of a region.
 */
package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ColoringTest {
    // pic_0 is a black circle of radius 40 round (100, 90) on a white 300x240 page.
    private static final double IN_X = 100 / 300.0, IN_Y = 90 / 240.0, OUTLINE_X = 140 / 300.0;

    private Bitmap picture;
    private Coloring coloring;

    @Before
    public void loadPicture() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Density scaling is off so the decoded page keeps its 300 by 240 pixels and the fractions
        // land on the pixels named in the asserts. The mutable ARGB_8888 copy lets fills write to
        // it.
        options.inScaled = false;
        picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.pic_0, options)
                .copy(Bitmap.Config.ARGB_8888, true);
        coloring = new Coloring(picture);
    }

    @Test
    public void aFillStaysInsideAClosedOutlineAndBlackIsNeverFilled() {
        coloring.setPaintColor(Color.RED);
        // 140 is the centre's x plus the radius 40, so this tap lands on the black ring, which
        // stays black, while the inside stays white.
        coloring.floodFill(OUTLINE_X, IN_Y);
        assertEquals(Color.BLACK, coloring.getPointColor(OUTLINE_X, IN_Y));
        assertEquals(Color.WHITE, coloring.getPointColor(IN_X, IN_Y));
        coloring.floodFill(IN_X, IN_Y);
        // (100, 60) and (130, 90) lie 30 pixels from the centre, inside the radius, while (150,
        // 90) lies 50 away, outside it.
        assertEquals(Color.RED, picture.getPixel(100, 60));
        assertEquals(Color.RED, picture.getPixel(130, 90));
        assertEquals(Color.WHITE, picture.getPixel(150, 90));
        assertEquals(Color.WHITE, picture.getPixel(290, 230));
    }

    @Test
    public void aTapOnTheLastColumnAndRowFillsThere() {
        coloring.setPaintColor(Color.RED);
        // 0.999 of 300 is 299.7 and of 240 is 239.76, so the tap must map onto column 299 and row
        // 239 and not past them.
        coloring.floodFill(0.999, 0.999);
        assertEquals(Color.RED, coloring.getPointColor(0.999, 0.999));
        assertEquals(Color.RED, picture.getPixel(299, 239));
    }

    @Test
    public void undoRestoresTheFillsInTurnAndThenDoesNothing() {
        coloring.setPaintColor(Color.RED);
        coloring.floodFill(IN_X, IN_Y);
        coloring.setPaintColor(Color.BLUE);
        coloring.floodFill(IN_X, IN_Y);
        // Reverting takes back only the picture, so the paint colour stays blue. A third revert
        // with no fill left changes nothing.
        coloring.revert();
        assertEquals(Color.RED, coloring.getPointColor(IN_X, IN_Y));
        assertEquals(Color.BLUE, coloring.getPaintColor());
        coloring.revert();
        assertEquals(Color.WHITE, coloring.getPointColor(IN_X, IN_Y));
        coloring.revert();
        assertEquals(Color.WHITE, coloring.getPointColor(IN_X, IN_Y));
    }

    @Test
    public void paintAtOrBelowBlackIsRaisedOneStepSoItCanBeRefilled() {
        coloring.setPaintColor(Color.BLACK);
        // As signed ints, 0x80FFFFFF lies below BLACK (0xFF000000), so both colours are raised to
        // BLACK + 1, which is 0xFF000001.
        assertEquals(Color.BLACK + 1, coloring.getPaintColor());
        coloring.setPaintColor(0x80FFFFFF);
        assertEquals(Color.BLACK + 1, coloring.getPaintColor());
        coloring.floodFill(IN_X, IN_Y);
        coloring.setPaintColor(Color.RED);
        coloring.floodFill(IN_X, IN_Y);
        assertEquals(Color.RED, coloring.getPointColor(IN_X, IN_Y));
    }

    @Test
    public void lightColoursTurnWhiteAndDarkOnesBlackAcrossThePicture() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(new int[]{
                0xFFDDDDDD, 0xFFDDDDDD, 0xFFDDDDDD,
                0xFFDDDDDD, 0xFFDDDDDD, 0xFF0A0A0A,
                0xFFDDDDDD, 0xFF808080, 0xFFDDDDDD}, 0, 3, 0, 0, 3, 3);
        // With thresholds #111111 and #cccccc, the 0xDD greys are expected to turn white, the 0x0A
        // pixel at index 5 black, and the 0x80 pixel at index 7 to stay.
        new Coloring(bitmap).removeLightColors(Color.parseColor("#111111"), Color.parseColor("#cccccc"));
        int[] pixels = new int[9];
        bitmap.getPixels(pixels, 0, 3, 0, 0, 3, 3);
        assertEquals(Color.WHITE, pixels[0]);
        assertEquals(Color.WHITE, pixels[3]);
        assertEquals(Color.WHITE, pixels[4]);
        assertEquals(Color.BLACK, pixels[5]);
        assertEquals(0xFF808080, pixels[7]);
    }

    @Test
    public void floodFillSeedsEachSeparateRunOfTheRegion() {
        // A wall down column 4 splits the rows above row 4 into two runs, joined only below it.
        Bitmap bitmap = Bitmap.createBitmap(9, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 4; y++) {
            bitmap.setPixel(4, y, Color.BLACK);
        }
        // The white region holding (2, 5) becomes red. Its run below the wall must seed both runs
        // above it, left and right of column 4.
        new FloodFill().floodFill(bitmap, new Point(2, 5), Color.WHITE, Color.RED);
        assertEquals(Color.RED, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(6, 2));
        assertEquals(Color.RED, bitmap.getPixel(6, 6));
        assertEquals(Color.BLACK, bitmap.getPixel(4, 2));
    }

    @Test
    public void floodFillSeededBesideALineFillsItsSideUpToTheBorder() {
        Bitmap bitmap = Bitmap.createBitmap(9, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        int[] line = new int[9];
        Arrays.fill(line, Color.BLACK);
        bitmap.setPixels(line, 0, 9, 0, 3, 9, 1);
        // Row 3 is black across all nine columns, so the fill from (4, 2) covers rows 0 to 2 edge
        // to edge and leaves row 4 white.
        new FloodFill().floodFill(bitmap, new Point(4, 2), Color.WHITE, Color.RED);
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        assertEquals(Color.RED, bitmap.getPixel(8, 2));
        assertEquals(Color.BLACK, bitmap.getPixel(4, 3));
        assertEquals(Color.WHITE, bitmap.getPixel(4, 4));
    }

    @Test
    public void floodFillWithTheTargetAsReplacementChangesNothing() {
        Bitmap bitmap = picture.copy(Bitmap.Config.ARGB_8888, true);
        // Replacing white with white must finish and leave the page equal to the copy taken
        // before.
        new FloodFill().floodFill(picture, new Point(100, 90), Color.WHITE, Color.WHITE);
        assertEquals(true, bitmap.sameAs(picture));
    }
}
