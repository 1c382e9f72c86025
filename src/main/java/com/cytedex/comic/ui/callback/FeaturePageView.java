/*
 * Feature page callbacks: load start, the loaded result, or the failure cause.
 */
package com.cytedex.comic.ui.callback;

import com.cytedex.comic.model.FeaturePage;

public interface FeaturePageView extends BaseView {
    void onLoadStarted();

    void onFeaturePageLoaded(FeaturePage result);

    void onLoadError(Throwable th);
}
