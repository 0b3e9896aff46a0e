/*
 * Screen and input helpers that read from the application context: hiding the keyboard,
 * dp-to-pixel conversion, cached screen and status-bar sizes, and a test of whether a touch falls
 * inside a view's on-screen bounds.
 */
package com.torronex.gthkt.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.torronex.gthkt.App;

public class UiUtils {
    private static int sStatusBarHeight;
    private static int sScreenWidth;
    private static int sScreenHeight;

    public static void hideKeyboard(Context context, IBinder binder) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(binder, 0);
    }

    public static int dip2px(float dpValue) {
        final float scale = App.sApp.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    //获取屏幕宽度
    public static int getScreenWidth() {
        // Zero means not yet read. The first value is kept, so a later rotation or resize is not
        // reflected.
        if (sScreenWidth == 0) {
            WindowManager wm = (WindowManager) App.sApp.getSystemService(Context.WINDOW_SERVICE);
            sScreenWidth = wm.getDefaultDisplay().getWidth();
        }
        return sScreenWidth;
    }

    //获取屏幕高度
    public static int getScreenHeight() {
        if (sScreenHeight == 0) {
            WindowManager wm = (WindowManager) App.sApp.getSystemService(Context.WINDOW_SERVICE);
            sScreenHeight = wm.getDefaultDisplay().getHeight();
        }
        return sScreenHeight;
    }

    //StatusBar 的高度
    public static int getStatusBarHeight() {
        // If the resource is missing, 0 is cached, so the lookup is repeated on every call.
        if (sStatusBarHeight != 0) {
            return sStatusBarHeight;
        }
        int result = 0;
        int resourceId = App.sApp.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = App.sApp.getResources().getDimensionPixelSize(resourceId);
        }
        sStatusBarHeight = result;
        return sStatusBarHeight;
    }


    //点击事件 是否在view内
    public static boolean eventInView(MotionEvent event, View view) {
        if (event == null || view == null) {
            return false;
        }

        // Raw coordinates are relative to the screen, matching getLocationOnScreen below.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        Rect viewRect = new Rect(viewLocation[0], viewLocation[1], viewLocation[0] + viewWidth, viewLocation[1] + viewHeight);

        // Rect.contains counts the left and top edges as inside but the right and bottom edges as
        // outside.
        return viewRect.contains(x, y);
    }
}
