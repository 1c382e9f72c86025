package com.cytedex.comic.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cytedex.comic.TestSupport;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Favorite;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.Search;
import com.cytedex.comic.dao.SearchDao;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.dao.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoresTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    private static Task task(int comicId, int sourceId, int index, int state, int progress, int max) {
        Task task = new Task();
        task.setComicId(comicId);
        task.setSourceId(sourceId);
        task.setIndex(index);
        task.setPath(String.valueOf(index));
        task.setState(state);
        task.setProgress(progress);
        task.setMax(max);
        return task;
    }

    @Test
    public void tasksAreFoundByComicSourceAndIndexAndFinishedOnesListByIndex() {
        TaskStore store = TaskStore.getInstance();
        store.insertAll(Arrays.asList(task(1, 10, 3, 0, 4, 4), task(1, 10, 1, 0, 2, 2),
                task(1, 10, 2, 4, 0, 0), task(1, 11, 1, 0, 1, 1), task(2, 10, 1, 0, 1, 1)));

        Task found = store.findTask(1, 10, 2);
        assertEquals("2", found.getPath());
        assertFalse(found.isFinish());
        assertNull(store.findTask(1, 12, 2));
        // progress reaching max finishes a task whatever its state says
        assertTrue(task(1, 10, 5, 1, 3, 3).isFinish());

        List<Task> done = store.observePending(1, 10).toBlocking().single();
        assertEquals(2, done.size());
        // newest chapter first, as the chapter lists come
        assertEquals(3, done.get(0).getIndex().intValue());
        assertEquals(1, done.get(1).getIndex().intValue());
        assertTrue(done.get(0).isFinish());
    }

    @Test
    public void deleteByComicIdRemovesOnlyThatComic() {
        for (int comicId : new int[]{1, 2}) {
            Favorite favorite = new Favorite();
            favorite.setComicId(comicId);
            favorite.setCreateTime(new Date());
            DatabaseMaster.instance().getFavoriteDao().insert(favorite);
            History history = new History();
            history.setComicId(comicId);
            history.setUpdateTime(new Date());
            DatabaseMaster.instance().getHistoryDao().insert(history);
            SourceHistory sourceHistory = new SourceHistory();
            sourceHistory.setComicId(comicId);
            sourceHistory.setSourceId(comicId + 10);
            DatabaseMaster.instance().getSourceHistoryDao().insert(sourceHistory);
            TaskStore.getInstance().insertAll(Arrays.asList(task(comicId, 10, 1, 4, 0, 0), task(comicId, 10, 2, 4, 0, 0)));
        }

        FavoriteStore.getInstance().deleteByComicId(1);
        HistoryStore.getInstance().deleteByComicId(1);
        HistoryStore.getInstance().deleteSourceByComicId(1);
        TaskStore.getInstance().deleteByComicId(1);

        assertNull(FavoriteStore.getInstance().findByComicId(1));
        assertNotNull(FavoriteStore.getInstance().findByComicId(2));
        assertNull(HistoryStore.getInstance().findByComicId(1));
        assertNotNull(HistoryStore.getInstance().findByComicId(2));
        SourceHistoryDao sourceHistoryDao = DatabaseMaster.instance().getSourceHistoryDao();
        assertEquals(0, sourceHistoryDao.queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(1)).count());
        assertEquals(1, sourceHistoryDao.queryBuilder().where(SourceHistoryDao.Properties.ComicId.eq(2)).count());
        assertTrue(TaskStore.getInstance().findByComicId(1).isEmpty());
        assertEquals(2, TaskStore.getInstance().findByComicId(2).size());
    }

    @Test
    public void searchRowIsUniqueByQuery() {
        SearchDao searchDao = DatabaseMaster.instance().getSearchDao();
        for (long time : new long[]{1000L, 2000L}) {
            Search search = new Search();
            search.setQuery("naruto");
            search.setCreateTime(new Date(time));
            searchDao.insertOrReplace(search);
        }
        Search other = new Search();
        other.setQuery("bleach");
        searchDao.insertOrReplace(other);

        assertEquals(2, searchDao.count());
        Search search = searchDao.queryBuilder().where(SearchDao.Properties.Query.eq("naruto")).unique();
        assertEquals(2000L, search.getCreateTime().getTime());
    }
}
