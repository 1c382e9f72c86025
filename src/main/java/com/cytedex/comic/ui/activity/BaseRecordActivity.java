/*
 * Base screen for a stored list of comics that the user can open or swipe away. onComicsLoaded
 * keeps the stored list and asks a ComicsByIdPresenter to fetch current data for the same ids.
 * onComicsRefreshed indexes that data by comicId for SwipedComicAdapter, and then refreshAdapter
 * shows the stored list, so the adapter can compare old and fresh entries. On a load error the
 * stored list is shown with no fresh data. Subclasses decide what removing an entry means through
 * onComicRemoved.
 */
package com.cytedex.comic.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.presenter.ComicsByIdPresenter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.adapter.SwipedComicAdapter;
import com.cytedex.comic.ui.callback.ComicListView;
import com.cytedex.comic.ui.customview.ItemClickListener;
import com.cytedex.comic.util.CommonUtils;

import java.util.List;

public abstract class BaseRecordActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, ComicListView,ItemClickListener {
    @BindView(R.id.d5)
    RecyclerView mRecyclerView;
    @BindView(R.id.dx)
    SwipeRefreshLayout swipeRefresh;

    SwipedComicAdapter adapter;
    @BindView(R.id.dy)
    LinearLayout adView;
    /**
     * Stored list from the last onComicsLoaded; it is null until then, and it is what
     * refreshAdapter adds to the adapter.
     */
    private List<Comic> comics;

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }


    @Override
    public void onItemClick(View view, int position) {
        // The item is read before it is removed, since remove shifts the later positions.
        Comic target = (Comic )adapter.getItem(position);
        adapter.remove(position);
        onComicRemoved(target);
    }

    /**
     * Called after the row is already gone from the adapter, so implementations only update their
     * own storage.
     */
    protected abstract void onComicRemoved(Comic target);

    @Override
    public void onLoadError(Throwable e) {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        // No fresh map was set, so the stored rows show without any update mark.
        refreshAdapter();
    }

    @Override
    public void onComicsLoaded(List<Comic> list) {
        comics = list;
        final int count = list.size();
        if(count > 0) {
            // Copies each comicId in list order; the cast below requires every subclass to use a
            // ComicsByIdPresenter, and any other presenter type throws ClassCastException.
            int[] ids = new int[count];
            for (int i = 0; i != count; i++) {
                ids[i] = list.get(i).comicId;
            }
            ((ComicsByIdPresenter) presenter).loadComics(ids);
        }else{
            // With nothing stored there is no second fetch, so the spinner stops here and
            // refreshAdapter is not reached.
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        adapter = new SwipedComicAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setListener(this);
        mRecyclerView.addItemDecoration(adapter.createItemDecoration());
        mRecyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(true);

    }

    @Override
    public void onRefreshError(Throwable e) {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        showToast("未知错误");
    }

    @Override
    public void onComicsRefreshed(List<Comic> comics) {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        // If two comics share a comicId, the later one replaces the earlier entry.
        SparseArray<Comic> sparseArray = new SparseArray<>(comics.size());
        for(Comic comic : comics){
            sparseArray.put(comic.comicId,comic);
        }
        // Must be set before refreshAdapter adds rows, because binding each row looks up its fresh
        // copy in this map.
        adapter.setComics(sparseArray);
        refreshAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ab;
    }

    @Override
    public void onListEmpty() {
        showToast(getString(R.string.bo));
    }

    @Override
    protected void initListeners() {
        swipeRefresh.setEnabled(false);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplication());
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    void refreshAdapter() {
        // addData appends, so each call adds the stored list again after whatever is already
        // shown.
        if(comics != null && comics.size() > 0){
            adapter.addData(comics);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
        try {
            Comic comic = (Comic) this.adapter.getItem(position);
            // An empty actionUrl opens the detail screen; otherwise the link opens in the browser.
            // Exceptions are only printed.
            if (TextUtils.isEmpty(comic.actionUrl)) {
                DetailActivity.start(v.getContext(),comic);
            } else {
                CommonUtils.openInBrowser(v.getContext(), comic.actionUrl);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
