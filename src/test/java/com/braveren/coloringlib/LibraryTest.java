/*
 * Robolectric tests for the library parts as the app and the example activity use them. They cover
 * sound playback, saving and loading PNGs, the two linked gradient views, zoom and pan on the
 * coloring view, and sharing a coloured page. They also cover the palette pager with its swatches,
 * dropper, picker dialog and colour history. Pixels are read through pixel(), which maps page
 * fractions onto pixels, and the example screen comes from example().
 */
package com.braveren.coloringlib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.braveren.coloringlib.example.PaletteExampleActivity;
import com.fennolor.ben10coloring.ColoringActivity;
import com.fennolor.ben10coloring.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.fennolor.ben10coloring.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    // pic_0 is a black circle of radius 40 round (100, 90) on a white 300x240 page.
    private static final float IN_X = 100 / 300f, IN_Y = 90 / 240f;

    /**
     * Rounds the fraction times the size, so IN_X on the 300-pixel page gives pixel 100 and 0.9
     * gives 270.
     */
    private static int pixel(Coloring coloring, float x, float y) {
        Bitmap bitmap = coloring.getBitmap();
        return bitmap.getPixel(Math.round(bitmap.getWidth() * x), Math.round(bitmap.getHeight() * y));
    }

    /**
     * Picture 0 is saved and the main screen started before the example activity is built, and
     * settle runs before any of its views is used.
     */
    private static PaletteExampleActivity example() {
        Screens.savePicture(0);
        Screens.main();
        PaletteExampleActivity example = Robolectric.buildActivity(PaletteExampleActivity.class).setup().get();
        settle();
        return example;
    }

    /**
     * Finds the picker page by its visible picker layout rather than by child index, and answers
     * null when no child shows it.
     */
    private static View pickerPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.colorPickerLayout).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The resource a button's image was created from, read through its shadow, tells a selected
     * frame or dropper from an unselected one.
     */
    private static int imageOf(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundLoadsAndPlays() {
        Context context = RuntimeEnvironment.getApplication();
        // The pool is enabled before the load and the play, and the check asks the pool's shadow
        // which resource it played.
        Sound.enableSoundPool();
        int click = Sound.loadSound(R.raw.click, context);
        Sound.playSound(click);
        assertTrue(shadowOf(Sound.mSoundPool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void imageSaverSavesAndLoadsAPngAndAnswersNullWhereNothingWasSaved() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new ImageSaver(context).setFileName("red.png").setDirectoryName("saved").save(bitmap);
        // The file lands in the app's private folder named saved, the same place getFile builds.
        assertTrue(new File(context.getDir("saved", Context.MODE_PRIVATE), "red.png").exists());
        Bitmap loaded = new ImageSaver(context).setFileName("red.png").setDirectoryName("saved").load();
        assertEquals(3, loaded.getWidth());
        assertEquals(Color.RED, loaded.getPixel(2, 1));
        assertNull(new ImageSaver(context).setFileName("none.png").setDirectoryName("saved").load());
    }

    @Test
    public void gradientsPickHueAndSaturationOnTopAndBrightnessBelow() {
        Context context = RuntimeEnvironment.getApplication();
        GradientView top = new GradientView(context, null);
        GradientView bottom = new GradientView(context, null);
        top.layout(0, 0, 360, 100);
        bottom.layout(0, 0, 100, 20);
        final List<Integer> colors = new ArrayList<>();
        top.setBrightnessGradientView(bottom);
        // The listener goes on the bottom view because only the brightness view reports colours.
        bottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView gradientView, int color) {
                colors.add(color);
            }
        });
        top.setColor(Color.BLUE);
        assertEquals(Color.BLUE, (int) colors.get(0));
        Screens.tap(bottom, 0.5f, 0.5f);
        // Half the bottom view's width sets value 0.5, while hue 240 and saturation 1 from blue
        // stay.
        assertEquals(Color.HSVToColor(new float[]{240f, 1f, 0.5f}), (int) colors.get(colors.size() - 1));
        Screens.tap(top, 120f / 360, 0.5f);
        // On the 360-wide top view, x 120 gives hue 120 and half the height gives saturation 0.5;
        // value 0.5 is kept from the shared array.
        assertEquals(Color.HSVToColor(new float[]{120f, 0.5f, 0.5f}), (int) colors.get(colors.size() - 1));
    }

    @Test
    public void touchImageViewZoomsUpToItsMaxPansWithinItsBoundsAndTapsMapOntoThePicture() {
        Screens.savePicture(0);
        ColoringActivity activity = Screens.coloring(0).get();
        TouchImageView view = activity.findViewById(R.id.coloringView);
        float x = IN_X * view.getWidth(), y = IN_Y * view.getHeight();
        Screens.pinch(view, x, y, 180, 600);
        float zoom = view.getCurrentZoom();
        assertTrue(zoom > 2f && zoom < 4f);
        // A fixed focus gives left = IN_X (1 - 1 / zoom). At zoom 3 that is 1/3 - 1/9 = 2/9, so
        // left plus IN_X / zoom comes back to IN_X.
        assertEquals(IN_X, view.getZoomedRect().left + IN_X / zoom, 0.01f);
        assertEquals(Color.WHITE, pixel(activity.getColoring(), IN_X, IN_Y));
        // 60 pixels right of the circle's centre is outside it unzoomed, inside it zoomed.
        Screens.tap(view, IN_X + 60f / view.getWidth(), IN_Y);
        // The tap fills the circle with the first palette colour, while (0.9, 0.9), outside it,
        // stays white.
        assertEquals(ContextCompat.getColor(activity, R.color.pal_0), pixel(activity.getColoring(), IN_X, IN_Y));
        assertEquals(Color.WHITE, pixel(activity.getColoring(), 0.9f, 0.9f));

        float left = view.getZoomedRect().left;
        Screens.swipe(view, 0.5f, 0.5f, 0.4f, 0.5f, 300);
        // Dragging a tenth of the view leftwards moves the visible part right by 0.1 / zoom of the
        // picture.
        assertEquals(left + 0.1f / zoom, view.getZoomedRect().left, 0.01f);
        Screens.swipe(view, 0.1f, 0.1f, 0.9f, 0.9f, 300);
        // A long drag down and right would pass the picture's corner, so the offset clamps and the
        // visible part starts at 0, 0.
        assertEquals(0f, view.getZoomedRect().left, 0.001f);
        assertEquals(0f, view.getZoomedRect().top, 0.001f);
        Screens.pinch(view, x, y, 180, 20000);
        Screens.pinch(view, x, y, 180, 20000);
        // Two further large pinches are expected to stop exactly at zoom 25.
        assertEquals(25f, view.getCurrentZoom(), 0f);
    }

    @Test
    public void shareSendsThePictureWithTheCommentAndTheLink() {
        PaletteExampleActivity example = example();
        example.findViewById(R.id.share).performClick();
        Intent share = shadowOf(example).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream comes from the file provider named after the app's package and ends in
        // Coloring.png.
        assertEquals(example.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Coloring.png"));
        assertEquals(example.getString(R.string.share_comment) + " https://play.google.com/store/apps/details?id="
                + example.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePalettePagerSelectsPagesPicksAndKeepsTheHistory() {
        PaletteExampleActivity example = example();
        ViewPager pager = example.findViewById(R.id.pager);
        View prev = example.findViewById(R.id.page_prev);
        View next = example.findViewById(R.id.page_next);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(ContextCompat.getColor(example, R.color.pal_0_0), example.getColoring().getPaintColor());
        // Swatches are tagged with their colour int, so the first swatch of page 0 is found by its
        // colour and must show the selected frame.
        assertEquals(R.drawable.color_frame_selected, imageOf(pager.findViewWithTag(ContextCompat.getColor(example, R.color.pal_0_0))));
        assertEquals(View.GONE, prev.getVisibility());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        View swatch = pager.findViewWithTag(ContextCompat.getColor(example, R.color.pal_1_3));
        swatch.performClick();
        assertEquals(ContextCompat.getColor(example, R.color.pal_1_3), example.getColoring().getPaintColor());
        next.performClick();
        // Two more clicks from page 1 stop at page 2, the picker page, and hide the next arrow.
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());

        View page = pickerPage(pager);
        page.findViewById(R.id.colorDropperButton).performClick();
        // Arming the dropper shows its selected image and takes the frame off the swatch picked
        // before.
        assertEquals(R.drawable.color_dropper_selected, imageOf(page.findViewById(R.id.colorDropperButton)));
        assertEquals(R.drawable.color_frame, imageOf(swatch));
        Screens.tap(example.findViewById(R.id.coloringView), IN_X, IN_Y);
        // The circle's inside is white, so the dropper picks white and then disarms.
        assertEquals(Color.WHITE, example.getColoring().getPaintColor());
        assertEquals(R.drawable.color_dropper_unselected, imageOf(page.findViewById(R.id.colorDropperButton)));

        page.findViewById(R.id.colorPickerButton).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Half the top gradient's width is hue 180, and its top row is full saturation; with full
        // value that is cyan.
        Screens.tap(dialog.findViewById(R.id.top), 0.5f, 0f);
        dialog.findViewById(R.id.buttonOkDialog).performClick();
        assertEquals(Color.CYAN, example.getColoring().getPaintColor());
        assertEquals(Color.CYAN, page.findViewById(R.id.colorHist0).getTag());
        // The new colour enters the history first and #cccccc is expected in the second slot. The
        // first slot is also stored in the shared preferences.
        assertEquals(Color.parseColor("#cccccc"), page.findViewById(R.id.colorHist1).getTag());
        assertEquals(Color.CYAN, example.getSharedPreferences(example.getString(R.string.shared_pref_filekey), 0).getInt("colorHist0", 0));

        Screens.tap(example.findViewById(R.id.coloringView), IN_X, IN_Y);
        assertEquals(Color.CYAN, pixel(example.getColoring(), IN_X, IN_Y));
        assertEquals(2, pager.getCurrentItem());
        example.prevPal(null);
        example.prevPal(null);
        example.prevPal(null);
        assertEquals(0, pager.getCurrentItem());
    }
}
