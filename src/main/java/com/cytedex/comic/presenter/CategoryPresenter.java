package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.model.Category;
import com.cytedex.comic.ui.callback.CategoryView;

import java.util.List;

/**
 * Loads categories with two retries, 3000 apart; callbacks run on the main thread.
 */
public class CategoryPresenter extends BasePresenter<CategoryView> {
    public void loadCategories() {
        // Signalled before the request, not after it completes.
        view.onComplete();

        e.e_2<List<Category>> observable = new ApiClient().create().getCategories();
        subscriptions.a(observable
                .e(new RetryPolicy(2, 3000))
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a()).a(
                new e.c.b_2<List<Category>>() {
                    @Override
                    public void a(List<Category> categories) {
                        if (view != null) {
                            view.onCategoriesLoaded(categories);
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
