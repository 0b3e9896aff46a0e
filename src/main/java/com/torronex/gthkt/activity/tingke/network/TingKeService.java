/*
 * Declares the Retrofit calls for listening courses and their records. Every call is a POST with
 * an Authorization header value and a Gson JsonObject body built by the caller. Each returns an
 * RxJava Observable of a BaseResponse, so nothing is sent until the caller subscribes.
 */
package com.torronex.gthkt.activity.tingke.network;

import com.google.gson.JsonObject;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.network.BaseResponse;
import com.torronex.gthkt.network.EmptyResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TingKeService {
    /**
     * Returns one page of courses as a TingKeList, with the paging fields filled from the
     * response.
     */
    @POST("/gt/teach/listen/course/app/list/v1.0")
    Observable<BaseResponse<TingKeList>>
    getTingKeList(
            @Header("Authorization") String token,
            @Body JsonObject jsonRequest);

    @POST("/gt/teach/listen/course/app/detail/v1.0")
    Observable<BaseResponse<ClassContent>>
    getTingKeClassDetail(
            @Header("Authorization") String token,
            @Body JsonObject jsonRequest);

    /**
     * Returns the records of one course, as bound by the comment rows of the course detail list.
     */
    @POST("/gt/teach/listen/course/app/record/list/v1.0")
    Observable<BaseResponse<TingKeCommentList>>
    getTingKeCommentList(
            @Header("Authorization") String token,
            @Body JsonObject jsonRequest);

    /**
     * Update, delete and report calls return an EmptyResponse payload, so only the BaseResponse
     * wrapper carries their result.
     */
    @POST("/gt/teach/listen/course/app/record/update/v1.0")
    Observable<BaseResponse<EmptyResponse>>
    updateTingKeComment(
            @Header("Authorization") String token,
            @Body JsonObject jsonRequest);

    @POST("/gt/teach/listen/course/app/record/delete/v1.0")
    Observable<BaseResponse<EmptyResponse>>
    deleteTingKeComment(
            @Header("Authorization") String token,
            @Body JsonObject jsonRequest);

    @POST("/gt/teach/listen/course/app/record/report/v1.0")
    Observable<BaseResponse<EmptyResponse>>
    uploadCommentOrWatchTime(
            @Header("Authorization") String token,
            @Body JsonObject jsonRequest);
}
