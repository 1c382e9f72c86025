/*
 * Shows stored favorites through the ComicListView inherited from ComicsByIdPresenter.
 * loadFavorites reads every Favorite row, sorts newest created first, converts each into a Comic
 * and delivers the list; removeFavorite deletes a comic's rows synchronously.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.model.Comic;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FavoritePresenter extends ComicsByIdPresenter {
    FavoriteStore favoriteStore;

    @Override
    protected void onAttach() {
        super.onAttach();

        favoriteStore = FavoriteStore.getInstance();
    }

    public void removeFavorite(Comic comic) {
        // Deletes on the calling thread, then notifies the view through onListEmpty.
        favoriteStore.deleteByComicId(comic.comicId);
        if (view != null) {
            view.onListEmpty();
        }
    }

    public void loadFavorites() {
        // getAll runs here, on the calling thread, when the Observable is built; only the sort and
        // mapping below run on io.
        subscriptions.add(Observable.from(favoriteStore.getAll())
        .toSortedList(new Func2<Favorite, Favorite, Integer>() {
            @Override
            public Integer call(Favorite l, Favorite r) {
                // Right compared to left gives descending order: a favorite created later comes
                // first. A null create time on r throws, ending the stream in onRefreshError.
                return r.getCreateTime().compareTo(l.getCreateTime());
            }
        }).map(new Func1<List<Favorite>, List<Comic>>() {
            @Override
            public List<Comic> call(List<Favorite> favorites) {
                // With no favorites the empty list still flows through, and the view gets an empty
                // list.
                List<Comic> comics = new ArrayList<>();
                for (Favorite favorite : favorites) {
                    Comic comic = new Comic();
                    comic.pkId = favorite.getId();
                    comic.comicId = favorite.getComicId();
                    comic.description = favorite.getDesc();
                    comic.author = favorite.getAuthor();
                    comic.name = favorite.getTitle();
                    comic.cover = favorite.getCoverUrl();
                    comic.status = favorite.getStatus();
                    comic.genre = favorite.getGenre();
                    comic.ratings = favorite.getScore();
                    // Tags are not copied here, unlike in HistoryPresenter.
                    comic.trackUrl = favorite.getTrackUrl();
                    // A missing comic update time becomes 0.
                    comic.updateAt = favorite.getComicUpdateTime() == null ? 0
                            : favorite.getComicUpdateTime();
                    comics.add(comic);
                }
                return comics;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<Comic>>() {
            @Override
            public void call(List<Comic> comics) {
                if (view != null) {
                    view.onComicsLoaded(comics);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (view != null) {
                    view.onRefreshError(throwable);
                }
            }
        }));
    }
}
