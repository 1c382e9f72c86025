package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.ComicPage;

/**
 * Result callbacks for a paged comic listing; isRefresh tells whether the page replaces the list
 * or is added to it.
 */
public interface ComicPageView extends BaseView {
    void onLoadStarted();

    void onError(Throwable th);

    void onPageLoaded(ComicPage result, boolean isRefresh);
}
