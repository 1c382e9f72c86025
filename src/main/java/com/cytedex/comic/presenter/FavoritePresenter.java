package com.cytedex.comic.presenter;

import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.favorite.FavoriteStore;
import com.cytedex.comic.model.Comic;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows favorites from the local database, newest first by creation time.
 */
public class FavoritePresenter extends ComicsByIdPresenter {
    FavoriteStore favoriteStore;

    @Override
    protected void onAttach() {
        super.onAttach();

        favoriteStore = FavoriteStore.getInstance();
    }

    public void removeFavorite(Comic comic) {
        // Deletes every favorite row for the comic; the view is then told the list is empty
        // regardless of remaining rows.
        favoriteStore.deleteByComicId(comic.comicId);
        if (view != null) {
            view.onListEmpty();
        }
    }

    public void loadFavorites() {
        subscriptions.a(e.e_2.a(favoriteStore.getAll())
        .a(new e.c.f<Favorite, Favorite, Integer>() {
            @Override
            public Integer a(Favorite l, Favorite r) {
                return r.getCreateTime().compareTo(l.getCreateTime());
            }
        }).d(new e.c.e_2<List<Favorite>, List<Comic>>() {
            @Override
            public List<Comic> a(List<Favorite> favorites) {
                List<Comic> comics = new ArrayList<>();
                for (Favorite favorite : favorites) {
                    Comic comic;
                    comic = new Comic();
                    comic.pkId = favorite.getId();
                    comic.comicId = favorite.getComicId();
                    comic.description = favorite.getDesc();
                    comic.author = favorite.getAuthor();
                    comic.name = favorite.getTitle();
                    comic.cover = favorite.getCoverUrl();
                    comic.status = favorite.getStatus();
                    comic.cover = favorite.getCoverUrl();
                    comic.genre = favorite.getGenre();
                    comic.ratings = favorite.getScore();
                    comic.trackUrl = favorite.getTrackUrl();
                    // A missing comic update time becomes 0.
                    comic.updateAt = favorite.getComicUpdateTime() == null ? 0
                            : favorite.getComicUpdateTime();
                    comics.add(comic);
                }
                return comics;
            }
        }).b(e.g.a_2.c()).a(e.a.b.a_2.a())
        .a(new e.c.b_2<List<Comic>>() {
            @Override
            public void a(List<Comic> comics) {
                if (view != null) {
                    view.onComicsLoaded(comics);
                }
            }
        }, new e.c.b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                if (view != null) {
                    view.onRefreshError(throwable);
                }
            }
        }));
    }
}
