/*
 * Lists reading history on the shared record screen, with a HistoryPresenter that loads entries
 * and removes a comic when the base class reports it removed. When a tapped item has newer update
 * information in the adapter, its update time is copied into the item, the row is redrawn and the
 * matching History record is saved.
 */
package com.cytedex.comic.ui.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.favorite.HistoryStore;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.presenter.HistoryPresenter;

public class HistoryActivity extends BaseRecordActivity {
    HistoryPresenter historyPresenter;

    @Override
    protected void onComicRemoved(Comic comic) {
        historyPresenter.removeHistory(comic);
    }

    @Override
    protected void initView() {
        super.initView();
        historyPresenter.loadHistory();
    }

    @Override
    protected BasePresenter createPresenter() {
        historyPresenter = new HistoryPresenter();
        // The presenter is kept in a field as well as returned, because initView and
        // onComicRemoved call it directly.
        historyPresenter.attach(this);
        return historyPresenter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        Comic item = (Comic) this.adapter.getItem(position);
        Comic comic = this.adapter.getComic(item.comicId);
        // A null result leaves both the list item and the stored record unchanged.
        if (comic != null) {
            item.updateAt = comic.updateAt;
            this.adapter.notifyItemChanged(position);
            History history = HistoryStore.getInstance().findByComicId(item.comicId);
            // A comic with no stored History row is only refreshed in the list.
            if (history != null) {
                history.setComicUpdateTime(comic.updateAt);
                HistoryStore.getInstance().update(history);
            }
        }
    }

    /**
     * Returns the application's static instance rather than looking it up through the activity.
     */
    @Override
    public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }
}
