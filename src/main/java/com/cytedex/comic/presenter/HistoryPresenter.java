/*
 * Lists reading history through the ComicListView inherited from ComicsByIdPresenter. loadHistory
 * reads every History row, orders by update time newest first, converts each into a Comic with
 * tags split back into an array, and delivers the list; removeHistory clears both the history and
 * source history rows of a comic.
 */
package com.cytedex.comic.presenter;

import android.text.TextUtils;

import com.cytedex.comic.dao.History;
import com.cytedex.comic.favorite.HistoryStore;
import com.cytedex.comic.model.Comic;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter extends ComicsByIdPresenter {
    HistoryStore historyStore;

    @Override
    protected void onAttach() {
        super.onAttach();

        historyStore = HistoryStore.getInstance();
    }

    public void removeHistory(Comic comic) {
        historyStore.deleteByComicId(comic.comicId);
        // Both tables are cleared, since HistoryStore keeps them separate; deletions run
        // synchronously on the calling thread.
        historyStore.deleteSourceByComicId(comic.comicId);

        if (view != null) {
            view.onListEmpty();
        }
    }

    public void loadHistory() {
        // getAll is called on the calling thread while the chain is built; sorting and mapping run
        // on io.
        subscriptions.add(Observable.from(historyStore.getAll())
        .toSortedList(new Func2<History, History, Integer>() {
            @Override
            public Integer call(History l, History r) {
                // Descending by update time: the entry updated most recently comes first, and a
                // null update time on r throws into onRefreshError.
                return r.getUpdateTime().compareTo(l.getUpdateTime());
            }
        }).map(new Func1<List<History>, List<Comic>>() {
            @Override
            public List<Comic> call(List<History> histories) {
                // An empty history yields an empty list for onComicsLoaded.
                List<Comic> comics = new ArrayList<Comic>();
                for (History history : histories) {
                    Comic comic = new Comic();
                    comic.pkId = history.getId();
                    comic.comicId = history.getComicId();
                    comic.description = history.getDesc();
                    comic.author = history.getAuthor();
                    comic.name = history.getTitle();
                    comic.cover = history.getCoverUrl();
                    comic.status = history.getStatus();
                    comic.genre = history.getGenre();
                    comic.ratings = history.getScore();
                    // Null or empty tags give null; otherwise the string is split on commas, so
                    // "action,drama" gives two tags and "a," gives just "a" because split drops
                    // trailing empty strings.
                    comic.tags = TextUtils.isEmpty(history.getTags()) ? null :
                            history.getTags().split(",");
                    comic.trackUrl = history.getTrackUrl();
                    // A missing comic update time becomes 0, as for favorites.
                    comic.updateAt = history.getComicUpdateTime() == null ? 0
                            : history.getComicUpdateTime();
                    comics.add(comic);
                }
                return comics;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<Comic>>() {
            @Override
            public void call(List<Comic> comics) {
                if (view!= null) {
                    view.onComicsLoaded(comics);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (view!= null) {
                    view.onRefreshError(throwable);
                }
            }
        }));
    }
}
