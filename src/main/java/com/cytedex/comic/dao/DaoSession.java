/*
 * Holds one DAO per entity type for a single session. The constructor clones each DaoConfig from
 * the DaoMaster's map, so the identity scope set up on the clone belongs to this session only. It
 * then builds the DAO over that clone and registers it under its entity class, so the base
 * session's generic calls can find it. clear() empties those per-session caches without touching
 * the database.
 */
package com.cytedex.comic.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig sourceHistoryDaoConfig;
    private final DaoConfig taskDaoConfig;
    private final DaoConfig searchDaoConfig;
    private final DaoConfig downloadDaoConfig;
    private final DaoConfig tagDaoConfig;

    private final FavoriteDao favoriteDao;
    private final HistoryDao historyDao;
    private final SourceHistoryDao sourceHistoryDao;
    private final TaskDao taskDao;
    private final SearchDao searchDao;
    private final DownloadDao downloadDao;
    private final TagDao tagDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the master's shared config free of a cache; without it, all sessions would
        // share one identity scope. If a DAO class is missing from the map, get returns null and
        // the clone call throws.
        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        sourceHistoryDaoConfig = daoConfigMap.get(SourceHistoryDao.class).clone();
        sourceHistoryDaoConfig.initIdentityScope(type);

        taskDaoConfig = daoConfigMap.get(TaskDao.class).clone();
        taskDaoConfig.initIdentityScope(type);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        sourceHistoryDao = new SourceHistoryDao(sourceHistoryDaoConfig, this);
        taskDao = new TaskDao(taskDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);

        // Mapping each entity class to its DAO lets AbstractDaoSession methods such as insert or
        // load work from a bare entity object or class.
        registerDao(Favorite.class, favoriteDao);
        registerDao(History.class, historyDao);
        registerDao(SourceHistory.class, sourceHistoryDao);
        registerDao(Task.class, taskDao);
        registerDao(Search.class, searchDao);
        registerDao(Download.class, downloadDao);
        registerDao(Tag.class, tagDao);
    }
    
    public void clear() {
        // After this, later loads read fresh rows instead of returning cached objects, while
        // entities already handed out stay with their callers.
        favoriteDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        sourceHistoryDaoConfig.clearIdentityScope();
        taskDaoConfig.clearIdentityScope();
        searchDaoConfig.clearIdentityScope();
        downloadDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole lifetime of the session.
     */
    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    public SourceHistoryDao getSourceHistoryDao() {
        return sourceHistoryDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public TaskDao getTaskDao() {
        return taskDao;
    }

}
