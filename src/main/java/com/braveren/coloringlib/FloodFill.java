/*
 * Scanline flood fill. It copies a bitmap's pixels into an int array, replaces the 4-connected
 * region of targetColor that contains node with replacementColor, and writes the array back. Each
 * row span is found by walking left and is then filled rightwards, queueing seed points above and
 * below. The fields hold the current image for the pixel helpers.
 */
package com.braveren.coloringlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

    private int width;
    private int height;
    private int[] pixels;


    private int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    private void setPixel(int x, int y, int c) {
        pixels[y * width + x] = c;
    }

    public void floodFill(Bitmap image, Point node, int targetColor, int replacementColor) {
        width = image.getWidth();
        height = image.getHeight();
        pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // If the two colors are equal, filled pixels would still match and be refilled forever, so
        // the fill is skipped and the pixels are written back unchanged.
        if (targetColor != replacementColor) {
            Queue<Point> queue = new LinkedList<>();
            do {
                int x = node.x;
                int y = node.y;
                while (x > 0 && getPixel(x - 1, y) == targetColor) {
                    x--;
                }
                boolean spanUp = false;
                boolean spanDown = false;
                while (x < width && getPixel(x, y) == targetColor) {
                    setPixel(x, y, replacementColor);
                    // spanUp ensures one seed per run of matching pixels above, and resets at a
                    // gap so the next run gets its own seed. A seed that is already filled by the
                    // time it is polled matches nothing and is passed over.
                    if (!spanUp && y > 0 && getPixel(x, y - 1) == targetColor) {
                        queue.add(new Point(x, y - 1));
                        spanUp = true;
                    } else if (spanUp && y > 0 && getPixel(x, y - 1) != targetColor) {
                        spanUp = false;
                    }
                    if (!spanDown && y < height - 1 && getPixel(x, y + 1) == targetColor) {
                        queue.add(new Point(x, y + 1));
                        spanDown = true;
                    } else if (spanDown && y < height - 1 && getPixel(x, y + 1) != targetColor) {
                        spanDown = false;
                    }
                    x++;
                }
            } while ((node = queue.poll()) != null);
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

}
