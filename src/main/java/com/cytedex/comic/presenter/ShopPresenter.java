/*
 * Loads one numbered page of shop ads from the comic API on the io scheduler and delivers it, or
 * the error, to the view on the main thread. The refresh flag is not read here; it is handed back
 * unchanged with the page.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.ShopPage;
import com.cytedex.comic.ui.callback.ShopView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShopPresenter extends BasePresenter<ShopView> {
    /**
     * onLoadStarted is called before the request starts. Requests are retried with
     * policy 2 and 3000, and results go to the view only while it is attached.
     */
    public void loadShopPage(final boolean refresh, final int page) {
        // Called with no null check, so a view must be attached when this runs.
        this.view.onLoadStarted();
        ApiClient apiClient = new ApiClient();
        final ShopApi shopApi = apiClient.createComicApi();
        // Kept in subscriptions with the presenter's other work. A new ApiClient and API object
        // are built on each call.
        subscriptions.add(
                shopApi.getShopAds(page)
                        .retryWhen(new RetryPolicy(2, 3000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ShopPage>() {
                            @Override
                            public void call(ShopPage shopPage) {
                                if (view != null) {
                                    view.onShopPageLoaded(refresh, shopPage);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (view != null) {
                                    view.onLoadError(throwable);
                                }
                            }
                        }));
    }
}
