/*
 * Colors the status bar, optionally darkened by laying black of a given strength over the color.
 */
package com.torronex.gthkt.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

public class StatusBarUtil {
    /**
     * 设置状态栏颜色
     *
     * @param alpha 0-255, how much black is laid over the color; 0 keeps the color as it is
     */
    public static void setColor(Activity activity, @ColorInt int color, int alpha) {
        Window window = activity.getWindow();
        // The system draws the bar color only with this flag set and with translucent status
        // cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
    }

    private static int calculateStatusColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Scales each channel by 1 - alpha/255 and rounds. Example: red 200 with alpha 51 gives
        // 200*0.8+0.5 = 160.5, so 160. The result is opaque because Color.rgb sets full alpha.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return Color.rgb(red, green, blue);
    }
}
