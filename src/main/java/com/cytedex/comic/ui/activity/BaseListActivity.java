/*
 * Shows a paged comic list for one server query. initListeners reads the query and wires the list,
 * refresh and scroll listeners, and initView asks for page 1. QueryPagePresenter fetches pages off
 * the main thread and reports back through onLoadStarted, onPageLoaded and onError. comicPage
 * keeps the last reply's page numbers, which decide the next page to request, and loading stops
 * scrolling from asking again while a request is out. loadPage needs swipeRefresh from
 * initListeners and pagePresenter from createPresenter to be set before it runs.
 */
package com.cytedex.comic.ui.activity;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.ui.adapter.MultiItemAdapter;
import com.cytedex.comic.ui.adapter.entity.ComicEntity;
import com.cytedex.comic.ui.callback.ComicPageView;
import com.cytedex.comic.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Paged list of comics for the server query given in the "query" extra, a path relative to the
 * API base such as "comics?q[name_cont]=name". Pull-to-refresh reloads page 1 and reaching the end
 * of the list loads the next page. Subclasses supply the adapter and may replace the layout
 * manager after initListeners.
 */
public abstract class BaseListActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, ComicPageView {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected MultiItemAdapter<ComicEntity, BaseViewHolder> adapter;

    /**
     * Null or empty when the extra is missing; loadPage then only stops the spinner.
     */
    private String query;
    /**
     * Null until the first reply, which keeps the scroll listener from paging before then.
     */
    private ComicPage comicPage;
    /**
     * True from a request until its reply or error, so scroll events at the bottom do not ask for
     * the same page again.
     */
    private boolean loading;
    /**
     * The same object createPresenter returns, kept with its own type so that loadPage can be
     * called on it.
     */
    private QueryPagePresenter pagePresenter;

    protected abstract MultiItemAdapter<ComicEntity, BaseViewHolder> createAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.ab;
    }

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        query = getIntent().getStringExtra("query");
        recyclerView = (RecyclerView) findViewById(R.id.d5);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.dx);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        // createAdapter is called here, so a subclass's adapter exists only after initListeners.
        adapter = createAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setColorSchemeResources(android.R.color.background_dark,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads page 1 and does not check loading, so it can run while a
                // next page is still being fetched.
                loadPage(true, 1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the bottom, once a first page has arrived: the next page, or a notice after
                // the last one.
                if (!ViewCompat.canScrollVertically(recyclerView, 1) && comicPage != null && !loading) {
                    // With currentPage 3 of totalPage 3 the list shows the end notice; with 2 of 3
                    // it requests page 3.
                    if (comicPage.currentPage >= comicPage.totalPage) {
                        Toast.makeText(ComicApplication.instance, R.string.d1, Toast.LENGTH_SHORT).show();
                    } else {
                        loadPage(false, comicPage.currentPage + 1);
                    }
                }
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        pagePresenter = new QueryPagePresenter();
        pagePresenter.attach(this);
        return pagePresenter;
    }

    @Override
    protected void initView() {
        super.initView();
        loadPage(true, 1);
    }

    protected void loadPage(boolean refresh, int page) {
        if (TextUtils.isEmpty(query)) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Cleared only in onPageLoaded or onError, so a request that never replies leaves scroll
        // paging off.
        loading = true;
        pagePresenter.loadPage(query, refresh, page);
    }

    @Override
    public void onLoadStarted() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * A refresh replaces every item and a later page is appended; a null page changes nothing.
     */
    @Override
    public void onPageLoaded(ComicPage data, boolean isRefresh) {
        loading = false;
        if (data != null) {
            // A refresh reply sets currentPage back to its own page, so paging restarts from
            // there.
            this.comicPage = data;
            List<ComicEntity> entities = new ArrayList<>();
            if (data.entries != null) {
                for (Comic comic : data.entries) {
                    // Each comic becomes an entity of item type 1.
                    entities.add(new ComicEntity(1, comic));
                }
            }
            if (isRefresh) {
                // Cleared and refilled from position 0, so the old list is fully replaced.
                adapter.clearData();
                adapter.addData(0, entities);
            } else {
                adapter.addData(entities);
            }
            Logger.debug(BaseListActivity.class.getSimpleName(), "query = %s, page = %s", query, data.currentPage);
        }
        // The spinner stops in every case, even for a null page.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(Throwable e) {
        // comicPage is unchanged, so clearing loading lets the next scroll to the bottom ask for
        // the same page again.
        loading = false;
        Logger.debug(BaseListActivity.class.getSimpleName(), "error = %s", e.getMessage());
        Toast.makeText(ComicApplication.instance, R.string.w, Toast.LENGTH_SHORT).show();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            // Any exception while reading or opening the item is printed and ignored.
            ComicEntity entity = this.adapter.getItem(position);
            if (entity.getData() instanceof Comic) {
                Comic comic = (Comic) entity.getData();
                // An empty actionUrl opens the detail screen; any other value opens in a browser.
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

    /**
     * Loads one page of the query, retrying twice 3000 apart, with results on the main thread.
     */
    static class QueryPagePresenter extends BasePresenter<ComicPageView> {
        /**
         * reset is carried into the callback as isRefresh, so the view knows whether to replace or
         * append.
         */
        void loadPage(String query, final boolean reset, int page) {
            view.onLoadStarted();

            ShopApi api = new ApiClient().createComicApi();
            // The request runs on the io scheduler and replies on the main thread; the
            // subscription is kept in the presenter's subscriptions.
            subscriptions.add(api.getPageListByUrl(query, page)
                    .retryWhen(new RetryPolicy(2, 3000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicPage>() {
                        @Override
                        public void call(ComicPage comicPage) {
                            // view is checked for null before each callback, so a reply that
                            // arrives with no view attached is dropped.
                            if (view != null) {
                                view.onPageLoaded(comicPage, reset);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (view != null) {
                                view.onError(throwable);
                            }
                        }
                    }));
        }
    }
}
