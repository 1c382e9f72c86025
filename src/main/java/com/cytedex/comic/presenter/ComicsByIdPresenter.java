package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.ui.callback.ComicListView;

/**
 * Fetches comics by id list with two retries, 3000 apart.
 */
public class ComicsByIdPresenter extends BasePresenter<ComicListView> {
    public void loadComics(int[] ids) {
        ShopApi api = new ApiClient().create();
        subscriptions.a(api.getComicsByIds(ids).e(new RetryPolicy(2, 3000)).b(e.g.a_2.c()).a(e.a.b.a_2.a()).a(
                new e.c.b_2<ComicPage>() {
                    @Override
                    public void a(ComicPage comicPage) {
                        if (view != null) {
                            view.onComicsRefreshed(comicPage.entries);
                        }
                    }
                }, new e.c.b_2<Throwable>() {
                    @Override
                    public void a(Throwable e) {
                        // Unlike the success path, this does not check view, so an error after
                        // detach throws.
                        view.onLoadError(e);
                    }
                }));
    }
}
