/*
 * Lists a comic's download tasks grouped by source, rebuilds a comic from its downloaded chapters,
 * and relays download events to the view. loadTasks sorts tasks by source and index, syncs each
 * task's state with the download service, and splits the sorted list into one list per source,
 * each emitted separately. loadDownloadedComic turns pending tasks into the chapters of a copied
 * Comic. Both rely on onAttach having set the task store and the download binder.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.dao.Task;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.favorite.TaskStore;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.service.DownloadService;
import com.cytedex.comic.ui.callback.DownloadView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TaskPresenter extends BasePresenter<DownloadView> {
    TaskStore taskRepository;
    DownloadService.DownloadBinder downloadBinder;

    /**
     * True only when there is a previous task and its source name differs. For the first task prev
     * is null, so it never starts an extra group.
     */
    private boolean isNewSource(Task current, Task previous) {
        return previous != null && !current.getSourceName().equals(previous.getSourceName());
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        taskRepository = TaskStore.getInstance();
        // Null until the application has bound the download service.
        downloadBinder = ComicApplication.instance.getDownloadBinder();
    }

    /**
     * Sorting by source and then index puts the tasks of one source next to each other, which the
     * grouping step needs. For example, B-1, A-2, A-1 sort to A-1, A-2, B-1 and become the groups
     * [A-1, A-2] and [B-1].
     */
    public void loadTasks(int comicId) {
        subscriptions.add(Observable.from(taskRepository.findByComicId(comicId))
                .toSortedList(new Func2<Task, Task, Integer>() {
                    @Override
                    public Integer call(Task task, Task task2) {
                        int t = task.getSourceName().compareTo(task2.getSourceName());
                        if (t == 0)
                            return task.getIndex().compareTo(task2.getIndex());
                        else
                            return t;
                    }
                })
                .flatMap(new Func1<List<Task>, Observable<List<Task>>>() {
                    @Override
                    public Observable<List<Task>> call(List<Task> tasks) {
                        List<List<Task>> lists = new ArrayList<>();
                        List<Task> current = new ArrayList<>();
                        Task prev = null;
                        for (Task task : tasks) {
                            // tasks the downloader is not handling are marked done (0) or failed (1)
                            task.setState(downloadBinder.getDownloader().isRunning(task)
                                    ? task.getState()
                                    : task.isFinish() ? 0 : 1);
                            // A change of source closes the current group and starts a new one
                            // before the task is added.
                            if (isNewSource(task, prev)) {
                                lists.add(current);
                                current = new ArrayList<>();
                            }
                            prev = task;
                            current.add(task);
                        }
                        // The last group is added here. With no tasks at all this adds one empty
                        // list, so the view still gets a single emission.
                        if (!lists.contains(current)) {
                            lists.add(current);
                        }
                        // Each group is emitted on its own, so onTasksLoaded runs once per source.
                        return Observable.from(lists);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Task>>() {
                    @Override
                    public void call(List<Task> tasks) {
                        if (view != null) {
                            view.onTasksLoaded(tasks);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.onLoadError(throwable);
                        }
                    }
                }));
    }

    /**
     * Maps each list of pending tasks for the comic and source to a new Comic whose chapters come
     * from those tasks, and passes it to callback. The mapping runs on the main thread because it
     * follows observeOn.
     */
    public void loadDownloadedComic(final Comic comic, int sourceId, Action1<Comic> callback) {
        subscriptions.add(
                taskRepository.observePending(comic.comicId, sourceId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<List<Task>, Comic>() {
                            @Override
                            public Comic call(List<Task> tasks) {
                                ArrayList<Chapter> chapters = new ArrayList<>(tasks.size());
                                for (Task task : tasks) {
                                    Chapter chapter = new Chapter();
                                    // The task's source id becomes the chapter's comic id. A
                                    // finished task marks the chapter complete, which makes
                                    // ReaderPresenter load its pages locally.
                                    chapter.comicId = task.getSourceId();
                                    chapter.isComplete = task.isFinish();
                                    chapter.index = task.getIndex();
                                    chapter.name = task.getTitle();
                                    chapters.add(chapter);
                                }
                                // Fields are copied one by one into a fresh Comic, so the passed
                                // comic keeps its own chapter list.
                                Comic result = new Comic();
                                result.comicId = comic.comicId;
                                result.name = comic.name;
                                result.genre = comic.genre;
                                result.area = comic.area;
                                result.description = comic.description;
                                result.updateAt = comic.updateAt;
                                result.publishAt = comic.publishAt;
                                result.ratings = comic.ratings;
                                result.cover = comic.cover;
                                result.trackUrl = comic.trackUrl;
                                result.status = comic.status;
                                result.chaptersCount = comic.chaptersCount;
                                result.hot = comic.hot;
                                result.tags = comic.tags;
                                result.mirrors = comic.mirrors;
                                result.source = comic.source;
                                result.actionUrl = comic.actionUrl;
                                result.chapters = chapters;

                                return result;
                            }
                        })
                        .subscribe(callback, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are printed and, if a view is attached, reported to it;
                                // callback is not called for them.
                                throwable.printStackTrace();
                                if (view != null) {
                                    view.onLoadError(throwable);
                                }
                            }
                        }));
    }

    @Override
    protected void subscribeEvents() {
        super.subscribeEvents();
        // Event 21 carries a status code first and the task id second. Code 1 marks the task
        // paused and code 5 marks it removed in the view; other codes are ignored.
        observeEvent(21, new Action1<Event>() {
            @Override
            public void call(Event event) {
                if (view != null) {
                    // The id argument must be a boxed Long, since this cast unboxes it directly.
                    long id = (long) event.getArg(1);
                    switch ((int) event.getFirstArg()) {
                        case 1:
                            view.onTaskPaused(id);
                            break;
                        case 5:
                            view.onTaskRemoved(id);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Event 22 carries the task id first and two ints after it, which are passed in that order
        // to onTaskProgress.
        observeEvent(22, new Action1<Event>() {
            @Override
            public void call(Event event) {
                if (view != null) {
                    long id = (long) event.getFirstArg();
                    view.onTaskProgress(id, (int) event.getArg(1), (int) event.getArg(2));
                }
            }
        });
    }
}
