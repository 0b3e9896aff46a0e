package com.torronex.gthkt.classcontentui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.network.user.CurrentUserInfo;

import java.io.IOException;
import java.util.function.Predicate;

import stubhost.Screen;

/** Helpers shared by the tests of the class lists, the class screens and the player. */
public final class Ui {
    /** The first shown view under root that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        return Screen.find(root, match);
    }

    public static <T> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first shown text view under root whose text starts with this, or null. */
    public static View text(View root, String start) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(start));
    }

    /** The row of the shown list that holds a text starting with this. */
    public static View row(Screen screen, String start) {
        View row = text(screen.roots().get(0), start);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the text (or the clickable view around it) inside the row that holds rowText. */
    public static void tapIn(Screen screen, String rowText, String text) {
        screen.tap(text(row(screen, rowText), text));
    }

    /** The refresh layout of the shown tab, once it is at rest (no pull, load or closing running). */
    public static SmartRefreshLayout refresh(Screen screen) {
        screen.waitFor("the list at rest", () -> layout(screen).getState() == RefreshState.None);
        return layout(screen);
    }

    private static SmartRefreshLayout layout(Screen screen) {
        return find(screen.top().getWindow().getDecorView(), SmartRefreshLayout.class);
    }

    public static int rows(Screen screen) {
        return find(layout(screen), RecyclerView.class).getAdapter().getItemCount();
    }

    /** Scrolls the shown list to its last row (or back to the top), as a person swipes. */
    public static void scroll(Screen screen, boolean toEnd) {
        RecyclerView list = find(layout(screen), RecyclerView.class);
        list.scrollToPosition(toEnd ? list.getAdapter().getItemCount() - 1 : 0);
        screen.pump(100);
    }

    /** The stand-in server's answer body to a call made with the app's login. */
    public static JsonObject call(String path, String json) {
        try {
            return ServerTestBase.post(path, json, CurrentUserInfo.get().token).getAsJsonObject("body");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
