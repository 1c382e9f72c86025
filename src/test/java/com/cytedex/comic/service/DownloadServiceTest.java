package com.cytedex.comic.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.core.DownloadPathResolver;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.presenter.DownloadPresenter;
import com.cytedex.comic.ui.callback.ComicDetailView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final List<String> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        shadowOf(ComicApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.waitUntil("service bound", () -> ComicApplication.instance.getDownloadBinder() != null);
        EventBus.getInstance().observe(22).subscribe(e -> progress.add(e.getFirstArg() + " " + e.getArg(1) + " " + e.getArg(2)));
    }

    /** Hands the intents the app started to the bound service, as the system would. */
    public static void runStartedServices() throws Exception {
        Field outer = DownloadService.DownloadBinder.class.getDeclaredField("this$0");
        outer.setAccessible(true);
        DownloadService service = (DownloadService) outer.get(ComicApplication.instance.getDownloadBinder());
        for (Intent i; (i = shadowOf(ComicApplication.instance).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, 1);
        }
    }

    /** Chooses chapters of a catalog comic as the detail screen does and starts their download. */
    public static List<Task> download(int comicId, Integer... indexes) throws Exception {
        Comic comic = new ApiClient().createComicApi().getComic(comicId).toBlocking().first();
        List<Chapter> chosen = new ArrayList<>();
        for (int index : indexes) {
            chosen.add(index <= comic.chapters.size() ? comic.chapters.get(index - 1) : chapter(comicId, index));
        }
        final List<Task> created = new ArrayList<>();
        DownloadPresenter presenter = new DownloadPresenter();
        presenter.attach(new ComicDetailView() {
            public void onComicLoaded(Comic c) { }
            public void onLoadError(Throwable th) { }
            public void onTaskError(Throwable e) { }
            public void setBarColor(int i) { }
            public ComicApplication getComicApplication() { return ComicApplication.instance; }
            public void onTasksLoaded(ArrayList<Task> tasks) {
                ComicApplication.instance.startService(DownloadService.createIntent(ComicApplication.instance, tasks));
                created.addAll(tasks);
            }
        });
        presenter.setComicId(comicId);
        presenter.download(comic, chosen);
        TestSupport.waitUntil("tasks created", () -> !created.isEmpty());
        runStartedServices();
        return created;
    }

    /** The same, until every chosen chapter is downloaded. */
    public static List<Task> downloaded(int comicId, Integer... indexes) throws Exception {
        final List<Task> tasks = download(comicId, indexes);
        TestSupport.waitUntil("downloaded", () -> tasks.stream().allMatch(t -> row(t).isFinish()));
        return tasks;
    }

    private static Chapter chapter(int comicId, int index) {
        Chapter chapter = new Chapter();
        chapter.comicId = comicId;
        chapter.index = index;
        return chapter;
    }

    private static Comic comic(int comicId) {
        Comic comic = new Comic();
        comic.comicId = comicId;
        return comic;
    }

    private static Task row(Task task) {
        return DatabaseMaster.instance().getTaskDao().load(task.getId());
    }

    @Test
    public void chosenChaptersEndAsPageFilesOnStorageWithFinishedTasks() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "CoolComic");
        for (Task task : downloaded(1, 1, 2)) {
            int max = row(task).getMax();
            assertEquals(0, row(task).getState());
            File dir = new File(root, "download/1/1/" + task.getIndex());
            assertTrue(max >= 3 && dir.list().length == max && new File(dir, "0000.png").length() > 0);
            assertEquals(max, DownloadPathResolver.loadPages(comic(1), chapter(1, task.getIndex())).toBlocking().first().pages.size());
            TestSupport.waitUntil("progress events", () -> progress.contains(task.getId() + " " + max + " " + max));
        }
        assertEquals(root.getPath(), ComicApplication.instance.getRootDocument().getUri().getPath());
        assertTrue(new File(root, ".nomedia").exists());
        // a chapter not downloaded has an empty folder: an error for the reader
        assertNull(DownloadPathResolver.loadPages(comic(1), chapter(1, 3)).map(c -> (Object) c).onErrorReturn(e -> null).toBlocking().first());
        final NotificationManager manager = (NotificationManager) ComicApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("done notice", () -> "Finished".equals(shadowOf(shadowOf(manager).getNotification(1)).getContentText()));
    }
}
