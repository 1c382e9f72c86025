/*
 * Shows recently updated comics in a three-column grid, paged through an UpdatedComicPresenter
 * that reports back through ComicPageView. Page 1 loads at start and on pull-to-refresh, and
 * scrolling to the bottom with no load pending asks for the page after the last one received.
 * comicPage holds that last page as the cursor, and the refresh spinner serves as the in-flight
 * flag. Taps open DetailActivity, or the browser when the comic has an actionUrl.
 */
package com.cytedex.comic.ui.fragment;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.presenter.UpdatedComicPresenter;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.adapter.ComicAdapter;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;
import com.cytedex.comic.ui.callback.ComicPageView;
import com.cytedex.comic.util.CommonUtils;
import com.cytedex.comic.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LatestUpdatesFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, ComicPageView {


    private static final String TAG = LatestUpdatesFragment.class.getSimpleName();
    @BindView(R.id.fh)
    RecyclerView mRecyclerView;
    @BindView(R.id.fb)
    SwipeRefreshLayout mSwipeRefresh;
    ComicAdapter adapter;
    /**
     * Null before the first page arrives; after that it holds the newest non-null page delivered,
     * from a refresh or from an appended page.
     */
    private ComicPage comicPage;
    private UpdatedComicPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.bg;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setColorSchemeResources(android.R.color.background_dark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefresh true makes onPageLoaded drop the old items, so the list and the cursor
                // both restart at page 1.
                presenter.loadUpdatedPage(true, 1);
            }
        });
        GridLayoutManager manager = new GridLayoutManager(ComicApplication.instance, 3);
        mRecyclerView.setLayoutManager(manager);
        adapter = new ComicAdapter();
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reached the bottom with at least one page loaded and no load under way.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && comicPage != null && !mSwipeRefresh.isRefreshing()) {
                    int cursor = comicPage.currentPage;
                    // With totalPage 3, currentPage 1 and 2 lead to requests for pages 2 and 3,
                    // and at 3 the R.string.d1 toast shows instead.
                    if (cursor == comicPage.totalPage) {
                        Toast.makeText(ComicApplication.instance, R.string.d1, Toast.LENGTH_SHORT).show();
                    } else {
                        // Asks for currentPage + 1.
                        presenter.loadUpdatedPage(false, ++cursor);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        presenter.loadUpdatedPage(true, 1);
    }

    @Override
    protected BasePresenter createPresenter() {

        presenter = new UpdatedComicPresenter();
        // attach takes this fragment, and its ComicPageView methods below receive the results.
        presenter.attach(this);
        return presenter;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void onLoadStarted() {
        // While this stays on, scrolling requests nothing, which keeps the bottom-of-list path to
        // one load at a time.
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void setBarColor(int res) {

    }

    @Override
    public void onPageLoaded(ComicPage data, boolean isRefresh) {
        if (data != null) {
            this.comicPage = data;
            List<ComicEntity> entities = new ArrayList<>(comicPage.entries.size());
            for (Comic comic : comicPage.entries) {
                entities.add(new ComicEntity(1, comic));
            }
            // On a refresh the adapter is cleared and the items are inserted at 0; otherwise they
            // are appended, for example page 2's items after page 1's.
            if (isRefresh) {
                adapter.clearData();
                adapter.addData(0, entities);
            } else {
                adapter.addData(entities);
            }
            Logger.debug(MainActivity.class.getSimpleName(), "body = %s", comicPage.currentPage);
        }
        // Reached for a null page too, so a callback with no data still ends the spinner and
        // re-enables paging.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(Throwable e) {
        Logger.debug(MainActivity.class.getSimpleName(), "error = %s", e.getMessage());
        Toast.makeText(ComicApplication.instance, R.string.w, Toast.LENGTH_SHORT).show();
        // comicPage is untouched on error, so the next scroll to the bottom asks for the same page
        // again.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // Reads through this.adapter, the fragment's field, not the parameter of the same
            // name; exceptions here are only printed.
            ComicEntity entity = (ComicEntity) this.adapter.getItem(position);
            if (entity.getData() instanceof Comic) {
                Comic comic = (Comic) entity.getData();
                // TextUtils.isEmpty is true for both null and empty, so either one opens
                // DetailActivity.
                if (TextUtils.isEmpty(comic.actionUrl)) {
                    DetailActivity.start(view.getContext(), comic);
                } else {
                    CommonUtils.openInBrowser(view.getContext(), comic.actionUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
