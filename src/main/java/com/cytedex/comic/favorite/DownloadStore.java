/*
 * Singleton wrapper over the greenDAO Download table: the DAO comes from DatabaseMaster once, and
 * each method delegates to it, with runInTransaction running work inside the DAO session's
 * transaction.
 */
package com.cytedex.comic.favorite;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.dao.DownloadDao;

public class DownloadStore {
    private DownloadDao downloadDao;

    private static DownloadStore instance;

    private DownloadStore() {
        downloadDao = DatabaseMaster.instance().getDownloadDao();
    }

    public static DownloadStore getInstance() {
        if (instance == null) {
            instance = new DownloadStore();
        }

        return instance;
    }

    public Download findByComicId(int id) {
        // unique() gives null when no row has this comic id and throws when several do.
        return downloadDao.queryBuilder().where(DownloadDao.Properties.ComicId.eq(id)).unique();
    }

    public void save(Download record) {
        long id = downloadDao.insert(record);
        // Copies the new row id onto the record.
        record.setId(id);
    }

    public void runInTransaction(Runnable runnable) {
        downloadDao.getSession().runInTx(runnable);
    }

    public void delete(Download download) {
        downloadDao.delete(download);
    }

}
