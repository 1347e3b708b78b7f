/*
 * Runs the coloring screen on top of ColoringActivityLib. onCreate loads a banner ad when the
 * application allows ads and registers the "click" sound key with the library. It then builds a
 * 48-colour palette from pal_0 to pal_47 colour resources, gives the library the touch view and
 * its margins, reads picI from the launching intent and calls the inherited loadImage. showDialog
 * calls the inherited saveBitmap and loadBitmap and previews the result. Its save button writes a
 * JPEG and announces it to the media scanner. Its share button writes a PNG into the cache and
 * sends it through a FileProvider URI. Permission results set the FileUtil flags that saveImage
 * checks.
 */
package com.fennolor.ben10coloring;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.fennolor.ben10coloring.util.FileUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.braveren.coloringlib.ColoringActivityLib;
import com.braveren.coloringlib.Sound;
import com.braveren.coloringlib.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class ColoringActivity extends ColoringActivityLib {
    /**
     * Palette size. addColors loads exactly this many resources, pal_0 to pal_47, and initRV
     * receives the same count, so each of those colour resources must exist.
     */
    private static final int COUNT_COLORS = 48;
    /**
     * Bitmap taken in showDialog and used by both dialog buttons, so save and share act on the
     * image shown in the preview. It is replaced each time the dialog opens.
     */
    private Bitmap bit;
    private TouchImageView coloringView;

    @Override
    protected int getPalettePagesCount() {
        // Number of palette pages the library lays out.
        return 5;
    }

    /**
     * Gives the library the sound keys it may play. "click" must match the key
     * MainActivity.initSound put into Sound's shared map.
     */
    private void setSoundToLib() {
        ArrayList<String> l = new ArrayList<>();
        l.add("click");
        setSound(l);
    }

    private void initAds() {
        // The cast needs the manifest's application class to be MyApplication, otherwise it throws
        // ClassCastException.
        if (((MyApplication) getApplication()).getShowAds()) {
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(((MyApplication) getApplication()).getAdRequest());
        }
    }

    private void initColoringView() {
        coloringView = findViewById(R.id.coloringView);
        setColoringView(coloringView);
    }

    private void initLayoutTouchImage() {
        // Extra pixels added twice to each margin. A dimension of 16.0 px gives (int)(16 + 20) =
        // 36. getDimension already returns pixels, so bw is not scaled by density.
        float bw = 10.0F;

        int marginTop = (int) (getResources().getDimension(R.dimen.coloring_view_margin_top) + bw * 2);
        int marginBottom = (int) (getResources().getDimension(R.dimen.coloring_view_margin_bottom) + bw * 2);
        int marginLeft = (int) (getResources().getDimension(R.dimen.coloring_view_margin_left) + bw * 2);
        int marginRight = (int) (getResources().getDimension(R.dimen.coloring_view_margin_right) + bw * 2);

        setLayoutTouchImage(marginTop, marginBottom, marginLeft, marginRight);
    }

    private void initPalette() {
        RecyclerView rv = findViewById(R.id.rvCPaletteHorizontalList);
        setResourcesRecyclerView(rv, R.layout.fragment_adapted_dialog, R.layout.rv_coloring_palette_item_list);
        // Runs after setResourcesRecyclerView so that initRV builds the list with the layouts just
        // given. coloring is an inherited field.
        initRV(coloring, addColors(), COUNT_COLORS);
    }

    private List<Integer> addColors() {
        List<Integer> palette = new ArrayList<>();
        for (int i = 0; i < COUNT_COLORS; i++) {
            // i = 7 gives "pal_7". getIdentifier returns 0 when no such colour exists, and
            // ResourcesCompat.getColor then throws Resources.NotFoundException.
            String colorStr = "pal_" + Integer.toString(i);
            int id = getResources().getIdentifier(colorStr, "color", getPackageName());
            Integer color = ResourcesCompat.getColor(getResources(), id, null);
            palette.add(color);
        }
        Log.i("button", "color list size = " + palette.size());
        return palette;
    }


    @Override
    protected void markColorDropperActive(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_dropper_selected);
    }

    @Override
    protected void markColorDropperInactive(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_dropper_unselected);
    }

    @Override
    protected int getWhiteColorBound() {
        // Passes the library a grey of R = G = B = 204.
        return Color.parseColor("#cccccc");
    }

    @Override
    protected void markColorButtonActive(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_frame_selected);
    }

    @Override
    protected void markColorButtonInactive(View v) {
        ((ImageButton) v).setImageResource(R.drawable.color_frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById in the init methods below depends on this layout being set first.
        setContentView(R.layout.activity_coloring);
        initAds();
        setSoundToLib();

        initPalette();
        initColoringView();
        initLayoutTouchImage();

        // The index comes from the tag that SelectionActivity.onImageClick read from the tapped
        // image. getInt yields 0 if the extras lack the key.
        picI = getIntent().getExtras().getInt("picI");
        loadImage();
    }

    public void showDialog(View v) {
        // Plays the sound MainActivity.initSound loaded under "click".
        Sound.playSound(Sound.getMap().get("click"));

        // Only sets the flag to true. A false check leaves whatever onRequestPermissionsResult
        // stored earlier.
        if (FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(this))
            FileUtil.setPermissionWriteGranted(true);
        final Dialog dialog = new Dialog(v.getContext());
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_save);

        ImageButton saveButton = dialog.findViewById(R.id.saveButton);
        ImageButton shareButton = dialog.findViewById(R.id.shareButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);

        // Inherited save then load. The loaded bitmap is kept in bit so the preview and both
        // buttons use the same image.
        saveBitmap();
        bit = loadBitmap();

        imageView.setImageBitmap(bit);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Sound.playSound(Sound.getMap().get("click"));
                saveImage(bit);
                dialog.dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Sound.playSound(Sound.getMap().get("click"));
                share(bit);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Logs a Flurry event carrying the picture index. It then shares with text made of share_body,
     * a space, the market URL prefix and this package name.
     */
    private void share(Bitmap bit) {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("picI", Integer.toString(picI));
        FlurryAgent.logEvent("Coloring_Share_Click", eventParams);
        shareBitmap(bit, "ColoringPage", getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + getPackageName());
    }

    /**
     * Writes the bitmap to cacheDir/images/<fileName>.png, overwriting the previous share of the
     * same name. It wraps the file in a content URI whose authority is package + ".fileprovider",
     * which must match a provider the app declares. On IOException the trace is printed and no
     * chooser opens.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String text) {

        try {
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file + "/" + fileName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); // saving the Bitmap to a PNG file
            fOut.close();

            File imagesFolder = new File(this.getCacheDir(), "images");

            File image = new File(imagesFolder, fileName + ".png");
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", image);
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type comes from the content resolver, so the receiver sees a PNG type.
                // The read-URI flag lets the chosen app open the cache file.
                shareIntent.setDataAndType(uri, getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a JPEG at quality 100 to the file FileUtil.getNewFile returns, only when the write
     * flag is set. It then broadcasts a media-scan intent for the new file and shows its path. A
     * null file or a missing flag ends with a toast. A null bitmap throws IllegalArgumentException
     * only after both checks pass.
     */
    private void saveImage(Bitmap bmp) {
        if (FileUtil.isPermissionWriteGranted()) {
            File picFile = FileUtil.getNewFile(getApplicationContext(), getString(R.string.saveFolderName));
            if (picFile != null) {
                if (bmp == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                }
                try {
                    FileOutputStream fos = new FileOutputStream(picFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();

                    fos.close();
                    // The scan broadcast lets gallery apps index the new picture.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri picUri = Uri.fromFile(picFile);
                    mediaScanIntent.setData(picUri);
                    this.sendBroadcast(mediaScanIntent);
                    Toast.makeText(this, "saved in " + picFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    picFile.delete(); //no partial picture stays behind
                    Toast.makeText(this, "the file is not saved", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Permission not denied!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores each storage permission result in FileUtil's flags. Only element 0 is read, and an
     * empty result array counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case FileUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionReadGranted(true);
                    Log.i("FileUtil", "PermissionDenied");
                } else {
                    FileUtil.setPermissionReadGranted(false);
                    Log.i("FileUtil", "PermissionNotDenied");
                }
                break;
            }
            case FileUtil.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionWriteGranted(true);
                    Log.i("FileUtil", "PermissionDenied");
                } else {
                    FileUtil.setPermissionWriteGranted(false);
                    Log.i("FileUtil", "PermissionNotDenied");
                }
                break;
            }
            // Any other request code is handed to the superclass unchanged.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
    }
}
