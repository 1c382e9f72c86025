/*
 * Lists favorite comics on the shared record screen, with a FavoritePresenter that loads them and
 * removes a comic when the base class reports it removed. When a tapped item has newer update
 * information in the adapter, after the base click handling, its update time is copied into the
 * list item and into the stored Favorite record.
 */
package com.cytedex.comic.ui.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.FavoritePresenter;
import com.cytedex.comic.ui.callback.ComicListView;

public class FavoriteActivity extends BaseRecordActivity implements ComicListView {
    FavoritePresenter favoritePresenter;

    @Override
    protected void onComicRemoved(Comic comic) {
        favoritePresenter.removeFavorite(comic);
    }

    @Override
    protected void initView() {
        super.initView();
        favoritePresenter.loadFavorites();//加载数据
    }

    @Override
    protected BasePresenter createPresenter() {
        // The presenter is kept in a field as well as returned, and initView's load call
        // dereferences that field, so it must be created before initView runs.
        favoritePresenter = new FavoritePresenter();
        favoritePresenter.attach(this);
        return favoritePresenter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        Comic item = (Comic) this.adapter.getItem(position);
        Comic comic = this.adapter.getComic(item.comicId);
        if (comic != null) {//有更新信息时，刷新列表并更新数据库
            item.updateAt = comic.updateAt;
            this.adapter.notifyItemChanged(position);//刷新
            // A comic with no stored Favorite row is only refreshed in the list.
            Favorite favorite = FavoriteStore.getInstance().findByComicId(item.comicId);
            if (favorite != null) {
                favorite.setComicUpdateTime(comic.updateAt);
                FavoriteStore.getInstance().update(favorite);
            }
        }
    }
}
