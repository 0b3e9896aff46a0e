/*
 * Shows short toasts using the application context. API errors show the code and the server
 * message, or a generic network-error text when the server message is empty.
 */
package com.torronex.gthkt.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.torronex.gthkt.App;
import com.torronex.gthkt.network.ApiException;

public class ToastUtil {
    public static void show(String message) {

        Toast toast = Toast.makeText(App.sApp, message, Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }

    public static void apiException(ApiException apiException) {
        if (!TextUtils.isEmpty(apiException.serverResponseError)) {
            show("" + apiException.code + ":" + apiException.serverResponseError);
        } else {
            show("网络连接错误");
        }
    }
}
