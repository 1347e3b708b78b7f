/*
 * A coloring activity that turns on the library's ViewPager palette. It answers three for the page
 * count and swaps each dropper or swatch button between its selected and unselected image when the
 * base class marks it. In onCreate it hands its views and layouts to the base class, then picks
 * picture 0 and loads it.
 */
package com.braveren.coloringlib.example;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.braveren.coloringlib.ColoringActivityLib;
import com.braveren.coloringlib.TouchImageView;

/**
 * The library's one short example: a coloring page with the palette in ViewPager mode, two pages
 * of 16 swatches and then the picker page.
 */
public class PaletteExampleActivity extends ColoringActivityLib {

    @Override
    protected int getPalettePagesCount() {
        return 3;
    }

    @Override
    protected void markColorDropperActive(View button) {
        ((ImageButton) button).setImageResource(R.drawable.color_dropper_selected);
    }

    @Override
    protected void markColorDropperInactive(View button) {
        ((ImageButton) button).setImageResource(R.drawable.color_dropper_unselected);
    }

    @Override
    protected void markColorButtonActive(View button) {
        ((ImageButton) button).setImageResource(R.drawable.color_frame_selected);
    }

    @Override
    protected void markColorButtonInactive(View button) {
        ((ImageButton) button).setImageResource(R.drawable.color_frame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_coloring);
        setColoringView((TouchImageView) findViewById(R.id.coloringView));
        setResources((ViewPager) findViewById(R.id.pager), R.layout.fragment_adapted_dialog, R.layout.example_palette_page);
        // The picture index is set before loadImage runs. The palette pager is started only after
        // loading, with the coloring field and the two arrow buttons.
        picI = 0;
        loadImage();
        initPalettePager(coloring, (ImageButton) findViewById(R.id.page_prev), (ImageButton) findViewById(R.id.page_next));
    }
}
