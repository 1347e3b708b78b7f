/*
 * Base activity for a coloring screen. It loads the picture for index picI, taking the saved state
 * from app storage if there is one, or else the drawable resource padded to the layout's aspect
 * ratio. It wraps that picture in a Coloring and shows it in a zoomable TouchImageView. A tap on
 * the view is mapped to fractional image coordinates and either flood-fills there or, while the
 * dropper is active, picks that point's color. The coloring field is the shared state that the
 * reset, revert and share buttons act on and that onPause writes back to storage. setColoringView,
 * and setLayoutTouchImage if it is used, must run before loadImage, which reads the view and the
 * layout size.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ColoringActivityLib extends SelectionPalette {

    protected Coloring coloring;
    TouchImageView coloringView;

    private static ArrayList<String> soundList;
    /**
     * Picture index; it names the drawable resource pic_<picI> and the saved files pic_<picI>.png
     * and pic_<picI>m.png.
     */
    protected int picI;

    private int windowWidth;
    private int windowHeight;
    private int layoutWidth;
    private int layoutHeight;

    protected void setSound(ArrayList<String> param) {
        soundList = param;
    }

    /**
     * Index num picks a key from the list given to setSound, so this is a no-op until setSound has
     * run; an index past the end of the list throws.
     */
    public static void playSound(int num) {
        if (soundList != null) {
            Sound.playSound(Sound.getMap().get(soundList.get(num)));
        }
    }

    /**
     * True once setLayoutTouchImage has run; only then do the bitmap padding and the view sizing
     * use layoutWidth and layoutHeight.
     */
    private boolean layoutSet = false;

    public void setColoringView(TouchImageView coloringView) {
        this.coloringView = coloringView;
    }


    /**
     * Margins are subtracted from the usable window to get the area the picture view fills; e.g. a
     * 1080x1800 window with top 100, bottom 200, left 40 and right 40 gives 1000x1500.
     */
    protected void setLayoutTouchImage(int layoutTopToTop, int layoutBottomToBottom,
                                    int layoutLeftToLeft, int layoutRightToRight) {
        initWidthAndHeight(getApplicationContext());
        layoutHeight = windowHeight - (layoutTopToTop + layoutBottomToBottom);
        layoutWidth = windowWidth - (layoutLeftToLeft + layoutRightToRight);

        layoutSet = true;
    }


    /**
     * If the platform status_bar_height dimen is not found, the status bar height stays 0 and the
     * full display height is used.
     */
    private void initWidthAndHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        windowWidth = point.x;
        windowHeight = point.y - statusBarHeight;
    }


    protected ImageButton nextButton;
    protected ImageButton prevButton;

    private long lastTime;
    private float lastX;
    private static float MAX_ZOOM = 25.0f;

    /**
     * Writes the bitmap as a PNG into the cache images folder, replacing any earlier file of that
     * name. It then sends it through a FileProvider content URI with a temporary read grant, so
     * the receiving app can open it. On an IOException only a stack trace is printed and no
     * chooser appears.
     */
    private void shareBitmap(Bitmap resource, String filename, String comment) {
        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/" + filename + ".png"); // overwrites this image every time
            resource.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();

            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, filename + ".png");
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, comment);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes two files. The full-size bitmap is the one loadBitmap reads back; the 'm' copy is
     * shrunk by getOnSaveResizeRatio, so the default 2.0 turns a 1000x800 picture into 500x400.
     */
    protected void saveBitmap() {
        Bitmap bitmap = coloring.getBitmap();
        new ImageSaver(this).
                setFileName("pic_" + Integer.toString(picI) + ".png").
                setDirectoryName("bitmaps").
                save(bitmap);


        new ImageSaver(this).
                setFileName("pic_" + Integer.toString(picI) + "m.png").
                setDirectoryName("bitmaps").
                save(Bitmap.createScaledBitmap(bitmap,
                                    Math.round(bitmap.getWidth() / getOnSaveResizeRatio()),
                                    Math.round(bitmap.getHeight() / getOnSaveResizeRatio()), false));
    }

    protected Bitmap loadBitmap() {
        Bitmap bitmap = new ImageSaver(this).setFileName("pic_" + Integer.toString(picI) + ".png").
                setDirectoryName("bitmaps").
                load();

        // The bitmap is copied as a mutable ARGB_8888 bitmap so flood fills can change its pixels.
        // Null means there is no saved state, and loadImage then falls back to the resource.
        return bitmap == null ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }


    /**
     * Decodes the drawable with inScaled off so screen density does not change its pixel size. It
     * then centers the drawable on a new, initially transparent bitmap that is widened or
     * heightened to the layout's aspect ratio.
     */
    private Bitmap loadDefaultBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bmpTmp = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("pic_" + Integer.toString(picI), "drawable", getPackageName()),
                options).copy(Bitmap.Config.ARGB_8888, true);

        Bitmap newBitmap = Bitmap.createBitmap(getBmpResizeWidth(bmpTmp), getBmpResizeHeight(bmpTmp), Bitmap.Config.ARGB_8888);

        // Center the original bitmap inside the resized newBitmap
        Canvas canvas = new Canvas(newBitmap);
        // E.g. an 800x1000 picture on a 1000x1000 canvas gives leftOffset 100 and topOffset 0.
        int leftOffset = (canvas.getWidth() - bmpTmp.getWidth()) / 2;
        int topOffset  = (canvas.getHeight() - bmpTmp.getHeight()) / 2;
        canvas.drawBitmap(bmpTmp, null,
                new RectF(leftOffset, topOffset, canvas.getWidth() - leftOffset, canvas.getHeight() - topOffset),
                null);

        return newBitmap;
    }


    /**
     * Widens only when the picture's ratio is below the layout's; an 800x1000 picture (0.8) for a
     * 900x900 layout (1.0) becomes 1000 wide while its height is kept.
     */
    private int getBmpResizeWidth(Bitmap bmpTmp) {
        if (layoutSet && ((float) bmpTmp.getWidth() / bmpTmp.getHeight() < (float) layoutWidth / layoutHeight)) {
            return (int) ((float) bmpTmp.getHeight() * layoutWidth / layoutHeight);
        }
        return bmpTmp.getWidth();
    }

    /**
     * Mirror of getBmpResizeWidth: only a picture wider than the layout ratio gets a taller
     * height, so at most one of the two sizes grows.
     */
    private int getBmpResizeHeight(Bitmap bmpTmp) {
        if (layoutSet && ((float) bmpTmp.getWidth() / bmpTmp.getHeight() > (float) layoutWidth / layoutHeight)) {
            return (int) ((float) bmpTmp.getWidth() * layoutHeight / layoutWidth);
        }
        return bmpTmp.getHeight();
    }


    /**
     * These bounds go to removeLightColors for pictures freshly loaded from resources; subclasses
     * may override them.
     */
    protected int getBlackColorBound() {
        return Color.parseColor("#111111");
    }

    protected int getWhiteColorBound() {
        return Color.parseColor("#999999");
    }

    /**
     * Only a picture loaded from resources goes through removeLightColors; a saved picture is used
     * as stored, so its painted colors are kept.
     */
    protected void loadImage() {
        Bitmap bitmap = loadBitmap();
        if (bitmap != null) {
            coloring = new Coloring(bitmap);
        } else {
            coloring = new Coloring(loadDefaultBitmap());
            coloring.removeLightColors(getBlackColorBound(), getWhiteColorBound());
        }

        coloringView.setImageBitmap(coloring.getBitmap());
        coloringView.setMaxZoom(MAX_ZOOM);
        // Posted so it runs after layout, when getWidth and getHeight are non-zero. Without a set
        // layout, the view shrinks one side to match the picture's ratio: a 1000x800 view showing
        // a 600x600 picture gets width 800*600/600 = 800.
        coloringView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coloringView.getLayoutParams();

                if (layoutSet) {
                    layoutParams.width = layoutWidth;
                    layoutParams.height = layoutHeight;
                } else if (((float) coloringView.getWidth() / (float) coloringView.getHeight()) >
                        ((float) coloring.getBitmap().getWidth() / (float) coloring.getBitmap().getHeight())) {
                    // Make changes to the view's layout params
                    layoutParams.width = coloringView.getHeight() *
                            coloring.getBitmap().getWidth() / coloring.getBitmap().getHeight();
                } else {
                    layoutParams.height = coloringView.getWidth() *
                            coloring.getBitmap().getHeight() / coloring.getBitmap().getWidth();
                }
                coloringView.requestLayout();
            }
        });

        coloringView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = event.getX();
                        lastTime = event.getEventTime();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        float currentX = event.getX();
                        float diffX = Math.abs(lastX - currentX);
                        // Only a touch shorter than 200 ms with under 100 px of horizontal drift
                        // counts as a tap; longer or wider moves are left to panning and zooming
                        // and paint nothing.
                        if ((event.getEventTime() - lastTime < 200) && (diffX < 100.0f)) {
                            //this is a tap

                            TouchImageView v2 = (TouchImageView) v;

                            RectF zoomedRect = v2.getZoomedRect();
                            float currentXSize = v2.getWidth() * v2.getCurrentZoom();
                            float currentYSize = v2.getHeight() * v2.getCurrentZoom();

                            // Maps the touch to a fraction of the image. With zoom 2 and a 500 px
                            // wide view, currentXSize is 1000, so zoomedRect.left 0.25 and touch x
                            // 250 give (250 + 250) / 1000 = 0.5.
                            double clickX = (zoomedRect.left * currentXSize + event.getX()) / currentXSize;
                            double clickY = (zoomedRect.top * currentYSize + event.getY()) / currentYSize;

                            if (!isColorDropperActive()) {
                                coloring.floodFill(clickX, clickY);
                                // The bitmap is set on the view again so it redraws with the
                                // filled pixels.
                                v2.setImageBitmap(coloring.getBitmap());
                                // When RVorVP is false, the pager scrolls back to the saved
                                // position after each fill.
                                if (!RVorVP) {
                                    getPager().setCurrentItem(getSavedPosition(), true);
                                }
                            } else {
                                setColor(coloring.getPointColor(clickX, clickY));
                                setColorDropperInactive();
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the progress for the next loadImage, which prefers the saved
        // file over the resource.
        saveBitmap();
    }

    @Override
    public Coloring getColoring() {
        return coloring;
    }

    public void goBack(View view) {
        playSound(0);
        finish();
    }

    public void share(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("picI", Integer.toString(picI));
        FlurryAgent.logEvent("Coloring_Share_Click", params);

        String shareText = getString(R.string.share_comment) + " https://play.google.com/store/apps/details?id=" + getPackageName();
        shareBitmap(coloring.getBitmap(), "Coloring", shareText);
    }

    public void clean(View view) {
        playSound(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(ColoringActivityLib.this);
        builder.setMessage(R.string.reset_message);
        builder.setPositiveButton(R.string.reset_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The paint color is read before the Coloring is replaced and then set on the new
                // one, so a reset keeps the chosen color.
                int paintColor = coloring.getPaintColor();
                coloring = new Coloring(loadDefaultBitmap());
                coloring.removeLightColors(getBlackColorBound(), getWhiteColorBound());
                coloringView.setImageBitmap(coloring.getBitmap());
                coloring.setPaintColor(paintColor);
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.reset_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void revert(View view) {
        playSound(0);
        coloring.revert();
        coloringView.setImageBitmap(coloring.getBitmap());
    }

    /**
     * Divisor for the width and height of the small copy in saveBitmap; subclasses may override
     * it.
     */
    protected float getOnSaveResizeRatio() {
        return 2.0f;
    }
}
