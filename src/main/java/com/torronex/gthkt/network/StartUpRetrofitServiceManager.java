/*
 * Holds a single Retrofit for the startup config host, built like RetrofitServiceManager's but
 * without the logging interceptor. Its write timeout is left at OkHttp's default. There is no
 * rebuild here, so the host read from GlobalUrl at first use is kept for the life of the process.
 */
package com.torronex.gthkt.network;

import com.torronex.gthkt.preference.GlobalUrl;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the startup config host (GlobalUrl.getStartUpHost()).
 */
public class StartUpRetrofitServiceManager {
    private static final int DEFAULT_TIME_OUT = 15;//秒

    /**
     * volatile for the double-checked locking in getInstance, so no thread sees a half-built
     * instance.
     */
    private static volatile StartUpRetrofitServiceManager sInstance;

    private final Retrofit mRetrofit;

    private StartUpRetrofitServiceManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .build();

        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(RetrofitServiceManager.baseUrl(GlobalUrl.getStartUpHost()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static StartUpRetrofitServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (StartUpRetrofitServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new StartUpRetrofitServiceManager();
                }
            }
        }
        return sInstance;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
