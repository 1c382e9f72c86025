/*
 * List callbacks where loads and refreshes report results and errors separately, plus a signal for
 * an empty list.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.Comic;

import java.util.List;

public interface ComicListView extends BaseView {

    void onListEmpty();

    void onComicsLoaded(List<Comic> comic);

    void onLoadError(Throwable th);

    void onComicsRefreshed(List<Comic> comic);

    void onRefreshError(Throwable th);
}
