package com.cytedex.comic.api;

import com.cytedex.comic.model.FriendPage;

import d.c.f;

public interface RecommendApi {

    @f(a = "api/v2/app_recommend/pull")
    e.e_2<FriendPage> getRecommendFeed();

}
