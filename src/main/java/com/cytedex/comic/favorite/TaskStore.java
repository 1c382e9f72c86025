/*
 * Singleton over the greenDAO Task table, reached through DatabaseMaster. A single task is found
 * by comic id, source id and index together; the other methods read, insert, update or delete
 * tasks by comic or by entity.
 */
package com.cytedex.comic.favorite;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.dao.TaskDao;

import rx.Observable;

import java.util.List;

public class TaskStore {
    private TaskDao taskDao;

    private static TaskStore instance;

    private TaskStore() {
        taskDao = DatabaseMaster.instance().getTaskDao();
    }

    public static TaskStore getInstance() {
        if (instance == null) {
            instance = new TaskStore();
        }

        return instance;
    }

    public Task findTask(int comicId, int sourceId, int index) {
        // All three fields must match; unique() returns null if no task does and throws if more
        // than one does.
        return taskDao.queryBuilder().where(
                TaskDao.Properties.ComicId.eq(comicId), TaskDao.Properties.SourceId.eq(sourceId),
                TaskDao.Properties.Index.eq(index)).unique();
    }

    /**
     * Emits pending tasks, those with state 0, for one comic and source, highest index first.
     */
    public Observable<List<Task>> observePending(int comicId, int sourceId) {
        // rx() wraps the query so it runs when the Observable is subscribed rather than here.
        return taskDao.queryBuilder().where(
                TaskDao.Properties.ComicId.eq(comicId), TaskDao.Properties.SourceId.eq(sourceId),
                TaskDao.Properties.State.eq(0)).orderDesc(TaskDao.Properties.Index).rx().list();
    }

    public List<Task> findByComicId(int id) {
        return taskDao.queryBuilder().where(TaskDao.Properties.ComicId.eq(id)).list();
    }

    public void update(Task task) {
        taskDao.update(task);
    }

    public void insertAll(Iterable<Task> tasks) {
        // Inserts every task inside one transaction rather than one per row.
        taskDao.insertInTx(tasks);
    }

    public void deleteByComicId(int id) {
        taskDao.queryBuilder().where(TaskDao.Properties.ComicId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void delete(Task task) {
        taskDao.delete(task);
    }
}
