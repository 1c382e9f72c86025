/*
 * Fetches comics for a set of ids from the comic API and delivers the page's entries to a
 * ComicListView; FavoritePresenter and HistoryPresenter extend it.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.callback.ComicListView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ComicsByIdPresenter extends BasePresenter<ComicListView> {
    public void loadComics(int[] ids) {
        ShopApi api = new ApiClient().createComicApi();
        // Unlike the page presenters, no onLoadStarted is sent; the request runs on io with
        // RetryPolicy retries and reports back on the main thread.
        subscriptions.add(api.getComicsByIds(ids).retryWhen(new RetryPolicy(2, 3000)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<ComicPage>() {
                    @Override
                    public void call(ComicPage comicPage) {
                        if (view != null) {
                            // Only the entries of the returned ComicPage are passed on.
                            view.onComicsRefreshed(comicPage.entries);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.onLoadError(e);
                    }
                }));
    }
}
