/*
 * Supplies one shared transformer that subscribes upstream on RxJava's io scheduler and delivers
 * its results on the Android main thread.
 */
package com.torronex.gthkt.network;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

//请求在io线程执行，结果回到主线程
public class SchedulerProvider {
    private static final SchedulerProvider sInstance = new SchedulerProvider();

    private SchedulerProvider() {
    }

    public static SchedulerProvider getInstance() {
        return sInstance;
    }

    /**
     * Applied through compose(); each call returns a new transformer.
     */
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
