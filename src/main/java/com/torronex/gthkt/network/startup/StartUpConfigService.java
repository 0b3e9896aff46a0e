/*
 * Retrofit interface that fetches /config.json, wrapped in BaseResponse, as an RxJava Observable.
 */
package com.torronex.gthkt.network.startup;

import com.torronex.gthkt.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface StartUpConfigService {
    @GET("/config.json")
    Observable<BaseResponse<StartupConfig>> getConfig();
}
