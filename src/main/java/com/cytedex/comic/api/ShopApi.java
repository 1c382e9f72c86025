/*
 * Retrofit description of the comic and ad endpoints: features, single comics and chapters, paged
 * lists, categories and ads. Each is returned as an RxJava Observable parsed by the converter that
 * ApiClient sets.
 */
package com.cytedex.comic.api;

import com.cytedex.comic.model.Category;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.model.ShopPage;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

import java.util.List;

public interface ShopApi {

    @GET("comics/features")
    Observable<FeaturePage> getFeatures();

    @GET("comics/{comicId}")
    Observable<Comic> getComic(@Path("comicId") int id);

    @GET("comics/{comicId}/{chapterId}")
    Observable<Chapter> getChapter(@Path("comicId") int id,
                                   @Path("chapterId") int section);

    @GET
    Observable<ComicPage> getPageByUrl(@Url String url, @Query("page") int page);

    /**
     * Retrofit adds one q[id_in][] parameter per array element, so ids {3, 7} become
     * q[id_in][]=3&q[id_in][]=7 before encoding.
     */
    @GET("comics/")
    Observable<ComicPage> getComicsByIds(@Query("q[id_in][]") int[] q);

    @GET("comics/categories")
    Observable<List<Category>> getCategories();

    @GET("comics/")
    Observable<ComicPage> getComicList(@Query("page") int page);

    @GET
    Observable<ComicPage> getPageListByUrl(@Url String url, @Query("page") int page);

    @GET("ads/")
    Observable<ShopPage> getShopAds(@Query("page") int page);

}
