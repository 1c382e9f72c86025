package com.cytedex.comic.presenter;

import com.cytedex.comic.api.FriendApi;
import com.cytedex.comic.api.FriendApiClient;
import com.cytedex.comic.api.RetryPolicy;
import com.cytedex.comic.model.FriendPage;
import com.cytedex.comic.ui.callback.RecommendView;

public class FriendPresenter extends BasePresenter<RecommendView> {

    public void loadFriends() {
        FriendApi api = new FriendApiClient().create();
        subscriptions.a(api.getFriends()
                .e(new RetryPolicy(2, 3000))
                .b(e.g.a_2.c())
                .a(e.a.b.a_2.a())
                .a(new e.c.b_2<FriendPage>() {
                    @Override
                    public void a(FriendPage friendPage) {
                        if (view != null) {
                            view.onRecommendsLoaded(friendPage.data);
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
