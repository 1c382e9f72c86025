/*
 * Singleton access to the greenDAO Favorite table, fetching the DAO from DatabaseMaster on first
 * use; lookups and deletes match rows by comic id.
 */
package com.cytedex.comic.favorite;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.FavoriteDao;

import java.util.List;

public class FavoriteStore {
    private FavoriteDao favoriteDao;
    private static FavoriteStore instance;

    private FavoriteStore() {
        favoriteDao = DatabaseMaster.instance().getFavoriteDao();
    }

    public static FavoriteStore getInstance() {
        if (instance == null) {
            instance = new FavoriteStore();
        }

        return instance;
    }

    public List<Favorite> getAll() {
        return favoriteDao.loadAll();
    }

    public void deleteByComicId(int id) {
        // Bulk SQL delete of every favorite for this comic; entities already loaded stay in
        // greenDAO's identity scope because they are not detached.
        favoriteDao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void update(Favorite favorite) {
        favoriteDao.update(favorite);
    }

    public Favorite findByComicId(int id) {
        return favoriteDao.queryBuilder().where(FavoriteDao.Properties.ComicId.eq(id)).limit(1).unique();
    }
}
