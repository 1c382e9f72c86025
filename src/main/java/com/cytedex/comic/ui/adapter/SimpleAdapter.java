/*
 * Base for single-layout list adapters that adds two bulk operations, clearing and reversing the
 * backing list, each followed by a full redraw.
 */
package com.cytedex.comic.ui.adapter;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;

public abstract class SimpleAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public SimpleAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }

    public void reverseData() {
        Collections.reverse(mData);
        notifyDataSetChanged();
    }
}
