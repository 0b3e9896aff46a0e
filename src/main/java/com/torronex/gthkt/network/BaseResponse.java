/*
 * Generic response wrapper in which code 10000 is the only success value.
 */
package com.torronex.gthkt.network;

public class BaseResponse<T> {
    public int code;
    public String message;
    public T body;

    public boolean isSuccess() {
        return code == 10000;
    }
}
