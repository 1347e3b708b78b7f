/*
 * One page of the picture browser. newInstance puts the page index, isLast and isLocked into
 * arguments, and onCreate reads them back; arguments are restored with the fragment when the
 * system re-creates it. onCreateView shows the last layout or a thumbnail of picture pageI tagged
 * with that index. A thumbnail is loaded first from a saved PNG and otherwise from a drawable
 * resource.
 */
package com.fennolor.ben10coloring;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braveren.coloringlib.ImageSaver;

@SuppressWarnings("ALL")
public class SelectionFragment extends Fragment {

    static SelectionFragment newInstance(int num, boolean last, boolean locked) {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle();
        args.putInt("pageI", num);
        args.putBoolean("isLast", last);
        args.putBoolean("isLocked", locked);
        fragment.setArguments(args);
        return fragment;
    }

    static final int ITEMS_PER_PAGE = 4;
    int pageI;
    boolean isLast;
    boolean isLocked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageI = getArguments().getInt("pageI");
        isLast = getArguments().getBoolean("isLast");
        isLocked = getArguments().getBoolean("isLocked");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.selection_fragment, null);
        View normal = rootView.findViewById(R.id.normalLayout);
        View last = rootView.findViewById(R.id.lastLayout);

        if (!isLast) {
            normal.setVisibility(View.VISIBLE);
            last.setVisibility(View.GONE);

            // One picture per page, so the picture index equals the page index.
            int start = pageI;

            ImageView b = rootView.findViewById(getResources().getIdentifier("imageView", "id", getActivity().getPackageName()));
            b.setImageBitmap(loadBitmap(start));
            // SelectionActivity.onImageClick reads this tag as the picture index.
            b.setTag(start);
        } else {
            normal.setVisibility(View.GONE);
            last.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Looks for a saved PNG in the "bitmaps" directory and falls back to the drawable of the same
     * name. picI = 5 gives "pic_5m", so the file is pic_5m.png and the fallback is the drawable
     * pic_5m.
     */
    private Bitmap loadBitmap(int picI) {
        ImageSaver is = new ImageSaver(getActivity());
        String str = "pic_" + Integer.toString(picI) + "m";

        Bitmap bit = is.setFileName(str + ".png")
                .setDirectoryName("bitmaps")
                .load();
        // A null result from ImageSaver means no saved file was loaded, so the bundled drawable is
        // decoded instead.
        if (bit == null) {
            int id = getResources().getIdentifier(str, "drawable", getActivity().getPackageName());
            bit = BitmapFactory.decodeResource(getResources(), id);
        }

        return bit;
    }
}
