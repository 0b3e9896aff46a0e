/*
 * Holds one Retrofit for the api host, with 15-second timeouts, request logging, Gson conversion
 * and RxJava2 call adapters. The host is read from GlobalUrl only when an instance is built.
 * getInstance keeps serving the old host until rebuild swaps in a new instance. Services already
 * made with create stay bound to the host they were made with.
 */
package com.torronex.gthkt.network;

import com.torronex.gthkt.preference.GlobalUrl;
import com.torronex.gthkt.util.GTLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the school's api host (GlobalUrl.getApiUrlHost()). Rebuilt when the host changes.
 */
public class RetrofitServiceManager {
    private static final int DEFAULT_TIME_OUT = 15;//秒

    /**
     * volatile, so a thread taking the unlocked fast path in getInstance sees a fully built
     * instance.
     */
    private static volatile RetrofitServiceManager sInstance;

    private final Retrofit mRetrofit;

    private RetrofitServiceManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Logs each request before it is sent; the chain then proceeds with it
                    // unchanged.
                    GTLog.logHttp(request);//日志模式下显示请求
                    return chain.proceed(request);
                })
                .build();

        mRetrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl(GlobalUrl.getApiUrlHost()))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static RetrofitServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitServiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 服务器地址变化后重新创建
     */
    public static void rebuild() {
        synchronized (RetrofitServiceManager.class) {
            // Replaces the instance even when one exists. It holds the same lock as getInstance,
            // so the two never build at the same time.
            sInstance = new RetrofitServiceManager();
        }
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * Retrofit needs the base url to end with "/"; the school hosts come without it.
     */
    static String baseUrl(String host) {
        return host.endsWith("/") ? host : host + "/";
    }
}
