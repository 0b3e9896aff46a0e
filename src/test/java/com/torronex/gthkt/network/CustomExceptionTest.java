/*
 * Checks how CustomException.handleException maps throwables to ApiException codes. A refused
 * connection gives 1002, and malformed JSON gives 1001 although it is an IOException. An
 * ApiException passed in comes back as the very same instance.
 */
package com.torronex.gthkt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.stream.MalformedJsonException;

import org.junit.Test;

import java.net.ConnectException;

public class CustomExceptionTest {

    private static int code(Throwable e) {
        return ((ApiException) CustomException.handleException(e)).code;
    }

    @Test
    public void upstreamErrorsBecomeApiExceptions() {
        assertEquals(1002, code(new ConnectException("refused")));
        assertEquals(1001, code(new MalformedJsonException("bad json"))); // an IOException, yet a parse error

        ApiException server = new ApiException(10403, "没有权限");
        assertSame(server, CustomException.handleException(server));
    }
}
