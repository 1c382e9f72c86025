package com.cytedex.comic.ui.activity;

import android.support.v7.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.ui.adapter.ComicAdapter;
import com.cytedex.comic.ui.adapter.MultiItemAdapter;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;

/**
 * Search results: the "query" extra holds the search query (by name or author), shown as a
 * three-column grid.
 */
public class SearchActivity extends BaseListActivity {

    @Override
    protected MultiItemAdapter<ComicEntity, BaseViewHolder> createAdapter() {
        if (adapter == null) {
            adapter = new ComicAdapter();
        }
        return adapter;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerView.setLayoutManager(new GridLayoutManager(getApplication(), 3));
    }
}
