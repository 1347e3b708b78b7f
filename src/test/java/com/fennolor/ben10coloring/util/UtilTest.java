/*
 * Robolectric tests for the util package: asset and drawable loaders with their fallbacks, and
 * where FileUtil.getNewFile places a new picture depending on its write flag and the storage
 * state. They also cover the read and write permission checks, with their request codes and
 * rationale dialog, and the sticker icon's release event. The permission test runs on a
 * MainActivity built by Screens.main(), since the checks request permissions from an activity and
 * show their dialog on it.
 */
package com.fennolor.ben10coloring.util;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.fennolor.ben10coloring.MainActivity;
import com.fennolor.ben10coloring.R;
import com.fennolor.ben10coloring.Screens;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void commonLoadsFromAssetsOrFallsBackToTheLauncherBackgroundAndFindsDrawablesByName() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing asset gives the launcher background drawable, and a missing PNG still gives a
        // bitmap 48 pixels wide.
        assertEquals(R.drawable.ic_launcher_background,
                shadowOf(Common.loadDrawableImageFromAsset(context, "missing")).getCreatedFromResId());
        assertEquals(48, Common.loadBitmapImageFromAsset(context, "missing.png").getWidth());
        // Lookup by name returns the drawable's resource id, or 0 when no drawable has that name.
        assertEquals(R.drawable.pic_3, Common.loadResourceImageFromDrawable(context, "pic_3"));
        assertEquals(0, Common.loadResourceImageFromDrawable(context, "missing"));
    }

    @Test
    public void aNewFileIsATimestampedJpegInPicturesOrInTheAppFilesAndNoneWithoutThePermission() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the write flag off, no file is returned; setting the flag alone, without granting
        // the system permission, is enough to get one.
        assertNull(FileUtil.getNewFile(context, "Book"));
        FileUtil.setPermissionWriteGranted(true);
        File picture = FileUtil.getNewFile(context, "Book");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Book"),
                picture.getParentFile());
        // The name is eight digits, an underscore and six digits, followed by .jpg.
        assertTrue(picture.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the file goes into the app's files folder instead.
        assertEquals(context.getFilesDir(), FileUtil.getNewFile(context, "Book").getParentFile());
    }

    @Test
    public void permissionChecksAnswerGrantedOrAskWithTheReadRationale() {
        MainActivity activity = Screens.main().get();
        // With a read rationale due, the check shows a dialog and requests nothing until the
        // dialog's positive button is pressed; then it requests with code 123.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        assertFalse(FileUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("External storage permission is needed to save pictures.",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The write check asks directly with code 456, and once no rationale is due the read check
        // also asks directly, with 123.
        assertFalse(FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(activity));
        assertEquals(456, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertFalse(FileUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity));
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After both permissions are granted, both checks return true.
        assertTrue(FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(activity));
        assertTrue(FileUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity));
    }

    @Test
    public void aStickerIconReleaseSaysHello() {
        // Releasing the icon toasts a fixed greeting; the event argument may be null here.
        new HelloIconEvent().onActionUp(new StickerView(RuntimeEnvironment.getApplication()), null);
        assertEquals("Hello World!", ShadowToast.getTextOfLatestToast());
    }
}
