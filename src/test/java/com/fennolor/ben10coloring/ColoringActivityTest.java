/*
 * Robolectric tests that drive the colouring screen as a user would. open() saves picture 0 into
 * app storage and reaches the screen through the main and selection screens. Taps and swipes on
 * the canvas view are then checked by reading pixels back from the activity's colouring bitmap at
 * fractional positions. Palette cells are reached through cell(), which scrolls the horizontal
 * RecyclerView so that the holder is bound before a child view is fetched. Colour history is
 * checked both on screen and in SharedPreferences, and saving, sharing and permission results are
 * checked through Robolectric shadows for dialogs, toasts, broadcasts and started activities.
 */
package com.fennolor.ben10coloring;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.braveren.coloringlib.ImageSaver;
import com.braveren.coloringlib.Sound;
import com.fennolor.ben10coloring.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.fennolor.ben10coloring.Screens.settle;
import static com.fennolor.ben10coloring.Screens.swipe;
import static com.fennolor.ben10coloring.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColoringActivityTest {
    // pic_0 is a black circle of radius 40 round (100, 90) on a white 300x240 page.
    private static final float IN_X = 100 / 300f, IN_Y = 90 / 240f, OUTLINE_X = 140 / 300f, OUT = 0.85f;
    /**
     * Palette adapter positions: 0 to 47 are colour swatches, 48 holds the picker and dropper
     * buttons, and 49 to 54 are the six history slots, which gives the 55 items counted in the
     * first test.
     */
    private static final int PICKER = 48, FIRST_HISTORY = 49;

    /**
     * Set only by open(), so tests that pause, stop or destroy the screen must open it that way.
     */
    private ActivityController<ColoringActivity> controller;
    private ColoringActivity activity;
    /**
     * Touches go to this view in view pixels, which need not match the bitmap's pixels that
     * pixel() reads.
     */
    private View picture;

    /**
     * Runs before each test so the write flag starts off, and the save test first sees a
     * permission request.
     */
    @Before
    public void noWritePermissionYet() {
        FileUtil.setPermissionWriteGranted(false);
    }

    private void open() {
        // Saving first makes the screen continue from a bitmap holding the black outline, so fills
        // stop at the ring.
        Screens.savePicture(0);
        controller = Screens.coloring(0);
        activity = controller.get();
        picture = activity.findViewById(R.id.coloringView);
    }

    /**
     * Opens a picture that was never saved, and checks that its canvas has the layout's ratio.
     */
    private Bitmap openDefaultPicture() {
        // Picture 3 is never saved by these tests, so the screen starts from its default picture
        // rather than from app storage.
        activity = Screens.coloring(3).get();
        picture = activity.findViewById(R.id.coloringView);
        Bitmap bitmap = activity.getColoring().getBitmap();
        // The canvas must match the view's width-to-height ratio within 0.01.
        assertEquals((float) picture.getWidth() / picture.getHeight(), (float) bitmap.getWidth() / bitmap.getHeight(), 0.01f);
        return bitmap;
    }

    /**
     * Maps a fraction to a bitmap pixel by rounding, e.g. IN_X on a 300-pixel-wide bitmap gives x
     * = 100.
     */
    private int pixel(float x, float y) {
        Bitmap bitmap = activity.getColoring().getBitmap();
        return bitmap.getPixel(Math.round(bitmap.getWidth() * x), Math.round(bitmap.getHeight() * y));
    }

    /**
     * The palette's colour history, saved under colorHist0 to colorHist5.
     */
    private static SharedPreferences history() {
        // Mode 0 is Context.MODE_PRIVATE, the same file the app reads its history from.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.shared_pref_filekey), 0);
    }

    private int pal(int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    /**
     * scrollToPosition followed by settle() lets the RecyclerView lay out and bind the target
     * holder; without it, findViewHolderForAdapterPosition can return null for an off-screen
     * position.
     */
    private View cell(int position, int id) {
        RecyclerView palette = activity.findViewById(R.id.rvCPaletteHorizontalList);
        palette.scrollToPosition(position);
        settle();
        return palette.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    /**
     * Compares selection states by the resource id that the button's drawable was created from.
     */
    private static int imageOf(View button) {
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private Dialog picker() {
        // Scrolling to the last history slot binds the history cells before the dialog opens; the
        // later history test opens the picker without this step.
        cell(FIRST_HISTORY + 5, R.id.colorHist);
        cell(PICKER, R.id.colorPickerButton).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensTheDefaultPicturePaddedToTheLayoutWithThePaletteAndTheFirstColourSelected() {
        // On the default layout the height stays 240, and the row at 2% of the height is white.
        assertEquals(240, openDefaultPicture().getHeight());
        assertEquals(Color.WHITE, pixel(0.5f, 0.02f));
        RecyclerView palette = activity.findViewById(R.id.rvCPaletteHorizontalList);
        assertEquals(48 + 1 + 6, palette.getAdapter().getItemCount());
        assertEquals(pal(R.color.pal_0), activity.getColoring().getPaintColor());
        // At start, the first swatch shows the selected frame.
        assertEquals(R.drawable.color_frame_selected, imageOf(cell(0, R.id.colorPaletteImage)));
    }

    @Test
    @Config(qualifiers = "w320dp-h700dp")
    public void padsAWidePictureWithHeightOnATallLayout() {
        // On a tall, narrow layout the width stays 300 and the height is what changes.
        assertEquals(300, openDefaultPicture().getWidth());
    }

    @Test
    public void aQuickTapFillsTheTappedRegionAndNotTheOutline() {
        open();
        // A tap on the outline leaves it black, so only the tapped region is filled.
        tap(picture, OUTLINE_X, IN_Y);
        assertEquals(Color.BLACK, pixel(OUTLINE_X, IN_Y));
        tap(picture, IN_X, IN_Y);
        assertEquals(pal(R.color.pal_0), pixel(IN_X, IN_Y));
        // Filling the inside of the circle leaves the outside white.
        assertEquals(Color.WHITE, pixel(OUT, OUT));
    }

    @Test
    public void aLongPressOrAWideDragFillsNothing() {
        open();
        // A press held 200 ms fills nothing while 199 ms fills, so the limit lies between them.
        swipe(picture, IN_X, IN_Y, IN_X, IN_Y, 200);
        assertEquals(Color.WHITE, pixel(IN_X, IN_Y));
        swipe(picture, IN_X, IN_Y, IN_X, IN_Y, 199);
        assertEquals(pal(R.color.pal_0), pixel(IN_X, IN_Y));
        // One step is one view pixel, expressed as a fraction of the view's width.
        float step = 1f / picture.getWidth();
        // This drag spans 101 view pixels and fills nothing; the next spans 99, and afterwards the
        // region at OUT, OUT reads pal_0.
        swipe(picture, IN_X - 50 * step, IN_Y, IN_X + 51 * step, IN_Y, 50);
        assertEquals(Color.WHITE, pixel(OUT, OUT));
        swipe(picture, IN_X - 49 * step, IN_Y, IN_X + 50 * step, IN_Y, 50);
        assertEquals(pal(R.color.pal_0), pixel(OUT, OUT));
    }

    @Test
    public void aPaletteColourIsMarkedAndPaints() {
        open();
        // Keeps the first swatch's view so the test can check that it loses the selected frame.
        View first = cell(0, R.id.colorPaletteImage);
        cell(2, R.id.colorPaletteImage).performClick();
        assertEquals(R.drawable.color_frame_selected, imageOf(cell(2, R.id.colorPaletteImage)));
        assertEquals(R.drawable.color_frame, imageOf(first));
        // Clicking the selected swatch again keeps it selected rather than toggling it off.
        cell(2, R.id.colorPaletteImage).performClick();
        assertEquals(R.drawable.color_frame_selected, imageOf(cell(2, R.id.colorPaletteImage)));
        tap(picture, IN_X, IN_Y);
        assertEquals(pal(R.color.pal_2), pixel(IN_X, IN_Y));
    }

    @Test
    public void theDropperPicksTheTappedColourOnceThenTurnsOff() {
        open();
        // Fills the circle with pal_0 so the dropper has a known colour to pick.
        tap(picture, IN_X, IN_Y);
        View swatch = cell(2, R.id.colorPaletteImage);
        swatch.performClick();
        View dropper = cell(PICKER, R.id.colorDropperButton);
        dropper.performClick();
        // Turning the dropper on shows its selected image and takes the frame off the chosen
        // swatch.
        assertEquals(R.drawable.color_dropper_selected, imageOf(dropper));
        assertEquals(R.drawable.color_frame, imageOf(swatch));
        tap(picture, IN_X, IN_Y);
        // The dropper tap takes pal_0 from the circle as the paint colour and turns the dropper
        // off, so the next tap paints the outside with pal_0.
        assertEquals(pal(R.color.pal_0), activity.getColoring().getPaintColor());
        assertEquals(R.drawable.color_dropper_unselected, imageOf(dropper));
        tap(picture, OUT, OUT);
        assertEquals(pal(R.color.pal_0), pixel(OUT, OUT));
        // Choosing a swatch while the dropper is on turns the dropper off again.
        dropper.performClick();
        cell(2, R.id.colorPaletteImage).performClick();
        assertEquals(R.drawable.color_dropper_unselected, imageOf(cell(PICKER, R.id.colorDropperButton)));
    }

    @Test
    public void thePickerAppliesItsColourOnOkIntoTheHistoryAndCancelChangesNothing() {
        open();
        Dialog dialog = picker();
        View top = dialog.findViewById(R.id.top);
        View bottom = dialog.findViewById(R.id.bottom);
        // In the picker, (0.5, 0) on the top view and (1, 0.5) on the bottom view give CYAN, as
        // the later OK shows; Cancel must leave the paint colour at pal_0.
        Screens.tap(top, 0.5f, 0f);
        Screens.tap(bottom, 1f, 0.5f);
        dialog.findViewById(R.id.buttonCancelDialog).performClick();
        assertEquals(pal(R.color.pal_0), activity.getColoring().getPaintColor());

        dialog = picker();
        Screens.tap(dialog.findViewById(R.id.top), 0.5f, 0f);
        Screens.tap(dialog.findViewById(R.id.bottom), 1f, 0.5f);
        dialog.findViewById(R.id.buttonOkDialog).performClick();
        // OK sets the paint colour, stores it as colorHist0 and shows it as the picker cell's
        // background.
        assertEquals(Color.CYAN, activity.getColoring().getPaintColor());
        assertEquals(Color.CYAN, history().getInt("colorHist0", 0));
        assertEquals(Color.CYAN, ((ColorDrawable) cell(PICKER, R.id.colorPickerButton).getBackground()).getColor());
        dialog = picker();
        // A second pick, (0, 0) on the top view alone, gives RED, which takes colorHist0 and
        // pushes CYAN to colorHist1.
        Screens.tap(dialog.findViewById(R.id.top), 0f, 0f);
        dialog.findViewById(R.id.buttonOkDialog).performClick();
        SharedPreferences history = history();
        assertEquals(Color.RED, history.getInt("colorHist0", 0));
        assertEquals(Color.CYAN, history.getInt("colorHist1", 0));

        // Destroys the screen and opens a new one, so the history has to come back from the
        // preferences.
        controller.pause().stop().destroy();
        activity = Screens.coloring(0).get();
        List<Object> shown = new ArrayList<>();
        // Slots are read from last to first so that each one is bound in turn; only the presence
        // of CYAN is checked, not its slot.
        for (int position = FIRST_HISTORY + 5; position >= FIRST_HISTORY; position--) {
            shown.add(cell(position, R.id.colorHist).getTag());
        }
        assertTrue(shown.contains(Color.CYAN));
    }

    @Test
    public void thePickerSavesTheHistoryWhileSomeHistoryCellsAreNotShownYet() {
        SharedPreferences history = history();
        // commit() writes synchronously, so BLUE is stored before the screen reads the history.
        history.edit().putInt("colorHist0", Color.BLUE).commit();
        open();
        // Unlike picker(), this does not scroll the history slots into view before the click.
        cell(PICKER, R.id.colorPickerButton).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.tap(dialog.findViewById(R.id.top), 0.5f, 0f);
        Screens.tap(dialog.findViewById(R.id.bottom), 1f, 0.5f);
        dialog.findViewById(R.id.buttonOkDialog).performClick();
        assertEquals(Color.CYAN, activity.getColoring().getPaintColor());
        assertEquals(Color.CYAN, history.getInt("colorHist0", 0));
        // The new colour goes first and the saved BLUE shifts to colorHist1, even though its slot
        // was never bound.
        assertEquals(Color.BLUE, history.getInt("colorHist1", 0));
    }

    @Test
    @Config(qualifiers = "w100dp-h500dp") // two columns show, so scrolled-away cells are bound again
    public void scrollingThePaletteBackAndForthKeepsTheColourEverySwatchAndEachHistorySlot() {
        // BLUE in the last slot shows whether a slot keeps its colour when it is bound again.
        history().edit().putInt("colorHist5", Color.BLUE).commit();
        open();
        cell(2, R.id.colorPaletteImage).performClick();
        // Each pass scrolls to the far end and back, so cells leave the screen and are bound
        // again.
        for (int pass = 0; pass < 2; pass++) {
            for (int position = 0; position <= FIRST_HISTORY + 5; position++) {
                cell(position, R.id.colorHist);
            }
            for (int position = FIRST_HISTORY + 5; position >= 0; position--) {
                View swatch = cell(position, R.id.colorPaletteImage);
                // Position 48 is the picker cell, so visibility is checked only at swatch
                // positions.
                if (position < PICKER) assertEquals(View.VISIBLE, swatch.getVisibility());
            }
        }
        // After the scrolling, the chosen swatch's colour is still the paint colour and the last
        // slot still carries BLUE as its tag.
        assertEquals(pal(R.color.pal_2), activity.getColoring().getPaintColor());
        assertEquals(Color.BLUE, cell(FIRST_HISTORY + 5, R.id.colorHist).getTag());
    }

    @Test
    public void aHistoryColourPaints() {
        open();
        // With no saved history, the first slot paints the colour the test parses from its
        // literal.
        cell(FIRST_HISTORY, R.id.colorHist).performClick();
        assertEquals(Color.parseColor("#cccccc"), activity.getColoring().getPaintColor());
    }

    @Test
    public void undoRevertsTheLastFillAndDoesNothingWithoutOne() {
        open();
        tap(picture, IN_X, IN_Y);
        // The first undo restores white; the second has no fill left to revert, changes nothing
        // and leaves the outline black.
        find(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(IN_X, IN_Y));
        find(R.id.undo).performClick();
        assertEquals(Color.WHITE, pixel(IN_X, IN_Y));
        assertEquals(Color.BLACK, pixel(OUTLINE_X, IN_Y));
    }

    @Test
    public void resetAsksAndReloadsTheDefaultPictureKeepingTheColour() {
        open();
        tap(picture, IN_X, IN_Y);
        cell(2, R.id.colorPaletteImage).performClick();
        // Reset shows an alert; its negative button keeps the picture, so the filled circle stays
        // pal_0.
        find(R.id.reset).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(pal(R.color.pal_0), pixel(IN_X, IN_Y));
        // The positive button reloads the default picture, so the circle is white again, while
        // pal_2 stays the paint colour and the done message is toasted.
        find(R.id.reset).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Color.WHITE, pixel(IN_X, IN_Y));
        assertEquals(pal(R.color.pal_2), activity.getColoring().getPaintColor());
        assertEquals(activity.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClicksAndCloses() {
        open();
        find(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // The click sound is checked through the shadow of the library's shared SoundPool.
        assertTrue(shadowOf(Sound.mSoundPool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void leavingSavesThePictureWhichReopensAndShowsOnItsPage() {
        open();
        tap(picture, IN_X, IN_Y);
        // Pausing already writes the saved files; the small copy is 150 pixels wide, half of the
        // 300-pixel picture.
        controller.pause();
        Bitmap small = new ImageSaver(activity).setFileName("pic_0m.png").setDirectoryName("bitmaps").load();
        assertEquals(150, small.getWidth());
        controller.stop().destroy();
        // Reopening picture 0 continues from the saved bitmap, so the fill is still there.
        activity = Screens.coloring(0).get();
        assertEquals(pal(R.color.pal_0), pixel(IN_X, IN_Y));
        SelectionActivity selection = Screens.selection().get();
        ImageView page = selection.findViewById(R.id.pager).findViewWithTag(0);
        // (50, 45) is the circle's centre (100, 90) halved, as in the 150-wide copy.
        assertEquals(pal(R.color.pal_0), ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(50, 45));
    }

    @Test
    public void savesAJpegWithThePermissionAndAsksForItWithout() {
        open();
        // The state is set to mounted so that the save can target the public Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        find(R.id.save).performClick();
        // Without the write permission, the save click asks for it with request code 456 and still
        // shows the save dialog with a preview.
        assertEquals(456, shadowOf(activity).getLastRequestedPermission().requestCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable());
        dialog.findViewById(R.id.saveButton).performClick();
        // Without the permission, this save toasts the message the test expects and writes no
        // file, as the later count of one shows.
        assertEquals("Permission not denied!", ShadowToast.getTextOfLatestToast());

        // Once the permission is granted, the save writes one .jpg into the named folder under
        // Pictures, broadcasts a media scan for that file and toasts its location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        find(R.id.save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.saveFolderName));
        assertEquals(1, folder.listFiles().length);
        assertTrue(folder.listFiles()[0].getName().endsWith(".jpg"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(folder.listFiles()[0]), scan.getData());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("saved in "));
    }

    @Test
    public void sharesThePictureThroughTheFileProvider() {
        open();
        find(R.id.save).performClick();
        // Share goes through a chooser wrapping ACTION_SEND, with the PNG written to the app's
        // cache and passed as a content URI from the file provider.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(new File(activity.getCacheDir(), "images/ColoringPage.png").exists());
        // The text is share_body, a space, then the store URL prefix followed by the package name.
        assertEquals(activity.getString(R.string.share_body) + " " + activity.getString(R.string.market_url_details_prefix)
                + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void permissionResultsSetTheReadAndWriteFlags() {
        open();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Request code 123 sets the read flag and 456 the write flag, each from the first result.
        activity.onRequestPermissionsResult(123, new String[1], granted);
        assertTrue(FileUtil.isPermissionReadGranted());
        activity.onRequestPermissionsResult(456, new String[1], granted);
        assertTrue(FileUtil.isPermissionWriteGranted());
        // An empty result clears the write flag, and a denial clears the read flag.
        activity.onRequestPermissionsResult(456, new String[0], new int[0]);
        assertFalse(FileUtil.isPermissionWriteGranted());
        activity.onRequestPermissionsResult(123, new String[1], new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(FileUtil.isPermissionReadGranted());
    }
}
