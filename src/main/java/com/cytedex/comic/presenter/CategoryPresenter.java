/*
 * Fetches the category list from the comic API and passes it, or the error, to an attached
 * CategoryView.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.ApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.model.Category;
import com.cytedex.comic.ui.callback.CategoryView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

public class CategoryPresenter extends BasePresenter<CategoryView> {
    public void loadCategories() {
        // Called synchronously, so attach must have run; the request itself starts only on
        // subscribe below.
        view.onLoadStarted();

        Observable<List<Category>> observable = new ApiClient().createComicApi().getCategories();
        // The request runs on the io scheduler, is resubscribed per RetryPolicy on failure, and
        // results come back on the main thread; the subscription joins subscriptions so detach
        // cancels it.
        subscriptions.add(observable
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<List<Category>>() {
                    @Override
                    public void call(List<Category> categories) {
                        if (view != null) {
                            view.onCategoriesLoaded(categories);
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
