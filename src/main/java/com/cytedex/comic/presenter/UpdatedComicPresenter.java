package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.callback.ComicPageView;

/**
 * Loads comics sorted by updated date descending, one page at a time, retrying twice 3000 apart.
 */
public class UpdatedComicPresenter extends BasePresenter<ComicPageView> {
    public void loadUpdatedPage(final boolean reset, int page) {
        view.onComplete();

        ShopApi api = new ApiClient().create();
        // The query string is already URL-encoded, with %20 for the space.
        subscriptions.a(api.getComicsByQuery("comics?q[sorts]=updated_date%20desc", page)
            .e(new RetryPolicy(2, 3000))
            .b(e.g.a_2.c())
            .a(e.a.b.a_2.a()).a(new e.c.b_2<ComicPage>() {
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
            })
        );
    }
}
