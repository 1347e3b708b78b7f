/*
 * Sticker icon action that ignores touch down and move, and shows a short "Hello World!" toast
 * when the touch on the icon is released.
 */
package com.fennolor.ben10coloring.util;

import android.view.MotionEvent;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

public class HelloIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Toast.makeText(stickerView.getContext(), "Hello World!", Toast.LENGTH_SHORT).show();
    }
}
