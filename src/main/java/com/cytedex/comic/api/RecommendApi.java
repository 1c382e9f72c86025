/*
 * Retrofit interface with one GET call that returns the recommendation feed as a FriendPage
 * Observable.
 */
package com.cytedex.comic.api;

import com.cytedex.comic.model.FriendPage;

import retrofit2.http.GET;
import rx.Observable;

public interface RecommendApi {

    @GET("api/v2/app_recommend/pull")
    Observable<FriendPage> getRecommendFeed();

}
