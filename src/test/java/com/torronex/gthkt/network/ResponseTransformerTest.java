/*
 * Tests ResponseTransformer.handleResult on one-item Observables of BaseResponse. Code 10000
 * unwraps to the body, while the other server codes tried end in an ApiException carrying code and
 * message. An upstream ConnectException becomes code 1002.
 */
package com.torronex.gthkt.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.ConnectException;

import io.reactivex.Observable;

public class ResponseTransformerTest {

    private static BaseResponse<String> response(int code, String message, String body) {
        BaseResponse<String> response = new BaseResponse<>();
        response.code = code;
        response.message = message;
        response.body = body;
        return response;
    }

    /**
     * Applies the transformer, asserts that nothing was emitted, and returns the first error cast
     * to ApiException.
     */
    private static ApiException error(Observable<BaseResponse<String>> upstream) {
        return (ApiException) upstream.compose(ResponseTransformer.handleResult()).test()
                .assertNoValues().errors().get(0);
    }

    @Test
    public void successUnwrapsTheBody() {
        Observable.just(response(10000, "success", "body")).compose(ResponseTransformer.handleResult())
                .test().assertResult("body");
    }

    @Test
    public void otherCodesEndInApiException() {
        ApiException e = error(Observable.just(response(10403, "没有权限", null)));
        assertEquals(10403, e.code);
        assertEquals("没有权限", e.serverResponseError);

        e = error(Observable.just(response(10401, "登录已过期", null)));
        assertEquals(10401, e.code);
        // For 10401, the server's message is not passed through; the app's own text replaces it.
        assertEquals("登录已经过期，需要重新登录", e.serverResponseError);

        e = error(Observable.error(new ConnectException("refused")));
        assertEquals(1002, e.code);
    }
}
