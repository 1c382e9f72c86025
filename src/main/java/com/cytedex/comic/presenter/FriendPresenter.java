/*
 * Loads the recommendation feed through RecommendApiClient, not the comic ApiClient, and hands its
 * data list to a RecommendView.
 */
package com.cytedex.comic.presenter;

import com.cytedex.comic.api.RecommendApi;
import com.cytedex.comic.api.RecommendApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.model.FriendPage;
import com.cytedex.comic.ui.callback.RecommendView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FriendPresenter extends BasePresenter<RecommendView> {

    public void loadFriends() {
        RecommendApi api = new RecommendApiClient().createRecommendApi();
        // No onLoadStarted is sent; the request runs on io with RetryPolicy retries, results
        // arrive on the main thread, and detach cancels it through subscriptions.
        subscriptions.add(api.getRecommendFeed()
                .retryWhen(new RetryPolicy(2, 3000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendPage>() {
                    @Override
                    public void call(FriendPage friendPage) {
                        if (view != null) {
                            // Only the page's data field reaches the view.
                            view.onRecommendsLoaded(friendPage.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (view != null) {
                            // Errors reach the view only while it is attached.
                            view.onLoadError(e);
                        }
                    }
                }));
    }
}
