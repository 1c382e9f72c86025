/*
 * Drives the comic reader. It builds a ChapterNavigator over a comic's chapters, loads one
 * chapter's pages at a time for the view, saves reading history, and computes the tap regions.
 * openComic must run first, because it sets comic and navigator, which the other methods use.
 * loadPages takes stored pages for complete chapters and otherwise fetches from the API. loadState
 * blocks overlapping loads and tells the callback which view method and navigator move to use. The
 * navigator advances only once pages arrive, through the take call that matches the earlier peek.
 */
package com.cytedex.comic.presenter;

import android.content.res.Configuration;
import android.graphics.RectF;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.core.DownloadPathResolver;
import com.cytedex.comic.dao.DatabaseMaster;
import com.cytedex.comic.dao.History;
import com.cytedex.comic.dao.HistoryDao;
import com.cytedex.comic.dao.SourceHistory;
import com.cytedex.comic.dao.SourceHistoryDao;
import com.cytedex.comic.event.Event;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.ChapterNavigator;
import com.cytedex.comic.ui.adapter.entity.SectionEntity;
import com.cytedex.comic.ui.callback.ReaderView;
import com.cytedex.comic.util.CommonUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ReaderPresenter extends BasePresenter<ReaderView> {
    /**
     * Once either flag turns false it stays false for this presenter, since nothing here sets it
     * back, so later requests in that direction are ignored.
     */
    private boolean hasNextChapter = true, hasPreviousChapter = true;
    private ChapterNavigator navigator;
    /**
     * 1 init
     * 2 more previous
     * 3 more after
     */
    private int loadState = 1;

    /**
     * Set by openComic. saveHistory and saveSourceHistory read its fields, so they must not run
     * before a comic is opened.
     */
    private Comic comic;

    /**
     * Fetches the chapter's pages from the comic API by comic id and chapter index, retrying
     * through RetryPolicy(2, 3000) before an error reaches the subscriber.
     */
    private Observable<Chapter> fetchChapter(final Chapter chapter) {
        return new ApiClient().createComicApi().getChapter(chapter.comicId, chapter.index)
                .retryWhen(new RetryPolicy(2, 3000));
    }

    /**
     * Reads a complete chapter's pages through DownloadPathResolver instead of the network.
     */
    private Observable<Chapter> loadChapter(Comic comic, Chapter chapter) {
        return DownloadPathResolver.loadPages(comic, chapter);
    }

    /**
     * Only hands the chapter to the view; no pages are loaded here.
     */
    private void openChapter(final Chapter chapter, boolean reverse) {
        this.view.onChapterLoaded(chapter);
    }

    /**
     * Upserts the per-source reading position. The row is keyed on the comic id together with the
     * chapter's comic id as source id, so each source of a comic keeps its own chapter index and
     * page.
     */
    private void saveSourceHistory(Chapter chapter, int comicId, int index, int page) {
        SourceHistoryDao sourceHistoryDao = DatabaseMaster.instance().getSourceHistoryDao();
        SourceHistory sourceHistory = sourceHistoryDao
                .queryBuilder()
                .where(SourceHistoryDao.Properties.ComicId.eq(comicId),
                        SourceHistoryDao.Properties.SourceId.eq(chapter.comicId))
                .limit(1)
                .unique();
        // A first save gets a create time; later saves keep it and only move the update time.
        if (sourceHistory == null) {
            sourceHistory = new SourceHistory();
            sourceHistory.setCreateTime(new Date());
        }

        sourceHistory.setComicId(comicId);
        sourceHistory.setSourceId(chapter.comicId);
        sourceHistory.setSourceName(this.comic.source);
        sourceHistory.setIndex(chapter != null ? chapter.index : index);
        sourceHistory.setPage(page);
        sourceHistory.setTitle(chapter != null ? chapter.getShortName(this.comic.name) : this.comic.name);
        sourceHistory.setUpdateTime(new Date());
        // insertOrReplace writes back the found row or inserts the new one.
        sourceHistoryDao.insertOrReplace(sourceHistory);
    }

    /**
     * Work runs on the io scheduler and the callback on the main thread, where it reads loadState
     * to decide where the result goes.
     */
    private void loadPages(final Comic comic, final Chapter chapter) {
        (chapter.isComplete ? loadChapter(comic, chapter) : fetchChapter(chapter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Chapter>() {
                    @Override
                    public void call(Chapter loaded) {
                        chapter.pages = loaded.pages;
                        if (chapter != null && chapter.pages != null && chapter.pages.size() > 0) {
                            List<SectionEntity> urls = new LinkedList<>();
                            for (int i = 0; i < chapter.pages.size(); i++) {
                                // Page numbers start at 1, so the page at list index 2 becomes
                                // ImageUrl number 3.
                                urls.add(new SectionEntity(1, new ImageUrl(i + 1, chapter.pages.get(i).url, false, chapter.index)));
                            }

                            switch (loadState) {
                                // The first load after openComic: the view gets both the chapter
                                // and its initial pages, and the navigator commits with
                                // takePrevious, as in case 3.
                                case 1:
                                    navigator.takePrevious();
                                    if (view != null) {
                                        view.onChapterLoaded(chapter);
                                        view.onInitPagesLoaded(urls);
                                    }
                                    break;
                                // Paired with loadPreviousChapter, which peeked with peekNext;
                                // takeNext commits that move now that the pages exist.
                                case 2:
                                    navigator.takeNext();
                                    if (view != null) {
                                        view.onPrevPagesLoaded(urls);
                                    }
                                    break;
                                // Paired with loadNextChapter, which peeked with peekPrevious.
                                case 3:
                                    navigator.takePrevious();
                                    if (view != null) {
                                        view.onNextPagesLoaded(urls);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Back to idle after any result; an empty chapter leaves the navigator
                        // where it was, so the next load asks for the same chapter again.
                        loadState = 0;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the view is told the load failed, and the next load may
                        // try the same chapter again.
                        loadState = 0;
                        if (view != null) {
                            view.onLoadFailed();
                        }
                    }
                });
    }

    /**
     * Writes the comic-level history row, then the per-source row; nothing is saved when chapter
     * is null.
     */
    public void saveHistory(Chapter chapter, int comicId, int index, int page) {
        if (chapter != null) {
            HistoryDao historyDao = DatabaseMaster.instance().getHistoryDao();
            History history = historyDao
                    .queryBuilder()
                    .where(HistoryDao.Properties.ComicId.eq(comicId))
                    .unique();
            // A new row is added only after making room. Once 25 or more rows exist, the last row
            // returned by loadAll is deleted first, so a table holding 25 rows stays at 25.
            if (history == null) {
                history = new History();
                history.setComicId(comicId);
                List<History> histories = historyDao.loadAll();
                if (histories != null && histories.size() >= 25) {
                    historyDao.delete(histories.remove(histories.size() - 1));
                }
            }


            // The fields come from the comic passed to openComic, and the update time set below is
            // the key MainPresenter.openLatestHistory sorts on.
            history.setCoverUrl(comic.cover);
            history.setTitle(comic.name);
            history.setAuthor(comic.author);
            history.setIndex(chapter != null ? chapter.index : index);
            history.setDesc(comic.description);
            history.setGenre(comic.genre);
            history.setStatus(comic.status);
            history.setTrackUrl(comic.trackUrl);
            history.setTags(CommonUtils.join(",", comic.tags));
            history.setScore(comic.ratings);
            history.setUpdateTime(new Date());
            historyDao.insertOrReplace(history);

            saveSourceHistory(chapter, comicId, index, page);
        }
    }

    /**
     * initIndex must be a valid index into comic.chapters. A first call runs with loadState still
     * at its initial 1, so the callback takes the initial path and calls onInitPagesLoaded.
     */
    public void openComic(final Comic comic, final int initIndex) {
        this.comic = comic;
        Chapter[] chapters = this.comic.chapters.toArray(new Chapter[this.comic.chapters.size()]);
        navigator = new ChapterNavigator(chapters, initIndex);
        loadPages(this.comic, chapters[initIndex]);
    }

    @Override
    protected void subscribeEvents() {
        // Event 121 carries an ImageUrl as its first argument and a Semaphore as its second; both
        // are passed straight to the view.
        observeEvent(121, new Action1<Event>() {
            @Override
            public void call(Event imageLoadEvent) {
                view.onImageLoaded((ImageUrl) imageLoadEvent.getFirstArg(),
                        (Semaphore) imageLoadEvent.getArg(1));
            }
        });
    }

    /**
     * Requests the chapter after the current one, which the navigator reaches through its previous
     * side. Calls are ignored while any load runs, the first load included, because loadState
     * becomes 0 only after a result or an error.
     */
    public void loadNextChapter() {
        Logger.debug("ReaderPresenter", "loadNext");
        if (loadState == 0 && hasNextChapter) {
            final Chapter chapter = navigator.peekPrevious();
            if (chapter != null) {
                // Setting the state before starting the load keeps a second call from starting
                // another one until the callback resets it.
                loadState = 3;
                loadPages(this.comic, chapter);
                if (view != null) {
                    view.onNextChapterRequested();
                }
            } else {
                // There is no chapter on that side, so the view is told once and further calls
                // stop at the flag check.
                hasNextChapter = false;
                if (view != null) {
                    view.onNoNextChapter();
                }
            }

        }
    }

    /**
     * Mirror of loadNextChapter that uses the navigator's next side and loadState 2.
     */
    public void loadPreviousChapter() {
        if (loadState == 0 && hasPreviousChapter) {
            final Chapter chapter = navigator.peekNext();
            if (chapter != null) {
                loadState = 2;
                loadPages(this.comic, chapter);
                if (view != null) {
                    view.onPrevChapterRequested();
                }
            } else {
                hasPreviousChapter = false;
                if (view != null) {
                    view.onNoPrevChapter();
                }
            }
        }

    }

    /**
     * Moves the navigator at once without loading pages; moveBackward here matches peekPrevious in
     * loadNextChapter.
     */
    public void jumpToNextChapter() {
        Logger.debug("ReaderPresenter", "toNextChapter");
        final Chapter chapter = navigator.moveBackward();
        if (chapter != null) {
            openChapter(chapter, true);
        }
    }

    /**
     * Moves forward to the previous chapter and only reports it to the view.
     */
    public void jumpToPreviousChapter() {
        final Chapter chapter = navigator.moveForward();
        if (chapter != null) {
            openChapter(chapter, false);
        }
    }

    /**
     * Returns the middle third of the screen in both directions. When orientation is 0, height is
     * used across and width down; otherwise it is the reverse. With width 1080 and height 1920,
     * the else branch gives left 360, top 640, right 720 and bottom 1280.
     */
    public RectF centerTouchRect() {
        int left, top, right, bottom;
        Configuration mConfiguration = getContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == 0) {
            left = CommonUtils.getScreenHeight(getContext()) * 1 / 3;
            top = CommonUtils.getScreenWidth(getContext()) * 1 / 3;
            right = CommonUtils.getScreenHeight(getContext()) * 2 / 3;
            bottom = CommonUtils.getScreenWidth(getContext()) * 2 / 3;
        } else {
            left = CommonUtils.getScreenWidth(getContext()) * 1 / 3;
            top = CommonUtils.getScreenHeight(getContext()) * 1 / 3;
            right = CommonUtils.getScreenWidth(getContext()) * 2 / 3;
            bottom = CommonUtils.getScreenHeight(getContext()) * 2 / 3;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Right third of the screen over its full height. With width 1080 and height 1920 outside the
     * orientation 0 case, this gives left 720, right 1080 and bottom 1920.
     */
    public RectF rightTouchRect() {
        int left, top, right, bottom;
        top = 0;
        Configuration mConfiguration = getContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == 0) {
            left = CommonUtils.getScreenHeight(getContext()) * 2 / 3;
            right = CommonUtils.getScreenHeight(getContext());
            bottom = CommonUtils.getScreenWidth(getContext());
        } else {
            left = CommonUtils.getScreenWidth(getContext()) * 2 / 3;
            right = CommonUtils.getScreenWidth(getContext());
            bottom = CommonUtils.getScreenHeight(getContext());
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Left third over the full height; a screen 1080 across gives right 360.
     */
    public RectF leftTouchRect() {
        int left, top, right, bottom;
        top = 0;
        left = 0;
        Configuration mConfiguration = getContext().getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == 0) {
            right = CommonUtils.getScreenHeight(getContext()) * 1 / 3;
            bottom = CommonUtils.getScreenWidth(getContext());
        } else {
            right = CommonUtils.getScreenWidth(getContext()) * 1 / 3;
            bottom = CommonUtils.getScreenHeight(getContext());
        }
        return new RectF(left, top, right, bottom);
    }
}
