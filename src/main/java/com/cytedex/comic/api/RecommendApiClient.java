package com.cytedex.comic.api;

import b.ab;
import b.s;
import b.t;
import b.w;
import b.z;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;

import d.a.a.i;
import d.n;

import java.io.IOException;

public class RecommendApiClient {

    public static String RECOMMEND_BASE_URL = "https://suggest.example/";

    public RecommendApi createRecommendApi() {
        w.a_2 clientBuilder = new w.a_2();
        clientBuilder.a(new t() {
            @Override
            public ab a(t.a_2 chain) throws IOException {
                z original = chain.a();
                s originalHttpUrl = original.a();
                s url = originalHttpUrl.o()
                        .a("package_name", ComicApplication.instance.getPackageName())
                        .c();
                z request = original.e().a(url).b();
                Logger.debug("RestClient", "request url = %s", request.a().toString());
                return chain.a(request);
            }
        });
        return new n.a_2()
                .a(RECOMMEND_BASE_URL)
                .a(clientBuilder.a())
                .a(d.b.a.a_2.a())
                .a(i.a())
                .a()
                .a(RecommendApi.class);
    }

}
