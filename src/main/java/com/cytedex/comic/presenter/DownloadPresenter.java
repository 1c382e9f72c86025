/*
 * Drives downloads for a comic detail screen. loadComic fetches a comic from the API and, still on
 * the io thread, marks each chapter as downloaded or complete from stored tasks. download builds
 * one Task per chosen chapter, saves a Download record for the comic if none exists and inserts
 * the tasks in one transaction, then returns the tasks to the view. setComicId must be called
 * first, since both paths key stored rows by the comicId field.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.dao.Download;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.favorite.DownloadStore;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.ui.callback.ComicDetailView;
import com.cytedex.comic.util.CommonUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DownloadPresenter extends BasePresenter<ComicDetailView> {
    /**
     * Comic id used for stored Download and Task rows; stays 0 until setComicId is called.
     */
    private int comicId;
    private DownloadStore downloadStore;
    private TaskStore taskStore;

    private void markDownloadedChapters(Comic comic) {
        final TaskStore taskStore = TaskStore.getInstance();
        for (Chapter chapter : comic.chapters) {
            // Looks up by the comicId field, comic.comicId as source id and the chapter index;
            // unique() throws if two tasks match, which ends loadComic in onLoadError.
            Task task = taskStore.findTask(comicId, comic.comicId, chapter.index);
            chapter.isDownload = task != null;
            // A chapter with no task is neither downloaded nor complete.
            chapter.isComplete = task != null ? task.isFinish() : false;
        }
    }

    private ArrayList<Task> buildTasks(Comic comic, List<Chapter> chapters) {
        ArrayList<Task> tasks = new ArrayList<Task>(chapters.size());
        for (Chapter chapter : chapters) {
            Task task = new Task();
            task.setComicId(comicId);
            // The path holds the chapter index as text, e.g. index 7 gives "7".
            task.setPath(String.valueOf(chapter.index));
            task.setTitle(chapter.getFullName());
            task.setProgress(0);
            task.setMax(0);
            // The chapter's own comicId becomes the task's source id.
            task.setSourceId(chapter.comicId);
            task.setSourceName(comic.source);
            task.setIndex(chapter.index);
            task.setState(4);
            task.setCreateTime(new Date());
            task.setTrackUrl(chapter.trackUrl);
            tasks.add(task);
        }

        // Sorted ascending by index: chapters 5, 2, 9 produce tasks 2, 5, 9.
        Collections.sort(tasks, new Comparator<Task>() {
            @Override
            public int compare(Task leftTask, Task rightTask) {
                return leftTask.getIndex().compareTo(rightTask.getIndex());
            }
        });

        return tasks;
    }

    private void saveDownload(Comic comic) {
        Download download = downloadStore.findByComicId(comicId);
        // Only a missing record is created; an existing Download keeps its stored fields even if
        // the comic has changed.
        if (download == null) {
            download = new Download();
            download.setComicId(comicId);
            download.setCover(comic.cover);
            download.setTrackUrl(comic.trackUrl);
            download.setTitle(comic.name);
            download.setDesc(comic.description);
            download.setAuthor(comic.author);
            download.setStatus(comic.status);
            download.setScore(comic.ratings);
            download.setGenre(comic.genre);
            download.setTags(CommonUtils.join(",", comic.tags));
            download.setUpdateTime(new Date());
            download.setCreateTime(new Date());
            downloadStore.save(download);
        }
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // Both stores are singletons, so each attach gets the same instances.
        downloadStore = DownloadStore.getInstance();
        taskStore = TaskStore.getInstance();
    }

    public void setComicId(int comicId) {
        this.comicId = comicId;
    }

    public void download(final Comic comic, final List<Chapter> chapters) {
        subscriptions.add(
          Observable.create(new Observable.OnSubscribe<ArrayList<Task>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Task>> subscriber) {
                final ArrayList<Task> tasks = buildTasks(comic, chapters);
                // The Download row and all task rows commit together; if either write throws,
                // neither is kept and the exception reaches onTaskError instead of onNext.
                downloadStore.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        saveDownload(comic);
                        taskStore.insertAll(tasks);
                    }
                });

                subscriber.onNext(tasks);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<Task>>() {
            @Override
            public void call(ArrayList<Task> result) {
                if (view != null) {
                    view.onTasksLoaded(result);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (view != null) {
                    view.onTaskError(throwable);
                }
            }
        }));
    }

    /**
     * The parameter chooses which comic to fetch; chapter marking still uses the comicId field.
     */
    public void loadComic(int comicId) {
        ApiClient client = new ApiClient();
        ShopApi api = client.createComicApi();
        subscriptions.add(api.getComic(comicId)
          .retryWhen(new RetryPolicy(2, 3000)).subscribeOn(Schedulers.io()).doOnNext(new Action1<Comic>() {
            @Override
            public void call(Comic comic) {
                // doOnNext sits before observeOn, so these task lookups run on the io thread
                // before the comic reaches the view.
                markDownloadedChapters(comic);
            }
          }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Comic>() {
            @Override
            public void call(Comic result) {
                if (view != null) {
                    view.onComicLoaded(result);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (view != null) {
                    view.onLoadError(throwable);
                }
            }
        }));
    }
}
