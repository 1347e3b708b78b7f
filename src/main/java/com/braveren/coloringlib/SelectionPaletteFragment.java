/*
 * Builds one page of the ViewPager palette. The page number, layout id and last-page flag travel
 * in the arguments Bundle from newInstance to onCreate. onCreateView then shows either sixteen
 * color swatches, whose colors are looked up by name for that page, or the picker and dropper
 * buttons with five history swatches restored from SharedPreferences. The hosting SelectionPalette
 * reads the picker, dropper and first buttons through the getters, and calls saveColorToHist after
 * a dialog pick.
 */
package com.braveren.coloringlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class SelectionPaletteFragment extends Fragment {
    private int page;
    ImageButton colorPickerButton; //button for selecting color
    ImageButton colorDropperButton; //button for selecting color outside of SVG
    ImageButton firstColorButton; //firstColorButton needs to be returned in order to set coloring color
    private SharedPreferences prefs;
    public static final int COLORS_NUM = 16;
    public static final int COLORS_HIST_NUM = 5; //5 last colors in the history
    public static final int COLORS_HIST_NUM_RV = 6; //6 last colors in the history for RVs
    /**
     * Filled only on the last page; saveColorToHist and its helpers expect every slot to be set.
     */
    ImageButton[] colorHistButtons = new ImageButton[COLORS_HIST_NUM];
    private boolean last;
    int selectionPaletteFragmentLayout;
    /**
     * The values go into the arguments Bundle so they come back when the system recreates the
     * fragment from saved state.
     */
    public static SelectionPaletteFragment newInstance(final int page, final boolean last, final int selectionPaletteFragmentLayout) {
        SelectionPaletteFragment fragmentPal = new SelectionPaletteFragment();
        Bundle args = new Bundle();
        args.putInt("pageI", page);
        args.putInt("lPalette", selectionPaletteFragmentLayout);
        args.putBoolean("isLast", last);
        fragmentPal.setArguments(args);
        return fragmentPal;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        page = getArguments().getInt("pageI");
        selectionPaletteFragmentLayout = getArguments().getInt("lPalette");
        last = getArguments().getBoolean("isLast");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(  selectionPaletteFragmentLayout, null); //use null here and make it possible to suppress message "inflater parent"

        View colors = fragmentView.findViewById(getResId("paletteOriginLayout", "id", fragmentView.getContext()));
        int id;
        int color;
        ImageButton button;
        View specialLayout = fragmentView.findViewById(getResId("colorPickerLayout", "id", fragmentView.getContext()));
        prefs = fragmentView.getContext().getSharedPreferences(
                getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);

        // A page shows either swatches or the special controls. The other layout is made invisible
        // rather than gone, so it still takes up its space.
        if (!last) { //normal processing
            colors.setVisibility(View.VISIBLE);
            specialLayout.setVisibility(View.INVISIBLE);

            // Buttons are named color0 to color15 and their colors pal_<page>_<i>, so on page 2
            // the first button gets pal_2_0. The color int is also stored as the tag, which
            // SelectionPalette.setColorButton reads back.
            for (int i = 0; i < COLORS_NUM; i++) {
                id = getResources().getIdentifier("color" + Integer.toString(i), "id",
                        getActivity().getPackageName());
                //All used colors in current theme, set v.backgroundColor

                button = fragmentView.findViewById(id);
                if (i == 0) firstColorButton = button;
                id = getResources().getIdentifier("pal_" + Integer.toString(page) + "_" + Integer.toString(i),
                        "color", getActivity().getPackageName());

                color = ResourcesCompat.getColor(getResources(), id, null);

                //set tag
                button.setTag(color);
                //set bg color
                button.setBackgroundColor(color);
            }
        } else { //process history and pickers instead of ordinary
            colors.setVisibility(View.INVISIBLE);
            specialLayout.setVisibility(View.VISIBLE);
            //find buttons
            colorPickerButton = fragmentView.findViewById(getResId("colorPickerButton", "id", fragmentView.getContext()));
            colorDropperButton = fragmentView.findViewById(getResId("colorDropperButton", "id", fragmentView.getContext()));

            // Slots colorHist0 to colorHist4 get the colors saved under the same keys, or the
            // fixed default color when a key is absent.
            for (int i = 0; i < COLORS_HIST_NUM; i++) {
                id = getResources().getIdentifier("colorHist" + Integer.toString(i), "id",
                        getActivity().getPackageName());

                button = fragmentView.findViewById(id);

                //take from prefs
                color = prefs.getInt(getColorHistKey(i), Color.parseColor("#cccccc"));

                //set tag
                button.setTag(color);
                //set bg color
                button.setBackgroundColor(color);
                colorHistButtons[i] = button; //end set

            }

        }

        return fragmentView;
    }

    public ImageButton getColorPickerButton() {
        return colorPickerButton;
    }

    public ImageButton getColorDropperButton() {
        return colorDropperButton;
    }

    public ImageButton getFirstColorButton() {
        return firstColorButton;
    }

    public void saveColorToHist(final int histColor) {
        //Shift the history by one and write the new color first
        SharedPreferences.Editor editor = prefs.edit();

        // Shifts from the oldest slot down so nothing is overwritten before it is copied: slot 4
        // takes slot 3, and so on down to slot 1 taking slot 0. Slot 0 then takes the new color,
        // and the previous slot-4 color is discarded. It only works on the last page, where prefs
        // and the buttons were set in onCreateView.
        for (int i = COLORS_HIST_NUM - 1; i > 0; i--) {
            setColorHistValue(i, getColorHistValue(i - 1), editor);
        }
        setColorHistValue(0, histColor, editor);

        editor.apply();
    }

    private String getColorHistKey(final int i) {
        return "colorHist" + Integer.toString(i);
    }

    private int getColorHistValue(final int i) {
        return (int) colorHistButtons[i].getTag();
    }

    private void setColorHistValue(final int i, final int color, final SharedPreferences.Editor editor) {
        //set tag
        colorHistButtons[i].setTag(color);
        //set bg color
        colorHistButtons[i].setBackgroundColor(color);
        //save to prefs
        editor.putInt(getColorHistKey(i), color);
    }

    /**
     * Returns -1 if the lookup throws, for example when the fragment has no activity.
     */
    private int getResId(String name, String loc, Context context) {
        try {
            return context.getResources().getIdentifier(name, loc, getActivity().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
