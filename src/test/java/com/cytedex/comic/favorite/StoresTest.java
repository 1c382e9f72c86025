/*
 * Tests TaskStore queries on the database that TestSupport.setUp prepares. Five tasks spread over
 * two comics and two sources are inserted. The test then looks one up by comic, source and chapter
 * index, and lists the finished tasks of one comic and source.
 */
package com.cytedex.comic.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cytedex.comic.TestSupport;
import com.cytedex.comic.dao.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoresTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Builds an unsaved Task whose path is its index as text, so a found row can be identified by
     * its path.
     */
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
        // For comic 1, source 10 there are three tasks. Indexes 3 and 1 have progress equal to max
        // and are finished. Index 2 has state 4 and no progress.
        store.insertAll(Arrays.asList(task(1, 10, 3, 0, 4, 4), task(1, 10, 1, 0, 2, 2),
                task(1, 10, 2, 4, 0, 0), task(1, 11, 1, 0, 1, 1), task(2, 10, 1, 0, 1, 1)));

        Task found = store.findTask(1, 10, 2);
        assertEquals("2", found.getPath());
        assertFalse(found.isFinish());
        // Source 12 has no tasks, so the lookup gives null.
        assertNull(store.findTask(1, 12, 2));

        // single() blocks until the observable emits its one list.
        List<Task> done = store.observePending(1, 10).toBlocking().single();
        assertEquals(2, done.size());
        // newest chapter first, as the chapter lists come
        assertEquals(3, done.get(0).getIndex().intValue());
        assertEquals(1, done.get(1).getIndex().intValue());
        assertTrue(done.get(0).isFinish());
    }
}
