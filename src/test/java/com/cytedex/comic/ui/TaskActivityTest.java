/*
 * Checks the per-comic download task screen. The tests cover rows grouped by source with their
 * state text, opening finished chapters in the reader, deleting a download from the downloads
 * grid, and queuing, pausing and removing tasks while the download service runs. The helpers lay
 * each RecyclerView out at a fixed size so view holders exist, join every row's three texts into
 * one string for comparison, and take apart the intent that started the reader. Setup grants
 * storage write permission and waits for the service binder before any test runs.
 */
package com.cytedex.comic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.TestSupport;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.service.DownloadServiceTest;
import com.cytedex.comic.ui.activity.DownloadActivity;
import com.cytedex.comic.ui.activity.PageReaderActivity;
import com.cytedex.comic.ui.activity.TaskActivity;
import com.daimajia.swipe.SwipeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        shadowOf(ComicApplication.instance).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.waitUntil("service bound", () -> ComicApplication.instance.getDownloadBinder() != null);
    }

    private static File downloads(String path) {
        // Relative paths such as 1/1001/1 name a comic id, a source and a chapter path, matching
        // the Task fields that the third test inserts.
        return new File(Environment.getExternalStorageDirectory(), "CoolComic/download/" + path);
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured and laid out at 1080x1920 by hand. Without a layout pass,
        // findViewHolderForAdapterPosition has no bound holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks the surface view of the row's SwipeLayout, the part shown when the row is not swiped,
     * rather than the row itself.
     */
    private static void tap(RecyclerView list, int position) {
        ((SwipeLayout) row(list, position).findViewById(R.id.fb)).getSurfaceView().performClick();
    }

    /** Source, title and state text of every row. */
    private static String rows(RecyclerView list) {
        // Each row gives three texts: the one with id ff is followed by ';' and the others by a
        // space. Two rows therefore read "a b c;a b c;".
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            for (int id : new int[] {R.id.fe, R.id.bt, R.id.ff}) {
                b.append(((TextView) row(list, i).findViewById(id)).getText()).append(id == R.id.ff ? ";" : " ");
            }
        }
        return b.toString();
    }

    private static RecyclerView list(TaskActivity activity) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.d5);
        // The adapter fills after creation, so the helper waits for at least one task. A comic
        // with no tasks would never pass this wait.
        TestSupport.waitUntil("tasks listed", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the comic's tasks from the downloads grid, as a tap there does. */
    private static TaskActivity openTasks(DownloadActivity downloads) {
        // Clicks the first grid cell and builds TaskActivity from the intent that click started,
        // so the screen gets whatever extras the grid attaches.
        row((RecyclerView) downloads.findViewById(R.id.d5), 0).performClick();
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
    }

    /** The chapter the reader was started on, with the comic id the task screen was opened with. */
    private static Chapter reader(TaskActivity activity, int comicId) throws Exception {
        // peekNextStartedActivity leaves the intent queued while polling. getNextStartedActivity
        // then takes it.
        TestSupport.waitUntil("reader started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(comicId, reader.getIntExtra("OriginComicId", 0));
        // The chapter is looked up in the serialized Comic by the ChapterIndex extra.
        return ((Comic) reader.getSerializableExtra("Comic")).chapters.get(reader.getIntExtra("ChapterIndex", -1));
    }

    @Test
    public void downloadedChaptersShowDoneAndOpenInTheReaderByTapOrLastReadTitle() throws Exception {
        // Used as a fixture: afterwards chapters 1 and 2 of comic 3 are both listed as done.
        DownloadServiceTest.downloaded(3, 1, 2);
        TaskActivity activity = openTasks(Robolectric.buildActivity(DownloadActivity.class).setup().get());
        RecyclerView list = list(activity);
        assertEquals("57漫画 第1话 已完成;57漫画 第2话 已完成;", rows(list));
        tap(list, 0);
        Chapter chapter = reader(activity, 3);
        // In the default order, row 0 is chapter 1, and it must be complete.
        assertTrue(chapter.index == 1 && chapter.isComplete);

        activity.findViewById(R.id.bt).performClick();
        assertEquals("没有观看记录", ShadowToast.getTextOfLatestToast());
        SourceHistory history = new SourceHistory(null, 3, 1003, "mirror", 3, 0, "第3话", 0L, new Date(), new Date()); // read in a mirror
        DatabaseMaster.instance().getSourceHistoryDao().insert(history);
        // Until setIndex(2), the record names a chapter that was not downloaded, so the tap only
        // toasts. After the update, the view with id db opens the reader on chapter 2 of comic 3.
        activity.findViewById(R.id.bt).performClick();
        assertEquals("观看记录所在的章节没有完成下载", ShadowToast.getTextOfLatestToast());
        history.setIndex(2);
        DatabaseMaster.instance().getSourceHistoryDao().update(history);
        activity.findViewById(R.id.db).performClick();
        assertEquals(2, reader(activity, 3).index);
    }

    @Test
    public void reverseOrderAndLongPressConfirmedDeletesTheDownloadItsTasksAndFolder() throws Exception {
        DownloadServiceTest.downloaded(4, 1, 2);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TaskActivity activity = openTasks(downloads);
        RecyclerView list = list(activity);
        // Menu item i8 reverses the order, so chapter 2 is listed before chapter 1.
        shadowOf(activity).clickMenuItem(R.id.i8);
        assertEquals("动漫之家 第2话 已完成;动漫之家 第1话 已完成;", rows(list));
        // The comic's files exist before the delete, which gives the later absence check meaning.
        assertTrue(downloads("4/4/1").list().length > 0);

        RecyclerView grid = (RecyclerView) downloads.findViewById(R.id.d5);
        assertEquals("雾都侦探", ((TextView) row(grid, 0).findViewById(R.id.bt)).getText());
        // The delete starts from the downloads grid, still alive behind the task screen: a long
        // press, then the positive button of the confirm dialog.
        row(grid, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle, the grid, both tables and the comic's folder must be empty or gone. The
        // two counts are summed so one assert covers both.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, DatabaseMaster.instance().getDownloadDao().count() + DatabaseMaster.instance().getTaskDao().count());
        assertFalse(downloads("4").exists());
    }

    @Test
    public void tasksGroupBySourceAndFollowTheButtonTapsAndSwipeWithLiveProgress() throws Exception {
        // Three tasks for comic 1, inserted as source 1001 chapter 1, then source 1 chapters 99
        // and 1. They get ids 1, 2 and 3, and the list shows source 1 first with chapter 1 before
        // 99.
        for (Object[] t : new Object[][] {{1001, "Kuku动漫", 1}, {1, "漫画簿", 99}, {1, "漫画簿", 1}}) {
            DatabaseMaster.instance().getTaskDao().insert(new Task(null, 1, (Integer) t[0], (String) t[1], (Integer) t[2],
                    "" + t[2], "第" + t[2] + "话", null, 0, 0, 4, new Date()));
        }
        Comic comic = new Comic();
        comic.comicId = 1;
        comic.name = "星海远航";
        // The screen is opened directly with a Comic under the key COMIC, carrying only its id and
        // name.
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, new Intent().putExtra("COMIC", comic)).setup().get();
        final RecyclerView list = list(activity);
        // not being downloaded and not finished: shown paused
        assertEquals("漫画簿 第1话 已暂停;漫画簿 第99话 已暂停;Kuku动漫 第1话 已暂停;", rows(list));
        // The view with id d6 queues every task, so all three rows change their state text.
        activity.findViewById(R.id.d6).performClick();
        assertEquals("漫画簿 第1话 等待中;漫画簿 第99话 等待中;Kuku动漫 第1话 等待中;", rows(list));
        DownloadServiceTest.runStartedServices();
        tap(list, 0);
        // the queued task swiped away: its row, record and folder go, the service drops it
        row(list, 2).findViewById(R.id.fc).performClick();
        TestSupport.waitUntil("paused and failed", () -> rows(list).equals("漫画簿 第1话 已暂停;漫画簿 第99话 已停止;")
                && !ComicApplication.instance.getDownloadBinder().getDownloader().isRunning(new Task(1L)));
        // Task 3, the chapter 1 that was tapped, was stored with state 1 after the pause, and only
        // tasks 2 and 3 remain.
        assertEquals(1, DatabaseMaster.instance().getTaskDao().load(3L).getState());
        assertEquals(2, DatabaseMaster.instance().getTaskDao().count());
        assertFalse(downloads("1/1001/1").exists());
        // Tapping the paused row again queues it; the service runs once more and the row must
        // reach the finished state.
        tap(list, 0);
        assertTrue(rows(list).startsWith("漫画簿 第1话 等待中;"));
        DownloadServiceTest.runStartedServices();
        TestSupport.waitUntil("restarted", () -> rows(list).startsWith("漫画簿 第1话 已完成;"));
        // A finished row shows a full bar: progress equals max, and max is at least 3.
        ProgressBar bar = (ProgressBar) row(list, 0).findViewById(R.id.e8);
        assertTrue(bar.getMax() >= 3 && bar.getProgress() == bar.getMax());
        // The first page file lands under comic 1, source 1, chapter path 1.
        assertTrue(downloads("1/1/1/0000.png").exists());
    }
}
