// Stand-in for the sticker library's view, which no registry here serves: a plain view.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.widget.FrameLayout;

public class StickerView extends FrameLayout {
    public StickerView(Context context) {
        super(context);
    }
}
