/*
 * Base for adapters whose items carry their own view type. Each subclass must supply an item
 * decoration, and clearData empties the backing list and tells the RecyclerView to redraw
 * everything.
 */
package com.cytedex.comic.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class MultiItemAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, K> {

    public MultiItemAdapter(List<T> data) {
        super(data);
    }

    public abstract RecyclerView.ItemDecoration getItemDecoration();

    public void clearData() {
        getData().clear();
        notifyDataSetChanged();
    }
}
