/*
 * Singleton over two greenDAO tables, History and SourceHistory, both fetched from DatabaseMaster
 * once. A caller removing a comic's history clears each table separately, since deleteByComicId
 * touches only History rows.
 */
package com.cytedex.comic.favorite;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.HistoryDao;
import com.cytedex.comic.dao.SourceHistoryDao;

import java.util.List;

public class HistoryStore {
    private HistoryDao historyDao;
    private SourceHistoryDao sourceHistoryDao;
    private static HistoryStore instance;

    private HistoryStore() {
        historyDao = DatabaseMaster.instance().getHistoryDao();
        sourceHistoryDao = DatabaseMaster.instance().getSourceHistoryDao();
    }

    public static HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }

        return instance;
    }

    public List<History> getAll() {
        return historyDao.loadAll();
    }

    public void deleteByComicId(int id) {
        // Deletes by query without detaching cached History entities, so objects returned earlier
        // by getAll remain in greenDAO's identity scope.
        historyDao.queryBuilder().where(HistoryDao.Properties.ComicId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void update(History history) {
        historyDao.update(history);
    }

    public void deleteSourceByComicId(int id) {
        sourceHistoryDao.queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public History findByComicId(int id) {
        // limit(1) keeps unique() from throwing when several rows share the comic id; it returns
        // null when none do.
        return historyDao.queryBuilder().where(HistoryDao.Properties.ComicId.eq(id)).limit(1).unique();
    }

}
