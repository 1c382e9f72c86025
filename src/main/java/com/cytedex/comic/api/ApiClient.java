/*
 * Builds the Retrofit client for ShopApi on an OkHttp client with a disk cache and an interceptor
 * that stamps app identity parameters onto every request. Those parameters are the package name,
 * version code and name, channel, signature and platform. The base URL is read from the mutable
 * static field only when Retrofit is built, so a change made by RetryPolicy reaches only clients
 * built afterwards. Bodies are parsed with Gson and calls come back as RxJava Observables.
 */
package com.cytedex.comic.api;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.util.CommonUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

public class ApiClient {

    /**
     * RetryPolicy overwrites this with BACKUP_BASE_URL on a retry; createComicApi reads it only at
     * build time.
     */
    public static String API_BASE_URL = "http://api.reader.example/";

    public static String BACKUP_BASE_URL = "http://203.0.113.10:88/";

    public ShopApi createComicApi() {
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache, kept in the app cache
        // directory.
        int cacheSize = 10 * 1024 * 1024;
        Cache cache = new Cache(ComicApplication.instance.getCacheDir(), cacheSize);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().cache(cache);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();
                // addQueryParameter appends rather than replaces, so a URL that already carries
                // one of these names ends up with that name twice.
                HttpUrl url = originalHttpUrl.newBuilder()
                        .addQueryParameter("package_name", ComicApplication.instance.getPackageName())
                        .addQueryParameter("version_code", String.valueOf(CommonUtils.getVersionCode(ComicApplication.instance)))
                        .addQueryParameter("version_name", String.valueOf(CommonUtils.getVersionName(ComicApplication.instance)))
                        .addQueryParameter("channel", String.valueOf(CommonUtils.getChannel(ComicApplication.instance)))
                        .addQueryParameter("sign", String.valueOf(CommonUtils.getSignature(ComicApplication.instance)))
                        .addQueryParameter("platform", "android")
                        .build();
                Request request = original.newBuilder().url(url).build();
                Logger.debug("RestClient", "request url = %s", request.url().toString());
                return chain.proceed(request);
            }
        });
        return new Retrofit.Builder()
                .baseUrl(API_BASE_URL)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ShopApi.class);
    }
}
