/*
 * Generic callback that receives submitted results and a comment of types the caller chooses.
 */
package com.torronex.gthkt.activity.pingke;

import java.util.List;

public interface PingKeQuestionResultCallBack<T, S> {
    public void onSubmit(T results, S comment);
}
