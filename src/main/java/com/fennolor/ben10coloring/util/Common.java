/*
 * Loads images by name: an asset PNG as a Drawable, an asset file as a Bitmap, or a drawable
 * resource id; both asset loaders fall back to the launcher background drawable when the asset
 * can't be opened.
 */
package com.fennolor.ben10coloring.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.fennolor.ben10coloring.R;

import java.io.IOException;
import java.io.InputStream;

public class Common {

    public static Drawable loadDrawableImageFromAsset(Context context, String img) {
        // The name is given without extension here and ".png" is appended, unlike in
        // loadBitmapImageFromAsset.
        try (InputStream is = context.getAssets().open(img + ".png")) {
            return Drawable.createFromStream(is, null);
        }
        catch (IOException e) {
            return context.getResources().getDrawable(R.drawable.ic_launcher_background);
        }
    }

    public static int loadResourceImageFromDrawable(Context context, String img) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(img, "drawable", context.getPackageName());
    }

    public static Bitmap loadBitmapImageFromAsset(Context context, String img) {
        try (InputStream ims = context.getAssets().open(img)) {
            return BitmapFactory.decodeStream(ims);
        }
        catch (IOException e) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background);
        }
    }
}
