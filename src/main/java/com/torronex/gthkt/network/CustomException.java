/*
 * Maps any error from a request chain to an ApiException whose code tells the kind of failure, so
 * callers branch on one exception type. An ApiException passes through unchanged and keeps its own
 * code.
 */
package com.torronex.gthkt.network;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import org.json.JSONException;

import java.io.IOException;

import retrofit2.HttpException;

//上游异常统一转换为ApiException
public class CustomException {
    /**
     * 未知错误
     */
    private static final int UNKNOWN = 1000;

    /**
     * 解析错误
     */
    private static final int PARSE_ERROR = 1001;

    /**
     * 网络错误（连接失败、无法解析域名、超时）
     */
    public static final int NETWORK_ERROR = 1002;

    /**
     * http错误（服务器返回非2xx）
     */
    private static final int HTTP_ERROR = 1003;

    /**
     * The original message is kept, and serverResponseError stays null because only the
     * constructor is used. Example: a SocketTimeoutException is an IOException and becomes 1002.
     * Retrofit's HttpException for a 500 reply is not an IOException and becomes 1003.
     */
    public static Throwable handleException(Throwable e) {
        if (e instanceof ApiException) {
            return e;
        }
        // MalformedJsonException is an IOException, so parse failures are tested first.
        if (e instanceof JsonParseException
                || e instanceof MalformedJsonException
                || e instanceof JSONException
                || e instanceof ParseException) {
            return new ApiException(PARSE_ERROR, e.getMessage());
        } else if (e instanceof IOException) {
            return new ApiException(NETWORK_ERROR, e.getMessage());
        } else if (e instanceof HttpException) {
            return new ApiException(HTTP_ERROR, e.getMessage());
        } else {
            return new ApiException(UNKNOWN, e.getMessage());
        }
    }
}
