/*
 * Loads pages of comics from a fixed list query whose parameter asks for sorting by updated_date
 * descending, and hands each page to a ComicPageView with reset passed through.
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

public class UpdatedComicPresenter extends BasePresenter<ComicPageView> {
    public void loadUpdatedPage(final boolean reset, int page) {
        // Runs synchronously, so the view must be attached first.
        view.onLoadStarted();

        ShopApi api = new ApiClient().createComicApi();
        // The %20 in the query is an encoded space; the page is fetched on io with RetryPolicy
        // retries and delivered on the main thread.
        subscriptions.add(api.getPageListByUrl("comics?q[sorts]=updated_date%20desc", page)
            .retryWhen(new RetryPolicy(2, 3000))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ComicPage>() {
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
            })
        );
    }
}
