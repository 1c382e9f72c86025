/*
 * Callbacks a reader screen receives: requests and dead ends for the previous and next chapters, a
 * failure signal, the loaded chapter, page lists for the first load and for each direction, and
 * single images that arrive with a semaphore.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.ImageUrl;
import com.cytedex.comic.ui.adapter.entity.SectionEntity;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Reader callbacks covering chapter navigation, load failures and page delivery.
 */
public interface ReaderView extends BaseView {
    void onPrevChapterRequested();

    void onNoPrevChapter();

    void onNextChapterRequested();

    void onNoNextChapter();

    void onLoadFailed();

    void onChapterLoaded(Chapter chapter);

    void onInitPagesLoaded(List<SectionEntity> pageEntities);

    void onPrevPagesLoaded(List<SectionEntity> pageEntities);

    void onNextPagesLoaded(List<SectionEntity> pageEntities);

    void onImageLoaded(ImageUrl result, Semaphore semaphore);
}
