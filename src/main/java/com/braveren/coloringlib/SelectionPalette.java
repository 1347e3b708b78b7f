/*
 * Hosts a color palette in one of two modes chosen by the static RVorVP flag: a ViewPager of
 * SelectionPaletteFragment pages, set up by setResources and initPalettePager, or a horizontal
 * RecyclerView, set up by setResourcesRecyclerView and initRV. In both modes a tap on a swatch
 * goes through setColorButton or setColorButtonFromRV to setColor. setColor pushes the color into
 * the shared Coloring and updates the highlight, the dropper state and the picker-button
 * background through abstract hooks that a subclass supplies. The gradient dialog applies its
 * chosen color through setColor and then adds it to a color history kept in SharedPreferences. The
 * set-resources call must come before the matching init call, because init reads the views and
 * layout ids it stored.
 */
package com.braveren.coloringlib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionPalette extends AppCompatActivity {
    private ViewPager pager;
    private int fragmentAdapterDialog;
    /**
     * Pager page that was showing when a color was last set; it is only updated in ViewPager mode.
     */
    private int savedPosition = 0;
    private ImageButton newColorView;
    private ImageButton oldColorView;
    public static boolean RVorVP = false; //flag for what to use: RecyclerView - true or ViewPager - false (default)
    /**
     * Most recent color chosen, by swatch or by the gradient dialog; the dialog starts its
     * gradient from this value.
     */
    private int newColorPalette;
    private ImageButton colorPickerButton; //button for selecting color
    private ImageButton colorDropperButton; //button for selecting color outside of SVG
    private boolean isColorDropperActiveFlag = false; //flag for active colorDropperButton
    /**
     * Page fragment holding the picker, dropper and history buttons. It is captured by
     * MyFragmentPagerAdapter.getItem or restored in onCreate, and read in ViewPager mode by
     * setColor and the dropper methods.
     */
    private SelectionPaletteFragment lastFragment;
    /**
     * Page-0 fragment whose first swatch becomes the starting color in setInitialColor.
     */
    private SelectionPaletteFragment firstFragment;
    private int selectionPaletteFragmentLayout;
    private ViewPager pagerPalette; //ViewPager with colorPickerLayout
    private RecyclerView rvPalette; //RecyclerView for main part of the palette
    private int selectionPaletteRVItemLayout; //layout description for each item in RecyclerView
    /**
     * Number of plain colors in the RecyclerView; the item at this position is the picker/dropper
     * cell.
     */
    private int countColors;
    /**
     * View type values returned by PaletteRVAdapter.getItemViewType; DROPPER_N_PICKER also makes
     * its cell span both grid rows.
     */
    private static final int DROPPER_N_PICKER = 1;
    private static final int COLOR_LIST = 2;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SharedPreferences prefs;
    /**
     * Filled by PaletteRVAdapter as history cells are bound, then shifted by saveColorToHist in
     * RecyclerView mode; its length is COLORS_HIST_NUM_RV.
     */
    ImageButton[] colorHistButtons; //array for 6 hist buttons for RV activities
    private ImageButton nextButton;
    private ImageButton prevButton;
    public static String PACKAGE_NAME;
    /**
     * Sets the flag first so isColorDropperActive reports true. It then highlights the dropper
     * button taken from the last pager fragment or from the RecyclerView cell, depending on the
     * mode, and clears the mark on the previously chosen swatch.
     */
    protected void setColorDropperActive() {
        isColorDropperActiveFlag = true;
        if (!RVorVP) markColorDropperActive(lastFragment.getColorDropperButton());
        else markColorDropperActive(colorDropperButton);
        if (getOldColorView() != null) { //todo check that this even works
            markColorButtonInactive(getOldColorView());
        }
    }

    /**
     * Clears the flag and removes the highlight from the same mode-dependent dropper button;
     * setColor calls it whenever a color is set while the dropper is on.
     */
    protected void setColorDropperInactive() {
        isColorDropperActiveFlag = false;
        if (!RVorVP) markColorDropperInactive(lastFragment.getColorDropperButton());
        else markColorDropperInactive(colorDropperButton);
    }

    /**
     * This method is called when color dropper is activated.
     */
    protected abstract void markColorDropperActive(View button);

    /**
     * This method is called when color dropper is deactivated.
     */
    protected abstract void markColorDropperInactive(View button);

    /**
     * Marks the given color button as selected.
     */
    protected abstract void markColorButtonActive(View button);

    protected abstract void markColorButtonInactive(View button);

    protected boolean isColorDropperActive() {
        return isColorDropperActiveFlag;
    }

    public int getSelectionPaletteFragmentLayout() {
        return selectionPaletteFragmentLayout;
    }

    public void setSelectionPaletteFragmentLayout(int selectionPaletteFragmentLayout) {
        this.selectionPaletteFragmentLayout = selectionPaletteFragmentLayout;
    }

    public int getNewColorPalette() {
        return newColorPalette;
    }

    public void setNewColorPalette(int newColorPalette) {
        this.newColorPalette = newColorPalette;
    }

    public String getPackage() {
        return getPackageName();
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public int getFragmentAdapterDialog() {
        return fragmentAdapterDialog;
    }

    public Coloring getColoring() {
        return coloring;
    }

    private Coloring coloring;

    public ImageButton getNewColorView() {
        return newColorView;
    }

    public void setNewColorView(ImageButton newColorView) {
        this.newColorView = newColorView;
    }

    public ImageButton getOldColorView() {
        return oldColorView;
    }

    public void setOldColorView(ImageButton oldColorView) {
        this.oldColorView = oldColorView;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Number of pager pages, counting the last page of picker and history; it bounds paging in
     * prevPal, nextPal, buttonVisible and the pager adapter.
     */
    protected abstract int getPalettePagesCount();

    /**
     * Stores the ViewPager and the layout ids that initPalettePager and the dialog use later, and
     * switches to ViewPager mode. Because RVorVP is static, every instance shares the mode.
     */
    public void setResources(final ViewPager pagerPal, final int fragmentAdapterD, final int selectionPaletteFragmentL) {
        pagerPalette = pagerPal;
        fragmentAdapterDialog = fragmentAdapterD;
        selectionPaletteFragmentLayout = selectionPaletteFragmentL;
        RVorVP = false;
    }

    /**
     * This is packed method for RV cases. You need it to set the RV and the layout.
     * @param rvPal - RecyclerView for the palette.
     */
    public void setResourcesRecyclerView(final RecyclerView rvPal, final int fragmentAdapterD, final int selectionPaletteRVItemL) {
        rvPalette = rvPal;
        fragmentAdapterDialog = fragmentAdapterD;
        selectionPaletteRVItemLayout = selectionPaletteRVItemL;
        RVorVP = true;
    }

    /**
     * Every color change passes through here. It updates the Coloring paint and remembers the
     * color for the dialog, then adjusts the button highlights, the dropper state and the picker
     * button background.
     */
    protected void setColor(int color) {
        getColoring().setPaintColor(color);
        setNewColorPalette(color);
        // The previous swatch loses its mark only when it differs from the new one, so tapping the
        // same swatch again keeps it marked.
        if (getOldColorView() != null && getOldColorView() != getNewColorView()) {
            markColorButtonInactive(getOldColorView());
        }
        if (isColorDropperActive()) {
            setColorDropperInactive();
        }
        // In ViewPager mode the picker button lives on the last fragment. In RecyclerView mode it
        // is the button found when the picker cell was bound, and it stays null until that cell
        // has been bound.
        if (!RVorVP) {
            savedPosition = getPager().getCurrentItem();
            lastFragment.getColorPickerButton().setBackgroundColor(color);
        }
        else {
            if (colorPickerButton != null) {
                colorPickerButton.setBackgroundColor(color);
                Log.i("button", "set background color = " + color);
            }
        }
    }

    /**
     * The new button is marked and its color applied before it becomes the old view, so setColor
     * can still compare the previous selection with the new one. The tag must hold an Integer
     * color, as set when the swatch was filled.
     */
    public void setColorButton(View color) {
        setNewColorView((ImageButton) color);
        markColorButtonActive(getNewColorView());
        setColor((Integer) getNewColorView().getTag());
        setOldColorView(getNewColorView());
    }

    /**
     * This is initial set of color from the RecyclerView palette.
     */
    public void setColorButtonFromRV(View color) {
        // Same sequence as setColorButton, preceded by a sound. The adapter also calls it when
        // position 0 is first bound, which makes the first swatch the starting color.
        ColoringActivityLib.playSound(0);
        setNewColorView((ImageButton) color);
        markColorButtonActive(getNewColorView());
        setColor((Integer) getNewColorView().getTag());
        setOldColorView(getNewColorView());
    }

    /**
     * Steps back one page with smooth scrolling; it does nothing on page 0.
     */
    public void prevPal(View v) {
        if (getPager().getCurrentItem() > 0) {
            getPager().setCurrentItem(getPager().getCurrentItem() - 1, true);
        }
    }

    /**
     * Steps forward one page; it does nothing on the last page, so with 4 pages it stops at index
     * 3.
     */
    public void nextPal(View v) {
        if (getPager().getCurrentItem() < getPalettePagesCount() - 1) {
            getPager().setCurrentItem(getPager().getCurrentItem() + 1, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fragment references are stored through the FragmentManager so onCreate can get the same
        // instances back after the activity is recreated; RecyclerView mode keeps no fragments.
        if (!RVorVP) {
            getSupportFragmentManager().putFragment(outState, "lastFragment", lastFragment);
            getSupportFragmentManager().putFragment(outState, "firstFragment", firstFragment);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores firstFragment and lastFragment saved by onSaveInstanceState; on a fresh start
        // they stay null until the pager adapter creates the pages.
        if (!RVorVP) {
            if (savedInstanceState != null) {
                lastFragment = (SelectionPaletteFragment) getSupportFragmentManager().getFragment(savedInstanceState, "lastFragment");
                firstFragment = (SelectionPaletteFragment) getSupportFragmentManager().getFragment(savedInstanceState, "firstFragment");
            }
        }
    }

    /**
     * This is the method for initializing the RV. You need to define the necessary resources.
     */
    public void initRV (final Coloring coloring, final List<Integer> colorsList, final int countColorsList) {
        //set/reset coloring
        this.coloring = coloring;
        this.countColors = countColorsList;

        PACKAGE_NAME = getApplicationContext().getPackageName();

        //Set array of buttons to screen
        colorHistButtons = new ImageButton[SelectionPaletteFragment.COLORS_HIST_NUM_RV];

        // 0. Add decoration line for horizontal RV
        rvPalette.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)); //divider

        // 1. Improve performance with better caching
        rvPalette.setDrawingCacheEnabled(true);
        rvPalette.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvPalette.setItemViewCacheSize(countColors); //this help to reduce jerky scrolling of palette

        // 2. use setting the adapter and pass the values directly
        mAdapter = new PaletteRVAdapter(colorsList, selectionPaletteRVItemLayout);

        // 3. use LayoutManager to position elements
        /*
        This allows to change the span sizes of items in the span lookup.
        The returned value should be maximum of spanCount that it can occupy
        Default implementation sets each item to occupy exactly 1 span.
         */
        //the picker item occupies 2 spans and all other items 1, so implement our own lookup

        mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has two rows and scrolls horizontally. The picker/dropper cell returns
                // 2 so it fills a whole column, while each swatch or history cell takes one row.
                if (mAdapter.getItemViewType(position) == DROPPER_N_PICKER) {
                    return 2;
                }
                return 1;
            }
        });
        rvPalette.setLayoutManager(mLayoutManager);

        // 4. specify an mAdapter
        rvPalette.setAdapter(mAdapter);

    }
    /**
     * auxiliary method for changing initial input of colors
     */

    private List<Integer> changeArrayPosition(final List<Integer> array) {
        Integer temp;

        ArrayList<Integer> outArray = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            if (i % 2 == 0) {
                temp = array.get(i);
                outArray.add(array.get(i + 1));
                outArray.add(temp);
            } else {
                outArray.add(array.get(i));
            }
        }
        return outArray;
    }


    /**
     * This method save last color in the first position of prefs.
     */

    private void saveColorToHist(final int histColor) {
        //Shift the history by one and write the new color first
        SharedPreferences.Editor editor = prefs.edit();

        // Walks from the oldest slot down, so each slot copies its neighbor before that neighbor
        // is overwritten. With 6 slots, slot 5 takes slot 4, and so on down to slot 1 taking slot
        // 0. Slot 0 then takes the new color, and the old slot-5 color is dropped.
        for (int i = SelectionPaletteFragment.COLORS_HIST_NUM_RV - 1; i > 0; i--) {
            setColorHistValue(i, getColorHistValue(i - 1), editor);
        }
        setColorHistValue(0, histColor, editor);

        // All the puts are saved with a single apply, which writes in the background.
        editor.apply();
    }

    private String getColorHistKey(final int i) {
        return "colorHist" + Integer.toString(i);
    }

    private int getColorHistValue(final int i) {
        // The history color is read from prefs, so the history cells need not be bound yet.
        return prefs.getInt(getColorHistKey(i), Color.parseColor("#cccccc"));
    }

    private void setColorHistValue(final int i, final int color, final SharedPreferences.Editor editor) {
        if (colorHistButtons[i] != null) { //a cell bound later reads prefs
            //set tag
            colorHistButtons[i].setTag(color);
            //set bg color
            colorHistButtons[i].setBackgroundColor(color);
        }
        //save to prefs
        editor.putInt(getColorHistKey(i), color);
    }

    public void initPalettePager(final Coloring coloring, final ImageButton prevBut, final ImageButton nextBut) {
        //set/reset coloring
        this.coloring = coloring;

        //set resources
        prevButton = prevBut;
        nextButton = nextBut;
        PACKAGE_NAME = getApplicationContext().getPackageName();

        // The first page is shown first, so the back button starts hidden; buttonVisible updates
        // both buttons on every page change.
        prevBut.setVisibility(View.GONE);

        pager = pagerPalette;
        // Keeping every page alive means all fragments get their views built, so
        // firstFragment.getFirstColorButton can become non-null.
        pager.setOffscreenPageLimit(getPalettePagesCount()-1); //to avoid issue with firstFragment.getFirstColorButton()==null and setInitialColor
        SelectionPalette.MyFragmentPagerAdapter pagerAdapter = new SelectionPalette.MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                buttonVisible(position);
            }

            // This method will be invoked when the current page is scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when the scroll state changes:
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Selects the first swatch of page 0 as the starting color once that page's view exists.
        setInitialColor();
    }

    /**
     * Polls every 100 ms on the main thread until page 0's fragment and its first button exist,
     * then selects that button; until then it keeps re-posting itself.
     */
    private void setInitialColor() {
        if (firstFragment != null && firstFragment.getFirstColorButton() != null) {
            setColorButton(firstFragment.getFirstColorButton());
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInitialColor();
                }
            }, 100);
        }
    }

    /**
     * Lays out the plain colors at positions 0 to N-1, one picker/dropper cell at N, then six
     * history cells. For N = 20, the history sits at 21 to 26 and there are 27 items in all. Every
     * cell inflates the same layout, and onBindViewHolder shows only the part each position needs.
     */
    public class PaletteRVAdapter extends RecyclerView.Adapter<PaletteRVAdapter.ViewHolder> {
        private List<Integer> mDataset;
        Context context;
        private final int selectionPaletteRVItemLayout;

        public PaletteRVAdapter(List<Integer> mDataset, final int selectionPaletteRVItemLayout) {
            this.mDataset = mDataset;
            Log.i("button", "color list size = " + mDataset.size());
            this.selectionPaletteRVItemLayout = selectionPaletteRVItemLayout;
        }

        @Override
        public int getItemViewType(int position) {
            // Compares with countColors rather than the list size, so the two must match for the
            // picker cell to land right after the colors.
            if (position == countColors) {
                return DROPPER_N_PICKER; //one more element after the colors
            }
            return COLOR_LIST;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public PaletteRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
            // create a new view - use the layout
            View v;
            // Context is stored before the ViewHolder is built because the ViewHolder's lookups go
            // through getResId, which takes the package name from this context.
            context = parent.getContext();
            v = LayoutInflater.from(parent.getContext())
                    .inflate(selectionPaletteRVItemLayout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PaletteRVAdapter.ViewHolder holder, int position) {
            // The picker cell also hands its buttons to the activity, so setColor and the dropper
            // methods can reach them.
            if (holder.getItemViewType() == DROPPER_N_PICKER) {
                holder.colorPickerLayoutRV.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.GONE);
                holder.colorHistLayoutRV.setVisibility(View.GONE);
                //find buttons
                colorPickerButton = holder.colorPickerLayoutRV.findViewById(getResId("colorPickerButton", "id", getApplicationContext()));
                colorDropperButton = holder.colorPickerLayoutRV.findViewById(getResId("colorDropperButton", "id", getApplicationContext()));
            } else if (position >= mDataset.size()+1 && position <= mDataset.size()+SelectionPaletteFragment.COLORS_HIST_NUM_RV) { //6 history elements after the picker
                holder.colorPickerLayoutRV.setVisibility(View.GONE);
                holder.mImageView.setVisibility(View.GONE);
                holder.colorHistLayoutRV.setVisibility(View.VISIBLE);
                ImageButton histButton = holder.colorHistLayoutRV.findViewById(getResId("colorHist", "id", getApplicationContext()));
                // Each history cell's slot is its place after the picker, so a rebound cell keeps
                // it; the cell reads its saved color under that slot's key, or the fixed default
                // color when nothing was saved.
                final int buttonI = position - mDataset.size() - 1;
                final int color = getColorHistValue(buttonI);

                //set tag
                histButton.setTag(color);
                //set bg color
                histButton.setBackgroundColor(color);
                colorHistButtons[buttonI] = histButton;
            } else { //main image
                holder.colorPickerLayoutRV.setVisibility(View.GONE); //to avoid flicker when scrolling
                holder.colorHistLayoutRV.setVisibility(View.GONE); //to avoid flicker when scrolling
                holder.mImageView.setVisibility(View.VISIBLE); //a recycled history cell hid it
                holder.mImageView.setTag(mDataset.get(position));
                holder.mImageView.setBackgroundColor(mDataset.get(position));
                // Binding position 0 before any color button was set selects the first color,
                // giving the palette its starting color without a tap.
                if (position == 0 && getOldColorView() == null) setColorButtonFromRV(holder.mImageView);
            }

        }

        @Override
        public int getItemCount() {
            // Colors, plus one picker cell, plus COLORS_HIST_NUM_RV history cells.
            return mDataset.size()+SelectionPaletteFragment.COLORS_HIST_NUM_RV+1; //one more element for a color picker and six after it
        }

        /**
         * Looks up an id by name in the app package; it returns -1 if the lookup throws.
         */
        private int getResId(String name, String loc, Context context) {
            try {
                return context.getResources().getIdentifier(name, loc, this.context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public LinearLayout colorPickerLayoutRV;
            public ImageView colorHistLayoutRV;

            /**
             * Each holder finds all three parts of the shared item layout. As a side effect it
             * sets the activity's prefs, which onBindViewHolder and saveColorToHist use.
             */
            public ViewHolder(View v) {
                super(v);
                //declare prefs to be used later
                prefs = v.getContext().getSharedPreferences(
                        getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);
                mImageView = v.findViewById(getResId("colorPaletteImage", "id", v.getContext()));
                colorPickerLayoutRV = v.findViewById(getResId("colorPickerLayoutRV", "id", v.getContext()));
                colorHistLayoutRV = v.findViewById(getResId("colorHist", "id", v.getContext()));
            }


        }
    }

    /**
     * Shows both arrow buttons, then hides back on the first page and forward on the last. With 3
     * pages, page 0 hides back, page 2 hides forward and page 1 shows both.
     */
    private void buttonVisible(final int position) {
        if (position > 0 || position < getPalettePagesCount()-1) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        if (position == 0) prevButton.setVisibility(View.GONE);
        if (position == getPalettePagesCount()-1) nextButton.setVisibility(View.GONE);

    }

    /**
     * Gradient color picker opened by pickerPal. It reads its layout id and starting color from
     * the hosting SelectionPalette and reports the result back to it on OK.
     */
    public static class AdaptedDialogFragment extends AppCompatDialogFragment {

        private GradientView mTop;
        private GradientView mBottom;
        private View buttonOk;
        private View buttonCancel;


        private int newColor;

        public int getNewColor() {
            return newColor;
        }

        public void setNewColor(int newColor) {
            this.newColor = newColor;
        }

        /**
         * Resolves an id by name within the activity's package, or returns -1 if the lookup
         * throws.
         */
        public int getResId(String name, String loc, Context context) {
            try {
                return context.getResources().getIdentifier(name, loc, getActivity().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            //Inflate and set the layout for the dialog
            //Pass null as the parent view because its going in the dialog layout
            //We have to use getActivity().LayoutInflater because of we're in Fragment

            View newLayout = inflater.inflate(((SelectionPalette)getActivity()).getFragmentAdapterDialog(), null);
            builder.setView(newLayout);

            // Views are found by name in the layout whose id setResources or
            // setResourcesRecyclerView stored.
            mTop = newLayout.findViewById(getResId("top", "id", newLayout.getContext()));
            mBottom = newLayout.findViewById(getResId("bottom", "id", newLayout.getContext()));
            buttonOk = newLayout.findViewById(getResId("buttonOkDialog", "id", newLayout.getContext()));
            buttonCancel = newLayout.findViewById(getResId("buttonCancelDialog", "id", newLayout.getContext()));

            // Links the top gradient to the bottom one, which reports the resulting color; each
            // change is stored both here and on the activity.
            mTop.setBrightnessGradientView(mBottom);
            mBottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
                @Override public void onColorChanged(GradientView gradientView, int color) {
                    setNewColor(color);
                    ((SelectionPalette)getActivity()).setNewColorPalette(color);
                }
            });
            // Starts the gradient at the last color the palette used.
            mTop.setColor(((SelectionPalette)getActivity()).getNewColorPalette());

            View.OnClickListener onButton = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColoringActivityLib.playSound(0);
                    // Only OK applies the color, and both buttons play a sound and dismiss.
                    // Clearing newColorView before setColor makes setColor remove the mark from
                    // the previous swatch, since no swatch stands for a custom color.
                    if (v == buttonOk) {

                        ((SelectionPalette)getActivity()).setNewColorView(null);

                        //set color if OK button is pressed
                        ((SelectionPalette)getActivity()).setColor(getNewColor());
                        // The new color goes into the history of the active mode: the last pager
                        // fragment's five slots or the activity's six RecyclerView slots.
                        if (!RVorVP) {
                            ((SelectionPalette) getActivity()).lastFragment.saveColorToHist(getNewColor());
                        } else {
                            ((SelectionPalette)getActivity()).saveColorToHist(getNewColor());
                        }
                    }
                    dismiss();
                }
            };

            buttonOk.setOnClickListener(onButton);
            buttonCancel.setOnClickListener(onButton);


            //Create
            return builder.create();
        }
    }

    /**
     * Opens the gradient dialog; the string passed to show is only its FragmentManager tag.
     */
    public void pickerPal(final View v) {
        ColoringActivityLib.playSound(0);
        AppCompatDialogFragment dialogFragment = new AdaptedDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Click handler for the dropper button; it plays a sound and marks the dropper active.
     */
    public void enableColorDropper(final View view) {
        ColoringActivityLib.playSound(0);
        setColorDropperActive();
    }

    /**
     * Builds each page through SelectionPaletteFragment.newInstance and records the first and last
     * pages; each call to getItem for those positions overwrites the stored references.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            boolean last = (position == getPalettePagesCount() - 1);
            boolean first = (position == 0);

            SelectionPaletteFragment result = SelectionPaletteFragment.newInstance(position,last,getSelectionPaletteFragmentLayout());

            // A single-page pager records its page only as firstFragment, because the first check
            // wins.
            if (first) {
                firstFragment = result;
            } else if (last) {
                lastFragment = result;
            }

            return result;
        }

        @Override
        public int getCount() {
            return getPalettePagesCount();
        }
    }
}
