package com.fennolor.ben10coloring;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.braveren.coloringlib.ImageSaver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the screens as the app does: MainActivity first, then each screen with the intent that
 * the screen before it sends; and touches views as a finger would.
 */
public class Screens {

    public static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static ActivityController<SelectionActivity> selection() {
        MainActivity main = main().get();
        main.findViewById(R.id.playGame).performClick();
        return Robolectric.buildActivity(SelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    public static ActivityController<ColoringActivity> coloring(int picI) {
        SelectionActivity selection = selection().get();
        ((ViewPager) selection.findViewById(R.id.pager)).setCurrentItem(picI, false);
        settle();
        selection.findViewById(R.id.pager).findViewWithTag(picI).performClick();
        ActivityController<ColoringActivity> coloring =
                Robolectric.buildActivity(ColoringActivity.class, shadowOf(selection).getNextStartedActivity()).setup();
        settle();
        return coloring;
    }

    /**
     * The picture as the app saves it on leaving, here the drawable itself, so that its black
     * outline is in the bitmap that the colouring screen continues from.
     */
    public static void savePicture(int picI) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                RuntimeEnvironment.getApplication().getResources().getIdentifier("pic_" + picI, "drawable",
                        RuntimeEnvironment.getApplication().getPackageName()), options);
        new ImageSaver(RuntimeEnvironment.getApplication()).setFileName("pic_" + picI + ".png")
                .setDirectoryName("bitmaps").save(picture);
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /**
     * A finger down at one fraction of the view and up at another, after the given milliseconds.
     */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY, long millis) {
        touch(view, MotionEvent.ACTION_DOWN, fromX * view.getWidth(), fromY * view.getHeight(), 0);
        touch(view, MotionEvent.ACTION_MOVE, toX * view.getWidth(), toY * view.getHeight(), millis / 2);
        touch(view, MotionEvent.ACTION_UP, toX * view.getWidth(), toY * view.getHeight(), millis);
    }

    public static void tap(View view, float x, float y) {
        swipe(view, x, y, x, y, 50);
    }

    /**
     * Two fingers on either side of a point, moving apart from one span to another, slowly.
     */
    public static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : step == 9 ? MotionEvent.ACTION_POINTER_UP | second : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float span = step < 2 ? fromSpan : step == 2 ? fromSpan + 20 : fromSpan + 20 + (toSpan - fromSpan - 20) * Math.min(step - 2, 6) / 6;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = x - span / 2;
            coords[1].x = x + span / 2;
            coords[0].y = coords[1].y = y;
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 100, action, step == 0 || step == 10 ? 1 : 2,
                    fingers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
