/*
 * Builds the Retrofit client for RecommendApi, wiring an OkHttp interceptor that adds the app
 * package name to each request and logs the final URL. Unlike ApiClient, it has no response cache,
 * sends only that one parameter, and uses its own fixed base URL. Gson parses bodies and calls
 * come back as RxJava Observables.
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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

public class RecommendApiClient {

    public static String RECOMMEND_BASE_URL = "https://suggest.example/";

    public RecommendApi createRecommendApi() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();
                // OkHttp requests are immutable, so the URL and request are rebuilt, and only the
                // rebuilt request passed to proceed carries the parameter.
                HttpUrl url = originalHttpUrl.newBuilder()
                        .addQueryParameter("package_name", ComicApplication.instance.getPackageName())
                        .build();
                Request request = original.newBuilder().url(url).build();
                Logger.debug("RestClient", "request url = %s", request.url().toString());
                return chain.proceed(request);
            }
        });
        return new Retrofit.Builder()
                .baseUrl(RECOMMEND_BASE_URL)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RecommendApi.class);
    }

}
