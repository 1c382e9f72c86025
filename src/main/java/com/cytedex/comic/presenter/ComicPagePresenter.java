package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.callback.ComicPageView;

/**
 * Loads one page of comics, retrying twice with 3000 between tries.
 */
public class ComicPagePresenter extends BasePresenter<ComicPageView> {
    public void loadPage(final boolean reset, int page) {
        // Called before the request starts, not when it ends.
        view.onComplete();

        ShopApi api = new ApiClient().create();
        // Network runs off the main thread; results are delivered on the Android main thread.
        subscriptions.a(api.getComics(page).e(new RetryPolicy(2, 3000)).b(e.g.a_2.c()).a(e.a.b.a_2.a()).a(
            new e.c.b_2<ComicPage>() {
                @Override
                public void a(ComicPage comicPage) {
                    if (view != null) {
                        view.onPageLoaded(comicPage, reset);
                    }
                }
            }, new e.c.b_2<Throwable>() {
                @Override
                public void a(Throwable throwable) {
                    if (view != null) {
                        view.onError(throwable);
                    }
                }
            }));
    }
}
