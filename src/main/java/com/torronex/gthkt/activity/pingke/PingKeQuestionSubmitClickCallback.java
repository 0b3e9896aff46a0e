/*
 * Single-method callback for reacting to a submit click.
 */
package com.torronex.gthkt.activity.pingke;

/**
 * SubmitClick callback
 */
public interface PingKeQuestionSubmitClickCallback {
    void onClickSubmit();
}
