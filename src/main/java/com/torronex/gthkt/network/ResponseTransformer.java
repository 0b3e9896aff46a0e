/*
 * Turns streams of BaseResponse<T> into streams of the bare body. Upstream errors are first mapped
 * through CustomException.handleException. Each response is then checked: code 10000 emits its
 * body, and any other code becomes an ApiException error. Code 10401 also shows a toast and passes
 * the current activity to LoginActivity.jump.
 */
package com.torronex.gthkt.network;

import android.app.Activity;

import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.util.ActivityContext;
import com.torronex.gthkt.util.HandlerUtil;
import com.torronex.gthkt.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

//将BaseResponse拆包为body，非成功的返回码转换为ApiException
public class ResponseTransformer {
    public static <T> ObservableTransformer<BaseResponse<T>, T> handleResult() {
        // Order matters: onErrorResumeNext comes before flatMap, so ApiExceptions raised by
        // ResponseFunction reach subscribers unchanged rather than going through handleException.
        return upstream -> upstream
                .onErrorResumeNext(new ErrorResumeFunction<>())//上游异常统一转换
                .flatMap(new ResponseFunction<>());
    }

    private static class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends BaseResponse<T>>> {
        @Override
        public ObservableSource<? extends BaseResponse<T>> apply(Throwable throwable) throws Exception {
            return Observable.error(CustomException.handleException(throwable));
        }
    }

    private static class ResponseFunction<T> implements Function<BaseResponse<T>, ObservableSource<T>> {
        @Override
        public ObservableSource<T> apply(BaseResponse<T> response) throws Exception {
            int errorCode = response.code;
            String message = response.message;
            if (errorCode == 10000) {
                // Observable.just rejects a null body in RxJava 2, and the thrown exception
                // becomes an error on this stream.
                return Observable.just(response.body);
            } else {
                if(errorCode == 10401) {//登录过期
                    Activity activity = ActivityContext.getInstance().getCurrentActivity();
                    // With no current activity there is no toast and no redirect, but the
                    // ApiException is still emitted.
                    if(activity != null) {
                        // Only the toast is posted to the UI thread; jump runs on whatever thread
                        // runs flatMap.
                        HandlerUtil.runOnUiThread(() -> {
                            ToastUtil.show("登录已经过期，需要重新登录");
                        });
                        LoginActivity.jump(activity);
                    }
                }
                ApiException e = new ApiException(errorCode, message);
                if(errorCode == 10401) {
                    e.setServerResponseError("登录已经过期，需要重新登录");
                } else {
                    e.setServerResponseError(message);
                }
                return Observable.error(e);
            }
        }
    }
}
