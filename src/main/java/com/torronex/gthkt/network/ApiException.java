package com.torronex.gthkt.network;

/**
 * code: the server's error code, or one of CustomException's codes (1002: no network).
 * serverResponseError: the text to show; null when the server sent none.
 */
public class ApiException extends Exception {
    public int code;
    public String serverResponseError;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public void setServerResponseError(String serverResponseError) {
        this.serverResponseError = serverResponseError;
    }
}
