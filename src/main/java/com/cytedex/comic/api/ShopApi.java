package com.cytedex.comic.api;

import com.cytedex.comic.model.Category;
import com.cytedex.comic.model.Chapter;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.model.ShopPage;

import d.c.f;
import d.c.s;
import d.c.t;
import d.c.x;

import java.util.List;

public interface ShopApi {

    @f(a = "comics/features")
    e.e_2<FeaturePage> getFeatures();

    @f(a = "comics/{comicId}")
    e.e_2<Comic> getComic(@s(a = "comicId") int id);

    @f(a = "comics/{comicId}/{chapterId}")
    e.e_2<Chapter> getChapter(@s(a = "comicId") int id,
                              @s(a = "chapterId") int section);

    @f
    e.e_2<ComicPage> getPageByUrl(@x String url, @t(a = "page") int page);

    @f(a = "comics/")
    e.e_2<ComicPage> getComicsByIds(@t(a = "q[id_in][]") int[] q);

    @f(a = "comics/categories")
    e.e_2<List<Category>> getCategories();

    @f(a = "comics/")
    e.e_2<ComicPage> getComicList(@t(a = "page") int page);

    @f
    e.e_2<ComicPage> getPageListByUrl(@x String url, @t(a = "page") int page);

    @f(a = "ads/")
    e.e_2<ShopPage> getShopAds(@t(a = "page") int page);

}
