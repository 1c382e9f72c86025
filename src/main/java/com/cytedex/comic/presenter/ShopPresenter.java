package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ShopPage;
import com.cytedex.comic.ui.callback.ShopView;

public class ShopPresenter extends BasePresenter<ShopView> {
    /**
     * onComplete is called before the request starts, not after it ends. Requests are retried with
     * policy 2 and 3000, and results go to the view only while it is attached.
     */
    public void loadShopPage(final boolean refresh, final int page) {
        this.view.onComplete();
        ApiClient apiClient = new ApiClient();
        final ShopApi shopApi = apiClient.getShopApi();
        // Adding to subscriptions ties the request to this presenter's lifetime.
        subscriptions.a(
                shopApi.getShopPage(page)
                        .e(new RetryPolicy(2, 3000))
                        .b(e.g.a_2.c())
                        .a(e.a.b.a_2.a())
                        .a(new e.c.b_2<ShopPage>() {
                            @Override
                            public void a(ShopPage shopPage) {
                                if (view != null) {
                                    view.onShopPageLoaded(refresh, shopPage);
                                }
                            }
                        }, new e.c.b_2<Throwable>() {
                            @Override
                            public void a(Throwable throwable) {
                                if (view != null) {
                                    view.onLoadError(throwable);
                                }
                            }
                        }));
    }
}
