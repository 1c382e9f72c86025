/*
 * Shows comics in a three-column grid, relying on BaseListActivity for list handling and on
 * ComicAdapter for the items.
 */
package com.cytedex.comic.ui.activity;

import android.support.v7.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.ui.adapter.ComicAdapter;
import com.cytedex.comic.ui.adapter.MultiItemAdapter;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;

public class MoreActivity extends BaseListActivity {

    @Override
    protected MultiItemAdapter<ComicEntity, BaseViewHolder> createAdapter() {
        // Reuses an adapter that is already assigned, so repeated calls return the same instance.
        if (adapter == null) {
            adapter = new ComicAdapter();
        }
        return adapter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        GridLayoutManager layoutManager = new GridLayoutManager(getApplication(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

}
