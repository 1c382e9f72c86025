/*
 * Shows a paged, three-column grid of comics loaded by a ComicPagePresenter, which reports back
 * through the ComicPageView methods. Page 1 is requested at start and on pull-to-refresh, and
 * reaching the bottom of the list asks for the next page. The last page received, kept in
 * comicPage, is the paging cursor. The refresh spinner doubles as the flag for a load that is
 * under way. Tapping a comic opens its detail screen, or its actionUrl in a browser.
 */
package com.cytedex.comic.ui.fragment;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.presenter.ComicPagePresenter;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.adapter.ComicAdapter;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;
import com.cytedex.comic.ui.callback.ComicPageView;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.util.CommonUtils;
import com.cytedex.comic.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AllFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, ComicPageView {


    @BindView(R.id.fh)
    RecyclerView mRecyclerView;
    @BindView(R.id.fb)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.el)
    LinearLayout adView;
    ComicAdapter adapter;

    /**
     * Null until the first non-null page arrives, which keeps the scroll listener from paging
     * before then; its currentPage and totalPage decide whether a next page exists.
     */
    private ComicPage comicPage;
    /**
     * Set only in createPresenter, and every load below goes through it, so it has to exist before
     * the refresh and scroll listeners fire or initData runs.
     */
    private ComicPagePresenter presenter;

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
                // Pull-to-refresh restarts at page 1 with isRefresh true, so onPageLoaded replaces
                // the list instead of appending to it.
                presenter.loadPage(true, 1);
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
                // canScrollVertically(recyclerView, 1) is false once the list cannot move further
                // down. The check is skipped until a first page has arrived and comicPage is set,
                // and while the spinner shows a load that has not come back yet.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && comicPage != null && !mSwipeRefresh.isRefreshing()) {
                    int cursor = comicPage.currentPage;
                    // Equality stops paging: with totalPage 5, currentPage 4 requests page 5,
                    // while currentPage 5 only shows a toast.
                    if (cursor == comicPage.totalPage) {
                        Toast.makeText(ComicApplication.instance, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        // Pre-increment, so the request is for currentPage + 1 and comicPage
                        // itself is left unchanged.
                        presenter.loadPage(false, ++cursor);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        presenter.loadPage(true, 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        presenter = new ComicPagePresenter();
        // attach takes this fragment, and the ComicPageView methods below are where the
        // presenter's results arrive.
        presenter.attach(this);
        return presenter;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void onLoadStarted() {
        // While the spinner is on, the scroll listener requests nothing, so scrolling starts at
        // most one page load at a time.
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
            // A refresh clears the adapter and inserts at position 0, while a next page is
            // appended after the existing items; comicPage already points at the new page either
            // way.
            if (isRefresh) {
                adapter.clearData();
                adapter.addData(0, entities);
            } else {
                adapter.addData(entities);
            }
            Logger.debug(MainActivity.class.getSimpleName(), "body = %s", comicPage.currentPage);
        }
        // This runs for a null page too, so the spinner still turns off, while the list and
        // comicPage stay as they were.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(Throwable e) {
        Logger.debug(MainActivity.class.getSimpleName(), "error = %s", e.getMessage());
        Toast.makeText(ComicApplication.instance, "数据加载失败", Toast.LENGTH_SHORT).show();
        // comicPage is not advanced on error, so the next scroll to the bottom asks for the same
        // page again.
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // this.adapter is the fragment's field, not the parameter of the same name; any
            // exception here, such as a failed cast, is caught and only printed.
            ComicEntity entity = (ComicEntity) this.adapter.getItem(position);
            if (entity.getData() instanceof Comic) {
                Comic comic = (Comic) entity.getData();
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
