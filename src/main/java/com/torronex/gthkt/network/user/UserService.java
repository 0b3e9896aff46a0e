/*
 * Retrofit interface for the user account endpoints, each returning an RxJava Observable of a
 * BaseResponse. Login and captcha requests send a JSON body, while the relogin and disable calls
 * pass the token in the Authorization header.
 */
package com.torronex.gthkt.network.user;

import com.google.gson.JsonObject;
import com.torronex.gthkt.network.BaseResponse;
import com.torronex.gthkt.network.EmptyResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface UserService {

    @POST("/gt/login/v1.0")
    Observable<BaseResponse<LoginResponse>> login(@Body JsonObject json);

    @POST("/gt/phone/code/v1.0")
    Observable<BaseResponse<EmptyResponse>> getCaptchaCode(@Body JsonObject json);

    @POST("/gt/app/relogin/v1.0")
    Observable<BaseResponse<LoginResponse>> userLoginCheck(@Header("Authorization") String token);

    @GET("/gt/app/user/disable/v1.0")
    Observable<BaseResponse<EmptyResponse>> userDisable(@Header("Authorization") String token);
}
