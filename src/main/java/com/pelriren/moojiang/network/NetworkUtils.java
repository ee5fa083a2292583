package com.pelriren.moojiang.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the backend: JSON answers parsed by Gson into the beans, each call
 * an RxJava 2 Observable. One OkHttp client is shared by all of them.
 */
public class NetworkUtils {
    private static volatile NetworkUtils mNetworkUtils = null;
    private final OkHttpClient okHttpClient;

    private NetworkUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static NetworkUtils getInstance() {
        if (mNetworkUtils == null) {
            synchronized (NetworkUtils.class) {
                if (mNetworkUtils == null) {
                    mNetworkUtils = new NetworkUtils();
                }
            }
        }
        return mNetworkUtils;
    }

    /**
     * A builder for the given server address (e.g. Const.BASE_URL); the caller builds it and
     * creates ApiService from it.
     */
    public Retrofit.Builder getBuilder(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
