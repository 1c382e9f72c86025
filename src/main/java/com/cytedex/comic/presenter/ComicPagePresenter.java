/*
 * Loads one page of the comic list from the comic API and hands it to a ComicPageView, passing
 * reset through unchanged.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.callback.ComicPageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ComicPagePresenter extends BasePresenter<ComicPageView> {
    public void loadPage(final boolean reset, int page) {
        // Needs an attached view, as this runs before any network work.
        view.onLoadStarted();

        ShopApi api = new ApiClient().createComicApi();
        // Fetched on io, resubscribed per RetryPolicy on failure, delivered on the main thread,
        // and tracked in subscriptions so detach cancels it.
        subscriptions.add(api.getComicList(page).retryWhen(new RetryPolicy(2, 3000)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            new Action1<ComicPage>() {
                @Override
                public void call(ComicPage comicPage) {
                    if (view != null) {
                        view.onPageLoaded(comicPage, reset);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (view != null) {
                        view.onError(throwable);
                    }
                }
            }));
    }
}
