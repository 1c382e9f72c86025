/*
 * Item decoration that adds the same top gap above every item, the first included, and leaves the
 * other sides unchanged.
 */
package com.cytedex.comic.ui.customview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * 每个 item 的顶部边距
     */
    private int topSpacing;

    /**
     * The value is in pixels and is applied as given.
     */
    public SpacingItemDecoration(int topSpacing)
    {
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
    {
        // 只留出空白间距，不绘制内容
        outRect.top = topSpacing;
    }
}
