/*
 * Builds a timestamped .jpg path for saving and requests storage permissions at run time.
 * getNewFile uses a folder under the public Pictures directory when external storage is mounted,
 * which needs the write flag set through setPermissionWriteGranted, and the app's internal files
 * directory otherwise; it returns null when no folder is available. The check methods return true
 * below API level 23 or when the permission is already held, and otherwise start a request and
 * return false, leaving the answer to the Activity's permission-result callback with the request
 * codes below.
 */
package com.fennolor.ben10coloring.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.ben10coloring.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picks the folder for saved images and wraps the runtime storage permission checks; the granted
 * flags are static and shared by all callers.
 */
public class FileUtil {
    public static final String TAG = "FileUtil";
    /**
     * Changed only by the setters below; the check methods never touch them.
     */
    private static boolean permissionReadGranted;
    private static boolean permissionWriteGranted;

    /**
     * mediaStorageDir is assigned only when the write-granted flag is true, which the callers set
     * once the write permission is granted; otherwise no folder can be made.
     */
    public static String getFolderName(String appName) {
        if(isPermissionWriteGranted()){
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
        } else {
            return "";
        }

        // An existing folder is reused; a failed mkdirs returns an empty path, which getNewFile
        // turns into null.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.i(TAG, "mkdirs");
                return "";
            }
        }
        return mediaStorageDir.getAbsolutePath();
    }

    private static boolean isSDAvailable() {
        final String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static File getNewFile(Context context, String appName) {
        final File rc;
        // Names have second resolution, so two calls in the same second give the same file name;
        // Locale.US keeps the digits ASCII on any device locale.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        final String timestamp = formatter.format(new Date());

        String dirName;
        if(isSDAvailable()){
            Log.i(TAG, "SDAvailable");
            // Mounted storage without the write flag yields an empty path and a null file; there
            // is no fallback to the internal directory in that case.
            dirName = getFolderName(appName);
        }else{
            Log.i(TAG, "SDNotAvailable");
            // Internal files need no storage permission.
            dirName = context.getFilesDir().getPath();
        }

        if (TextUtils.isEmpty(dirName)){
            rc = null;
        }
        else{
            rc = new File(dirName, timestamp + ".jpg");
        }

        return rc;
    }

    /**
     * Static and overwritten on each getFolderName call that has the write flag; read only inside
     * that method.
     */
    private static File mediaStorageDir;

    // check the permissions for FILE_EXTERNAL_STORAGE
    public static boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Before Android 6.0 permissions are granted at install, so there is nothing to ask.
        if(currentAPIVersion>=android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // context must be an Activity here, or the cast throws ClassCastException.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    // After an earlier refusal, an explanation dialog is shown first and its yes
                    // button makes the request.
                    showDialog("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else
                {
                    ActivityCompat
                            .requestPermissions(
                                    (Activity) context,
                                    new String[]
                                            { Manifest.permission.READ_EXTERNAL_STORAGE },
                                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                // false means the request is pending, not denied; the caller learns the outcome in
                // the permission callback.
                return false;
            } else
            {
                return true;
            }

        } else
        {
            return true;
        }
    }

    // check the permissions for FILE_EXTERNAL_STORAGE
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 456;
    /**
     * Request codes that identify these requests when the Activity receives their results.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Unlike the read check, no rationale dialog is shown; the request is made directly each time
     * the permission is missing.
     */
    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(
            final Context context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
            {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions((Activity) context,
                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                return false;
            }else {
                Log.v(TAG,"Permission is granted");
                return true;
            }
        }else {
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * The message is msg followed by the permission_message string; cancelling the dialog makes no
     * request.
     */
    public static void showDialog(final String msg, final Context context,
                                  final String permission)
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(R.string.permission_title);
        alertBuilder.setMessage(msg + context.getString(R.string.permission_message));
        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[] { permission },
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public static void setPermissionReadGranted(boolean permitted){
        permissionReadGranted = permitted;
    }
    public static boolean isPermissionReadGranted(){
        return permissionReadGranted;
    }

    public static boolean isPermissionWriteGranted(){
        return permissionWriteGranted;
    }
    public static void setPermissionWriteGranted(boolean permitted){
        permissionWriteGranted = permitted;
    }
}
