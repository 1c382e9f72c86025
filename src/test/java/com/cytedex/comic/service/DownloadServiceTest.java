/*
 * Runs a download end to end. The detail screen's menu item opens the chapter chooser, and the
 * chosen chapters become tasks. The service intents the app started are handed to the bound
 * DownloadService, and the test waits until every task row is finished. It then checks the page
 * files on external storage, reloads them through DownloadPathResolver, and checks the progress
 * events on the EventBus and the final notification. runStartedServices and downloaded are public
 * static helpers that other test classes can call.
 */
package com.cytedex.comic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.core.DownloadPathResolver;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.DetailTest;
import com.cytedex.comic.ui.activity.ChapterActivity;
import com.cytedex.comic.ui.activity.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final List<String> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The write permission lets the app use external storage. The wait lasts until the
        // application holds the binder of its bound download service.
        shadowOf(ComicApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.waitUntil("service bound", () -> ComicApplication.instance.getDownloadBinder() != null);
        // Each event of type 22 is recorded as its first three arguments joined by spaces. The
        // test later looks for "<task id> <max> <max>".
        EventBus.getInstance().observe(22).subscribe(e -> progress.add(e.getFirstArg() + " " + e.getArg(1) + " " + e.getArg(2)));
    }

    /** Hands the intents the app started to the bound service, as the system would; the app's bind intent is no start. */
    public static void runStartedServices() throws Exception {
        // DownloadBinder is an inner class, so its hidden field this$0 refers to the enclosing
        // DownloadService. Reading that field reaches the running service without any accessor.
        Field outer = DownloadService.DownloadBinder.class.getDeclaredField("this$0");
        outer.setAccessible(true);
        DownloadService service = (DownloadService) outer.get(ComicApplication.instance.getDownloadBinder());
        // Drains every started-service intent in order. Only intents carrying TASK_IDS are passed
        // to onStartCommand, with start id 1.
        for (Intent i; (i = shadowOf(ComicApplication.instance).getNextStartedService()) != null; ) {
            if (i.hasExtra("TASK_IDS")) {
                service.onStartCommand(i, 0, 1);
            }
        }
    }

    /** Chooses chapters of a catalog comic from the detail screen's download item, until they are downloaded. */
    public static List<Task> downloaded(int comicId, Integer... indexes) throws Exception {
        DetailActivity detail = DetailTest.open(DetailTest.comic(comicId));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.hy));
        Intent request = shadowOf(detail).getNextStartedActivity();
        ChapterActivity chooser = Robolectric.buildActivity(ChapterActivity.class, request).setup().get();
        RecyclerView list = DetailTest.chooser(chooser);
        // Clicks each chooser row whose chapter index is among the requested indexes.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Arrays.asList(indexes).contains(DetailTest.item(list, i).first.index)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // R.id.d6 confirms the choice. Once the chooser finishes, its result code and intent are
        // passed back to the detail activity, as the system would deliver them.
        chooser.findViewById(R.id.d6).performClick();
        TestSupport.waitUntil("chosen", chooser::isFinishing);
        shadowOf(detail).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        TestSupport.waitUntil("tasks added", () -> "下载任务添加成功".equals(ShadowToast.getTextOfLatestToast()));
        runStartedServices();
        // Finishing depends on onStartCommand having been called above. Without it no task would
        // progress and this wait would not end.
        TestSupport.waitUntil("downloaded", () -> DatabaseMaster.instance().getTaskDao().loadAll().stream().allMatch(Task::isFinish));
        return DatabaseMaster.instance().getTaskDao().loadAll();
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
            // Each task is reloaded from the database, so state and max are read as they are now.
            int max = row(task).getMax();
            assertEquals(0, row(task).getState());
            // For comic 1 the pages are stored under download/1/1/<chapter index>.
            File dir = new File(root, "download/1/1/" + task.getIndex());
            // There must be at least 3 pages, exactly one file per page, and a non-empty first
            // page file named 0000.png.
            assertTrue(max >= 3 && dir.list().length == max && new File(dir, "0000.png").length() > 0);
            assertEquals(max, DownloadPathResolver.loadPages(comic(1), chapter(1, task.getIndex())).toBlocking().first().pages.size());
            // An event whose progress equals max shows that the last page was reported for this
            // task.
            TestSupport.waitUntil("progress events", () -> progress.contains(task.getId() + " " + max + " " + max));
        }
        assertEquals(root.getPath(), ComicApplication.instance.getRootDocument().getUri().getPath());
        assertTrue(new File(root, ".nomedia").exists());
        // a chapter not downloaded has an empty folder: an error for the reader
        assertNull(DownloadPathResolver.loadPages(comic(1), chapter(1, 3)).map(c -> (Object) c).onErrorReturn(e -> null).toBlocking().first());
        final NotificationManager manager = (NotificationManager) ComicApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for notification 1 to show the finished text.
        TestSupport.waitUntil("done notice", () -> "已完成".equals(shadowOf(shadowOf(manager).getNotification(1)).getContentText()));
    }
}
