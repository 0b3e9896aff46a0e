/*
 * Retrofit interface with four POST calls for the lesson-evaluation activity: fetch the paged
 * list, fetch a lesson's indicators, fetch a lesson's detail, and submit indicator results. Each
 * call takes the token as the Authorization header and a caller-built JsonObject as the body, and
 * emits a BaseResponse wrapping PingKeList, PingKeClassIndicator, ClassContent or EmptyResponse.
 * The body fields are not fixed here, so callers must build the JSON the server expects.
 */
package com.torronex.gthkt.activity.pingke.network;

import com.google.gson.JsonObject;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.network.BaseResponse;
import com.torronex.gthkt.network.EmptyResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PingKeService {

    @POST("/gt/research/course/evaluation/activity/app/list/v1.0")
    Observable<BaseResponse<PingKeList>> getPingKeList(@Header("Authorization") String token,
                @Body JsonObject jsonRequest);


    @POST("/gt/research/course/evaluation/activity/app/indicators/v1.0")
    Observable<BaseResponse<PingKeClassIndicator>> getPingKeClassIndicatorList(@Header("Authorization") String token,
                                                                               @Body JsonObject jsonRequest);


    @POST("/gt/research/course/evaluation/activity/app/detail/v1.0")
    Observable<BaseResponse<ClassContent>> getPingKeClassDetail(@Header("Authorization") String token,
                                                                @Body JsonObject jsonRequest);

    /**
     * Only the success or failure of the call is useful here, since the wrapped body is an
     * EmptyResponse.
     */
    @POST("/gt/research/course/evaluation/activity/app/evaluate/v1.0")
    Observable<BaseResponse<EmptyResponse>> submitPingKeClassIndicatorResult(@Header("Authorization") String token,
                                                                @Body JsonObject jsonRequest);
}
