/*
 * Retrofit interface for the timetable endpoints. Each method posts a JSON body with the user
 * token in the Authorization header and returns an RxJava Observable. That Observable carries a
 * BaseResponse wrapping the parsed teacher classes, class weeks or teacher timetable.
 */
package com.torronex.gthkt.activity.kebiao.network;

import com.google.gson.JsonObject;
import com.torronex.gthkt.network.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface KeBiaoService {
    // /gt/affairs/class/teacher/app/gradeclass/v1.0
    @POST("/gt/affairs/class/teacher/app/gradeclass/v1.0")
    Observable<BaseResponse<TeacherClass>> getTeacherClass(@Header("Authorization") String userToken, @Body JsonObject data);

    // /gt/affairs/schedule/app/weeks/v1.0
    @POST("/gt/affairs/schedule/app/weeks/v1.0")
    Observable<BaseResponse<ClassWeeks>> getClassWeeks(@Header("Authorization") String userToken, @Body JsonObject data);

    // /gt/affairs/schedule/app/teacher/v1.0
    @POST("/gt/affairs/schedule/app/teacher/v1.0")
    Observable<BaseResponse<TeacherKeBiao>> getTeacherKeBiao(@Header("Authorization") String userToken, @Body JsonObject data);


}
