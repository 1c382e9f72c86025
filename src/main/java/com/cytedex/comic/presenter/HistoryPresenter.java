package com.cytedex.comic.presenter;

import android.text.TextUtils;

import com.cytedex.comic.dao.History;
import com.cytedex.comic.favorite.HistoryStore;
import com.cytedex.comic.model.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows reading history from the local database, most recently updated first.
 */
public class HistoryPresenter extends ComicsByIdPresenter {
    HistoryStore historyStore;

    @Override
    protected void onAttach() {
        super.onAttach();

        historyStore = HistoryStore.getInstance();
    }

    public void removeHistory(Comic comic) {
        // Both history and source-history rows for the comic are removed.
        historyStore.deleteByComicId(comic.comicId);
        historyStore.deleteSourceByComicId(comic.comicId);

        if (view != null) {
            view.onListEmpty();
        }
    }

    public void loadHistory() {
        subscriptions.a(e.e_2.a(historyStore.getAll())
        .a(new e.c.f<History, History, Integer>() {
            @Override
            public Integer a(History l, History r) {
                // Descending by updateTime; a null updateTime throws.
                return r.getUpdateTime().compareTo(l.getUpdateTime());
            }
        }).d(new e.c.e_2<List<History>, List<Comic>>() {
            @Override
            public List<Comic> a(List<History> favorites) {
                List<Comic> comics = new ArrayList<Comic>();
                for (History history : favorites) {
                    Comic comic;
                    comic = new Comic();
                    comic.pkId = history.getId();
                    comic.comicId = history.getComicId();
                    comic.description = history.getDesc();
                    comic.author = history.getAuthor();
                    comic.name = history.getTitle();
                    comic.cover = history.getCoverUrl();
                    comic.status = history.getStatus();
                    comic.cover = history.getCoverUrl();
                    comic.genre = history.getGenre();
                    comic.ratings = history.getScore();
                    // Empty or null tags become null rather than an empty array; otherwise split
                    // on ",".
                    comic.tags = TextUtils.isEmpty(history.getTags()) ? null :
                            history.getTags().split(",");
                    comic.trackUrl = history.getTrackUrl();
                    comics.add(comic);
                }
                return comics;
            }
        }).b(e.g.a_2.c()).a(e.a.b.a_2.a())
        .a(new e.c.b_2<List<Comic>>() {
            @Override
            public void a(List<Comic> comics) {
                if (view!= null) {
                    view.onComicsLoaded(comics);
                }
            }
        }, new e.c.b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                if (view!= null) {
                    view.onRefreshError(throwable);
                }
            }
        }));
    }
}
