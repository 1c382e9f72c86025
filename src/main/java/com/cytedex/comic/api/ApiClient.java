package com.cytedex.comic.api;

import b.ab;
import b.s;
import b.t;
import b.w;
import b.z;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.util.CommonUtils;

import d.a.a.i;
import d.n;

import java.io.IOException;

public class ApiClient {

    public static String API_BASE_URL = "http://api.reader.example/";

    public static String BACKUP_BASE_URL = "http://203.0.113.10:88/";

    public ShopApi createComicApi() {
        int cacheSize = 10 * 1024 * 1024;
        b.c_2 cache = new b.c_2(ComicApplication.instance.getCacheDir(), cacheSize);
        w.a_2 clientBuilder = new w.a_2().a(cache);
        clientBuilder.a(new t() {
            @Override
            public ab a(t.a_2 chain) throws IOException {
                z original = chain.a();
                s originalHttpUrl = original.a();
                s url = originalHttpUrl.o()
                        .a("package_name", ComicApplication.instance.getPackageName())
                        .a("version_code", String.valueOf(CommonUtils.getVersionCode(ComicApplication.instance)))
                        .a("version_name", String.valueOf(CommonUtils.getVersionName(ComicApplication.instance)))
                        .a("channel", String.valueOf(CommonUtils.getChannel(ComicApplication.instance)))
                        .a("sign", String.valueOf(CommonUtils.getSignature(ComicApplication.instance)))
                        .a("platform", "android")
                        .c();
                z request = original.e().a(url).b();
                Logger.debug("RestClient", "request url = %s", request.a().toString());
                return chain.a(request);
            }
        });
        return new n.a_2()
                .a(API_BASE_URL)
                .a(clientBuilder.a())
                .a(d.b.a.a_2.a())
                .a(i.a())
                .a()
                .a(ShopApi.class);
    }
}
