/*
 * Runs chapter downloads in the background. Start intents carry task ids, and each id becomes a
 * Job queued on a single worker thread. runJob reloads the task, fetches the chapter's page list,
 * then saves the pages one by one while updating the task, posting events and refreshing one
 * notification. The jobs map is shared by the worker and the binder's Downloader and TaskManager;
 * a job leaves it when its run ends. Stopping sets Job.cancelled, which the worker checks before
 * the run and before every page, so a page already in flight still completes.
 */
package com.cytedex.comic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.cytedex.anime.R;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.core.DownloadPathResolver;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.event.EventBus;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.Page;
import com.cytedex.comic.util.FileUtils;
import com.cytedex.comic.util.NotificationUtils;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the pages of chapter tasks, one task at a time on a worker thread, into
 * DownloadPathResolver's chapter folders. Task states: 0 done, 1 paused, 2 running, 3 running
 * with progress, 4 waiting, 5 removed or failed. Progress goes out as Event 22 (task id, progress,
 * max), a stop as Event 21 (1 paused or 5 removed/failed, task id).
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    private static final String EXTRA_TASK_IDS = "TASK_IDS";
    /**
     * Progress and done updates reuse this id, so each one replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private final DownloadBinder binder = new DownloadBinder();
    private final Downloader downloader = new Downloader();
    private final TaskManager taskManager = new TaskManager();
    /**
     * Queued and running tasks by id.
     */
    private final Map<Long, Job> jobs = new ConcurrentHashMap<>();
    /**
     * Created in onCreate with one thread, so jobs run one after another in the order enqueued.
     */
    private ExecutorService executor;
    private NotificationManager notificationManager;
    /**
     * Built on the first showProgress and reused after that; both methods that touch it are
     * synchronized on the service.
     */
    private Notification.Builder notificationBuilder;

    /**
     * Only ids travel in the Intent, and tasks without one are skipped; runJob reloads each row.
     * For three tasks whose middle id is null, ids fills as [a, b, 0], count is 2, and copyOf
     * trims it to [a, b].
     */
    public static Intent createIntent(Context context, List<Task> tasks) {
        long[] ids = new long[tasks.size()];
        int count = 0;
        for (Task task : tasks) {
            if (task.getId() != null) {
                ids[count++] = task.getId();
            }
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_TASK_IDS, count == ids.length ? ids : java.util.Arrays.copyOf(ids, count));
        return intent;
    }

    public static Intent createStartIntent(Context context, Task task) {
        return createIntent(context, Collections.singletonList(task));
    }

    public static Intent createStartIntent(Context context, List<Task> tasks) {
        return createIntent(context, tasks);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long[] ids = intent != null ? intent.getLongArrayExtra(EXTRA_TASK_IDS) : null;
        if (ids != null) {
            for (long id : ids) {
                enqueue(id);
            }
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service to resume queued ids.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown still runs jobs already submitted, so queued ones reach runJob, see the flag
        // and are paused; the running one stops at its next page check.
        for (Job job : jobs.values()) {
            job.cancelled = true;
        }
        executor.shutdown();
        super.onDestroy();
    }

    private void enqueue(long id) {
        Job existing = jobs.get(id);
        // A live job makes a repeated start a no-op; a cancelled one is replaced by a fresh Job,
        // so a paused task can restart while the old run winds down.
        if (existing != null && !existing.cancelled) {
            return;
        }
        final Job job = new Job(id);
        jobs.put(id, job);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    runJob(job);
                } finally {
                    // The two-argument remove drops the entry only if it still maps to this Job,
                    // so an old cancelled run that ends late cannot remove the job that replaced
                    // it.
                    jobs.remove(job.id, job);
                    // Runs after every job, including failed or stopped ones, so the done
                    // notification follows whichever job leaves the map last.
                    if (jobs.isEmpty()) {
                        showDone();
                    }
                }
            }
        });
    }

    private void runJob(Job job) {
        // The row is read on the worker when the job starts, so edits made while it waited are
        // seen.
        Task task = DatabaseMaster.instance().getTaskDao().load(job.id);
        if (task == null) {
            // the task row was deleted while it waited
            EventBus.getInstance().post(new Event(21, 5, job.id));
            return;
        }
        if (job.cancelled) {
            onStopped(job);
            return;
        }
        // Marked running before the chapter fetch, with an indeterminate bar until the page count
        // is known.
        task.setState(2);
        TaskStore.getInstance().update(task);
        showProgress(0, 0, true);
        try {
            // toBlocking().first() holds the worker until the chapter arrives; an error from the
            // call is thrown here and handled by the catch below.
            Chapter chapter = new ApiClient().createComicApi()
                    .getChapter(task.getSourceId(), task.getIndex()).toBlocking().first();
            if (chapter == null || chapter.pages == null || chapter.pages.isEmpty()) {
                throw new IOException("chapter has no pages");
            }
            DocumentFile dir = DownloadPathResolver.getChapterDir(task.getComicId(), task.getSourceId(), task.getIndex());
            if (dir == null) {
                throw new IOException("no download folder");
            }
            // progress counts the pages handled in this run, including pages already on disk that
            // downloadPage skips, so a resumed task climbs quickly through saved pages.
            int max = chapter.pages.size();
            int progress = 0;
            for (int i = 0; i < max; i++) {
                if (job.cancelled) {
                    onStopped(job);
                    return;
                }
                downloadPage(dir, i, chapter.pages.get(i).url, referrer(task, chapter.pages.get(i)));
                progress++;
                task.setMax(max);
                task.setProgress(progress);
                // With 5 pages, the fourth page leaves state 3 and progress 4, and the fifth sets
                // state 0 with progress 5 of 5.
                task.setState(progress == max ? 0 : 3);
                TaskStore.getInstance().update(task);
                EventBus.getInstance().post(new Event(22, job.id, progress, max));
                showProgress(max, progress, false);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "task %s failed: %s", job.id, e.getMessage());
            // An error after a stop request counts as a pause, not a failure.
            if (job.cancelled) {
                onStopped(job);
                return;
            }
            task.setState(5);
            TaskStore.getInstance().update(task);
            EventBus.getInstance().post(new Event(21, 5, job.id));
        }
    }

    /**
     * A stopped task is paused, or reported removed when its row is gone.
     */
    private void onStopped(Job job) {
        // Reloaded so that a row deleted in the meantime is reported as removed instead of being
        // written back.
        Task task = DatabaseMaster.instance().getTaskDao().load(job.id);
        if (task == null) {
            EventBus.getInstance().post(new Event(21, 5, job.id));
        } else {
            task.setState(1);
            TaskStore.getInstance().update(task);
            EventBus.getInstance().post(new Event(21, 1, job.id));
        }
    }

    /**
     * Same Referer as the covers: the track url, else the source's default, else one from the url.
     */
    private static String referrer(Task task, Page page) {
        String referrer = TextUtils.isEmpty(task.getTrackUrl()) ? Comic.defaultReferrer(task.getSourceName()) : task.getTrackUrl();
        return TextUtils.isEmpty(referrer) ? Comic.referrerFromUrl(page.url) : referrer;
    }

    /**
     * Pages are stored as 0000.jpg, 0001.jpg, ... so a folder listing sorts them in reading order;
     * a page already on disk is kept.
     */
    private void downloadPage(DocumentFile dir, int index, String url, String referrer) throws IOException {
        // For index 7 and a url ending in /abc.PNG?x=1, the name is 0007.png.
        String name = String.format(Locale.US, "%04d.%s", index, extension(url));
        DocumentFile existing = dir.findFile(name);
        // An empty file counts as missing and is fetched again.
        if (existing != null && existing.length() > 0) {
            return;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(referrer)) {
            builder.header("Referer", referrer);
        }
        Response response = ComicApplication.getHttpClient().newCall(builder.build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            DocumentFile file = FileUtils.findOrCreateFile(dir, name);
            if (file == null) {
                throw new IOException("cannot create " + name);
            }
            try {
                FileUtils.copyStream(getContentResolver(), file, response.body().byteStream());
            } catch (IOException e) {
                // A partial file is deleted so that a later run does not keep it as a saved page.
                file.delete();
                throw e;
            }
        } finally {
            // Closed on every path, including the thrown errors, which releases the connection.
            response.close();
        }
    }

    private static String extension(String url) {
        // Query and fragment are cut off first. A dot before the last slash, as in /a.b/c, or a
        // suffix that fails the check for one to five letters and digits, such as jpeg2000, gives
        // jpg; /p/1.webp#top gives webp.
        String path = url.replaceAll("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            String ext = path.substring(dot + 1).toLowerCase(Locale.US);
            if (ext.matches("[a-z0-9]{1,5}")) {
                return ext;
            }
        }
        return "jpg";
    }

    private synchronized void showProgress(int max, int progress, boolean indeterminate) {
        if (notificationBuilder == null) {
            notificationBuilder = NotificationUtils.createProgressNotificationBuilder(this, R.drawable.icon, R.string.ed,
                    true, max, progress, indeterminate);
        } else {
            NotificationUtils.updateNotificationProgress(this, notificationBuilder, R.string.ed, true,
                    max, progress, indeterminate);
        }
        NotificationUtils.notify(NOTIFICATION_ID, notificationManager, notificationBuilder);
    }

    private synchronized void showDone() {
        // Nothing shows if no job ever reached showProgress, for instance when every task row was
        // missing.
        if (notificationBuilder != null) {
            NotificationUtils.updateNotification(this, notificationBuilder, R.string.ec, false);
            NotificationUtils.notify(NOTIFICATION_ID, notificationManager, notificationBuilder);
        }
    }

    private static class Job {
        final long id;
        /**
         * volatile, so a flag set from another thread is seen by the worker at its next check.
         */
        volatile boolean cancelled;

        Job(long id) {
            this.id = id;
        }
    }

    public class Downloader {

        /**
         * True while the task is queued or downloading here.
         */
        public boolean isRunning(Task task) {
            // A task without an id is never running; a cancelled job still in the map also reads
            // as not running.
            Job job = task.getId() != null ? jobs.get(task.getId()) : null;
            return job != null && !job.cancelled;
        }
    }

    public class TaskManager {

        /**
         * Stops the queued or running task with this id; the service then posts Event 21 (1 paused,
         * or 5 if the task row was deleted).
         */
        public void controlTask(long id) {
            // An unknown id is ignored and posts nothing; a cancelled job stays in the map until
            // the worker finishes with it.
            Job job = jobs.get(id);
            if (job != null) {
                job.cancelled = true;
            }
        }
    }

    public class DownloadBinder extends Binder {

        public Downloader getDownloader() {
            return downloader;
        }

        public TaskManager getTaskManager() {
            return taskManager;
        }
    }
}
