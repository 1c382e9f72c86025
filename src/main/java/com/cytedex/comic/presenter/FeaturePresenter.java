package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.api.ShopApi;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.ui.callback.FeaturePageView;

public class FeaturePresenter extends BasePresenter<FeaturePageView> {
    public void loadFeatures() {
        view.onComplete();

        ShopApi api = new ApiClient().create();
        subscriptions.a(api.getFeatures().e(new RetryPolicy(2, 3000)).b(e.g.a_2.c()).a(e.a.b.a_2.a()).a(
            new e.c.b_2<FeaturePage>() {
                @Override
                public void a(FeaturePage featurePage) {
                    if (view != null) {
                        view.onFeaturePageLoaded(featurePage);
                    }
                }
            }, new e.c.b_2<Throwable>() {
                @Override
                public void a(Throwable e) {
                    if (view != null) {
                        view.onLoadError(e);
                    }
                }
            }));
    }
}
