/*
 * Declares the HTTP calls for these screens as a Retrofit interface. Every method POSTs and sends
 * the caller's token in the Authorization header. Every result is an RxJava Observable of
 * BaseResponse wrapping the typed payload, and calls that only report success use EmptyResponse.
 * Every call except uploadComment sends a JSON object as the body; uploadComment sends a multipart
 * form. Paths start with a slash, so Retrofit resolves them from the host root of its base URL.
 */
package com.torronex.gthkt.activity.xunke.network;

import com.google.gson.JsonObject;
import com.torronex.gthkt.model.ClassContent;
import com.torronex.gthkt.network.BaseResponse;
import com.torronex.gthkt.network.EmptyResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface XunKeService {

    @POST("/gt/research/course/patrol/app/list/v1.0")
    Observable<BaseResponse<XunKeList>> getXunKeList(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("/gt/research/course/patrol/app/detail/v1.0")
    Observable<BaseResponse<ClassContent>> getXunKeClassDetail(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("/gt/research/course/patrol/app/record/list/v1.0")
    Observable<BaseResponse<XunKeCommentList>> getXunKeCommentList(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("/gt/research/course/patrol/app/record/delete/v1.0")
    Observable<BaseResponse<EmptyResponse>> deleteXunKeComment(@Header("Authorization") String token, @Body JsonObject jsonObject);

    @POST("/gt/research/course/patrol/app/record/update/v1.0")
    Observable<BaseResponse<EmptyResponse>> updateXunKeComment(@Header("Authorization") String token, @Body JsonObject jsonObject);

    /**
     * Each map key becomes the name of a form part, with its RequestBody as the content.
     */
    @Multipart
    @POST("/gt/research/course/patrol/app/record/report/v1.0")
    Observable<BaseResponse<EmptyResponse>> uploadComment(@Header("Authorization") String token, @PartMap Map<String, RequestBody> map);

    @POST("/gt/affairs/grade/app/list/v1.0")
    Observable<BaseResponse<XunKeGradeList>> getXunKeGradeList(@Header("Authorization") String token, @Body JsonObject jsonObject);
}
