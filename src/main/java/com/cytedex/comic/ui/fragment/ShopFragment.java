/*
 * Shows shop ads in a two-column staggered grid, with pull-to-refresh and load-more paging through
 * ShopPresenter. ButterKnife fills the two view fields in onCreateView. initViews then wires
 * refresh, scrolling and spacing, and initData, which runs after createPresenter, builds the
 * adapter with a header and asks for page 1. onShopPageLoaded replaces or appends entries and
 * keeps the latest page for paging. Tapping an ad opens its tracking URL in the browser and logs
 * an analytics event.
 */
package com.cytedex.comic.ui.fragment;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.model.ShopPage;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.ShopPresenter;
import com.cytedex.comic.ui.adapter.ShopAdapter;
import com.cytedex.comic.ui.callback.ShopView;
import com.cytedex.comic.util.CommonUtils;

public class ShopFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, ShopView {
    @BindView(R.id.fb) SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.fh) RecyclerView recyclerView;

    private ShopAdapter adapter;
    /**
     * Last page received; its currentPage and totalPage drive load-more, and while it is null
     * scrolling loads nothing.
     */
    private ShopPage page;
    ShopPresenter presenter;
    StaggeredGridLayoutManager layoutManager;

    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override
    public void setBarColor(int barColor) {
    }

    @Override
    public void onLoadError(Throwable e) {
        // Only the spinner is stopped; entries and the page already held stay as they were.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onShopPageLoaded(boolean refresh, ShopPage page) {
        this.swipeRefresh.setRefreshing(false);
        if (page != null) {
            this.page = page;
            // A refresh empties the adapter first and inserts the new entries at position 0, while
            // a later page is appended after the existing items.
            if (refresh) {
                this.adapter.clearData();
                this.adapter.addData(0, page.entries);
            } else {
                this.adapter.addData(page.entries);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bg;
    }

    @Override
    protected void initViews() {
        this.swipeRefresh.setColorSchemeResources(android.R.color.background_dark, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs only when the user pulls, by which time createPresenter has already set the
                // presenter.
                ShopFragment.this.presenter.loadShopPage(true, 1);
            }
        });
        this.recyclerView.setHasFixedSize(true);
        // Two spans in the vertical orientation, so the grid has two columns and
        // scrolls down.
        this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the list can no longer scroll down and no load is under way
                if (ShopFragment.this.page != null && !ViewCompat.canScrollVertically(recyclerView, 1)
                        && !ShopFragment.this.swipeRefresh.isRefreshing()) {
                    // With page 2 of 5 loaded, reaching the bottom requests page 3; on page 5 of 5
                    // a toast says there is no more data instead.
                    int currentPage = ShopFragment.this.page.currentPage;
                    if (currentPage == ShopFragment.this.page.totalPage) {
                        Toast.makeText(ComicApplication.instance, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    } else {
                        ShopFragment.this.presenter.loadShopPage(false, currentPage + 1);
                    }
                }
            }
        });
        this.recyclerView.addItemDecoration(new SpacingDecoration(16));
    }

    @Override
    protected void initData() {
        // Built here instead of in initViews because it needs the span count, 2, from the layout
        // manager made there.
        this.adapter = new ShopAdapter(R.layout.ca, this.layoutManager.getSpanCount());
        this.adapter.setOnItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);
        // The header sits before all entries, so it holds adapter position 0.
        this.adapter.addHeaderView(LayoutInflater.from(ComicApplication.instance).inflate(R.layout.bj, null));
        this.presenter.loadShopPage(true, 1);
    }

    @Override
    protected BasePresenter createPresenter() {
        this.presenter = new ShopPresenter();
        this.presenter.attach(this);
        return this.presenter;
    }

    @Override
    public void onLoadStarted() {
        this.swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Ad ad = this.adapter.getItem(position);
        CommonUtils.openInBrowser(getComicApplication(), ad.trackUrl);
        com.umeng.analytics.MobclickAgent.onEvent(ComicApplication.instance, "Shop_Ad_Click");
    }

    /**
     * Gives every item 16 pixels of left, right and bottom spacing, and top spacing only to
     * adapter position 0, which is the header, so the top edge is spaced once.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = this.spacing;
            outRect.right = this.spacing;
            outRect.bottom = this.spacing;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = this.spacing;
            }
        }
    }
}
