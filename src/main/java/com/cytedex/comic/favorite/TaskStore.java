package com.cytedex.comic.favorite;

import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.dao.TaskDao;

import e.e_2;

import java.util.List;

/**
 * Lazily created singleton over download tasks; getInstance is not synchronized.
 */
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

    /**
     * A task is keyed by comic id, source id and chapter index together.
     */
    public Task findTask(int comicId, int sourceId, int index) {
        return taskDao.queryBuilder().a(
                TaskDao.Properties.ComicId.a(comicId), TaskDao.Properties.SourceId.a(sourceId),
                TaskDao.Properties.Index.a(index)).e();
    }

    /**
     * Emits pending tasks, those with state 0, for one comic and source, ordered by index.
     */
    public e_2<List<Task>> observePending(int comicId, int sourceId) {
        return taskDao.queryBuilder().a(
                TaskDao.Properties.ComicId.a(comicId), TaskDao.Properties.SourceId.a(sourceId),
                TaskDao.Properties.State.a(0)).a(TaskDao.Properties.Index).d().a();
    }

    public List<Task> findByComicId(int id) {
        return taskDao.queryBuilder().a(TaskDao.Properties.ComicId.a(id)).c();
    }

    public void update(Task task) {
        taskDao.update(task);
    }

    /**
     * Inserts all tasks in one transaction.
     */
    public void insertAll(Iterable<Task> tasks) {
        taskDao.insertInTx(tasks);
    }

    public void deleteByComicId(int id) {
        taskDao.queryBuilder().a(TaskDao.Properties.ComicId.a(id)).b().b();
    }

    public void delete(Task task) {
        taskDao.delete(task);
    }
}
