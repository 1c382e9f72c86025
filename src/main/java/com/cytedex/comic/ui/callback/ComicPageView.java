package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.ComicPage;

/**
 * Result callbacks for a paged comic listing; listEmpty reports whether the loaded list came back
 * empty.
 */
public interface ComicPageView extends IndexSelectionView {
    void onComplete();

    void onError(Throwable th);

    void onPageLoaded(ComicPage result, boolean listEmpty);
}
