/*
 * Shows a three-column grid of categories loaded by a CategoryPresenter, which reports back
 * through the CategoryView callbacks. The list is fetched at start and again on each
 * pull-to-refresh, and each non-null result replaces the whole list. Tapping a category opens
 * MoreActivity with the category's query, or the browser when the category has an actionUrl.
 */
package com.cytedex.comic.ui.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Category;
import com.cytedex.comic.presenter.CategoryPresenter;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.ui.adapter.CategoryAdapter;
import com.cytedex.comic.ui.adapter.SimpleAdapter;
import com.cytedex.comic.ui.activity.MainActivity;
import com.cytedex.comic.ui.activity.MoreActivity;
import com.cytedex.comic.ui.callback.CategoryView;
import com.cytedex.comic.util.CommonUtils;
import com.cytedex.comic.log.Logger;

import java.util.List;

public class CategoryFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, CategoryView {

  @BindView(R.id.fh)
  RecyclerView mRecyclerView;
  @BindView(R.id.fb)
  SwipeRefreshLayout mSwipeRefresh;
  @BindView(R.id.el)
  LinearLayout adView;

  CategoryPresenter presenter;
  SimpleAdapter<Category, BaseViewHolder> adapter;

  /**
   * Single loading path, shared by initData and the refresh listener.
   */
  private void refreshData() {
    presenter.loadCategories();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.bg;
  }

  @Override
  protected void initViews() {
    mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshData();
      }
    });
    GridLayoutManager manager = new GridLayoutManager(ComicApplication.instance, 3);
    mRecyclerView.setLayoutManager(manager);
    // The field is typed as SimpleAdapter of Category, so getItem in onItemClick yields a Category
    // without a cast.
    adapter = new CategoryAdapter();
    adapter.setOnItemClickListener(this);
    mRecyclerView.setAdapter(adapter);
  }

  @Override
  protected void initData() {
    refreshData();
  }

  @Override
  protected BasePresenter createPresenter() {
    presenter = new CategoryPresenter();
    presenter.attach(this);
    return presenter;
  }

  @Override
  public ComicApplication getComicApplication() {
    return ComicApplication.instance;
  }

  @Override
  public void onLoadStarted() {
    // The spinner stays on for the whole fetch; onCategoriesLoaded and onLoadError each turn it
    // off.
    mSwipeRefresh.setRefreshing(true);
  }

  @Override
  public void setBarColor(int res) {

  }

  @Override
  public void onLoadError(Throwable e) {
    Logger.debug(MainActivity.class.getSimpleName(), "error = %s", e.getMessage());
    Toast.makeText(ComicApplication.instance, "数据加载失败", Toast.LENGTH_SHORT).show();
    mSwipeRefresh.setRefreshing(false);
  }

  @Override
  public void onCategoriesLoaded(List<Category> categories) {
    // A null list keeps the current items, while a non-null one, even an empty one, clears them
    // and inserts the new ones from position 0.
    if (categories != null) {
      adapter.clearData();
      adapter.addData(0, categories);
    }
    mSwipeRefresh.setRefreshing(false);
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    try {
      Category category = this.adapter.getItem(position);
      // TextUtils.isEmpty is true for null or empty, and that case stays in the app: the query
      // travels to MoreActivity as the extra named query.
      if (TextUtils.isEmpty(category.actionUrl)) {
        Intent intent=new Intent();
        intent.putExtra("query",category.query);
        intent.setClass(view.getContext(),MoreActivity.class);
        ComicApplication.startActivitySafely(view.getContext(), intent);

      } else {
        CommonUtils.openInBrowser(view.getContext(), category.actionUrl);
      }
    } catch (Exception e) {
      // Any exception while looking up the item or launching is only printed, so a failed tap does
      // nothing visible.
      e.printStackTrace();
    }
  }

}
