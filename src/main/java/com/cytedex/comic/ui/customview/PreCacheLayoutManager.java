/*
 * Linear layout manager that can lay out items beyond the visible area; the extra space is a whole
 * number of screens measured along its orientation.
 */
package com.cytedex.comic.ui.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class PreCacheLayoutManager extends LinearLayoutManager {
    private int extraLayoutScreens = 0;

    public PreCacheLayoutManager(Context context) {
        super(context);
    }

    public PreCacheLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setExtraLayoutScreens(int extraLayoutScreens) {
        this.extraLayoutScreens = extraLayoutScreens;
    }

    /**
     * Zero or a negative count adds no space; for example, 2 screens on a vertical list 1920
     * pixels high gives 3840 extra pixels.
     */
    @Override protected int getExtraLayoutSpace(RecyclerView.State state) {
        if (extraLayoutScreens > 0) {
            if (getOrientation() == HORIZONTAL) {
                return extraLayoutScreens * getWidth();
            } else {
                return extraLayoutScreens * getHeight();
            }
        } else {
            return 0;
        }
    }
}
