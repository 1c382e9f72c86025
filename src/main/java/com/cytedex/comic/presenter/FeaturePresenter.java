/*
 * Loads the feature page from the comic API and passes it, or the error, to a FeaturePageView.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.ui.callback.FeaturePageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeaturePresenter extends BasePresenter<FeaturePageView> {
    public void loadFeatures() {
        // Sent synchronously, so the view must be attached before calling.
        view.onLoadStarted();

        ShopApi api = new ApiClient().createComicApi();
        // Fetched on io, resubscribed per RetryPolicy on failure, delivered on the main thread;
        // the subscription joins subscriptions so detach cancels it.
        subscriptions.add(api.getFeatures().retryWhen(new RetryPolicy(2, 3000)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Action1<FeaturePage>() {
                @Override
                public void call(FeaturePage featurePage) {
                    if (view != null) {
                        view.onFeaturePageLoaded(featurePage);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    // Skipped when detach has cleared the view.
                    if (view != null) {
                        view.onLoadError(e);
                    }
                }
            }));
    }
}
