/*
 * Recommendation callbacks: the loaded list or the cause of failure.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.Recommend;

import java.util.List;

public interface RecommendView extends BaseView {
    void onLoadError(Throwable th);

    void onRecommendsLoaded(List<Recommend> list);
}
