/*
 * Exercises the listening tab: paged class lists, timestamped comments on the video-class screen
 * (added, edited, deleted and failing to save), the row view holder's enable and timer logic, and
 * the report of listened time when leaving a class. comments and listened read server state back
 * through Ui.call, while input waits for the comment dialog's EditText in the first window root to
 * exist and hold focus before a test types into it. Lists here load 6 rows, then 9 after load
 * more.
 */
package com.torronex.gthkt.activity.tingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.activity.tingke.network.TingKeList;
import com.torronex.gthkt.classcontentui.Ui;
import com.torronex.gthkt.player.VideoPlayView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubhost.Screen;

public class TingKeTest extends ServerTestBase {
    @Before
    public void tallScreen() {
        RuntimeEnvironment.setQualifiers("h1600dp");
    }

    /** The stored comments of the user on the listened class, as "comment@markTime". */
    private List<String> comments(int classListenId) {
        // Entries keep the server's order and read comment@markTime, for example "分组实验时间略紧。@1420".
        List<String> list = new ArrayList<>();
        for (JsonElement e : Ui.call("gt/teach/listen/course/app/record/list/v1.0",
                "{\"classListenId\":" + classListenId + "}").getAsJsonArray("data")) {
            list.add(e.getAsJsonObject().get("comment").getAsString() + "@" + e.getAsJsonObject().get("markTime").getAsString());
        }
        return list;
    }

    /** The comment dialog's input, once the dialog has settled (focus taken, as a person sees it). */
    private EditText input() {
        // The EditText is looked up inside the poll because the dialog may not be built yet;
        // waiting for focus too makes typing start only once the dialog has settled.
        screen.waitFor("comment dialog", () -> Ui.find(screen.roots().get(0), EditText.class) != null
                && Ui.find(screen.roots().get(0), EditText.class).isFocused());
        return Ui.find(screen.roots().get(0), EditText.class);
    }

    private boolean listened(int classListenId) {
        // Searches the raw JSON of page one of the listened list (listenStatus 1, 20 per page);
        // the trailing comma keeps id 2 from matching an id such as 21.
        return Ui.call("gt/teach/listen/course/app/list/v1.0", "{\"page\":1,\"pageSize\":20,\"listenStatus\":1}")
                .toString().contains("\"classListenId\":" + classListenId + ",");
    }

    @Test
    public void listsLoadPageOneAndMore() throws Exception {
        startSignedIn(TEACHER);
        screen.waitForText("立即听课");
        assertEquals(6, Ui.rows(screen));
        String rows = screen.describe();
        assertTrue(rows, rows.contains("距离开始还有") && rows.contains("距离结束还有") && rows.contains("张晓明 七年级1班"));
        assertTrue(Ui.refresh(screen).autoLoadMore());
        screen.waitFor("page 2", () -> Ui.rows(screen) == 9);
        Ui.scroll(screen, true);
        screen.waitForText("已过期");
        screen.tap("已听课");
        screen.waitForText("化学");
        assertEquals(1, Ui.rows(screen));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        startSignedIn(TEACHER);
        screen.waitForText("立即听课");
        loadMoreAgainAfterAFailure(6, 9);
    }

    @Test
    public void commentsAreAddedEditedAndDeletedAndTheRightOneChanges() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("已听课");
        screen.waitForText("化学");
        screen.tap("立即听课");
        TingKeVideoClassActivity activity = screen.waitForActivity(TingKeVideoClassActivity.class);
        screen.waitForText("分组实验时间略紧。");
        // 02:15 is the first comment's mark of 135 s shown as minutes and seconds.
        assertTrue(screen.describe().contains("02:15"));
        VideoPlayView player = activity.findViewById(R.id.videoplayview);
        screen.waitFor("playing", () -> player.getCurrentPlayTime() > 1500);
        screen.tap(activity.findViewById(R.id.imageview_play));
        // The play control is tapped before the time is read, and markTime is in whole seconds,
        // e.g. 1834 ms gives 1, as the server stores it.
        long markTime = player.getCurrentPlayTime() / 1000;

        screen.tap("点击输入听课记录");
        EditText input = input();
        // Save is disabled while the input is empty.
        assertFalse("an empty comment cannot be saved", screen.find("保存").isEnabled());
        input.setText("板书清楚");
        screen.tap("保存");
        screen.waitForText("板书清楚");
        // The new comment follows the two existing ones, with marks 135 and 1420 s.
        assertEquals("[导入环节用生活实例，学生兴趣高。@135, 分组实验时间略紧。@1420, 板书清楚@" + markTime + "]", comments(9).toString());

        Ui.tapIn(screen, "导入环节", "删除");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion is complete only when the row is gone from the screen and the server lists two
        // comments.
        screen.waitFor("deleted", () -> !screen.describe().contains("导入环节") && comments(9).size() == 2);

        Ui.tapIn(screen, "分组实验", "编辑");
        input().setText("分组实验时间充足");
        screen.tap("保存");
        screen.waitFor("edited", () -> comments(9).get(0).startsWith("分组实验时间充足"));
        // Editing changes only the text; the mark stays at 1420.
        assertEquals("[分组实验时间充足@1420, 板书清楚@" + markTime + "]", comments(9).toString());
    }

    @Test
    public void commentsThatCannotBeSavedOrEditedSaySo() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("已听课");
        screen.waitForText("化学");
        screen.tap("立即听课");
        screen.waitForText("分组实验时间略紧。");
        serverDown();
        screen.tap("点击输入听课记录");
        input().setText("板书清楚");
        screen.tap("保存");
        screen.waitFor("the failed upload", () -> "网络连接错误".equals(Screen.lastToast()));
        Ui.tapIn(screen, "分组实验", "编辑");
        input().setText("分组实验时间充足");
        screen.tap("保存");
        // A toast count of 2 shows that the failed edit raised its own toast, so the first toast
        // is not simply read again.
        screen.waitFor("the failed update", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络连接错误", Screen.lastToast());
    }

    @Test
    public void theCommentDialogClosedAtOnceDoesNotCrash() throws Exception {
        startSignedIn(TEACHER);
        screen.waitForText("英语");
        Ui.tapIn(screen, "英语", "立即听课");
        screen.waitForText("点击输入听课记录");
        screen.tap("点击输入听课记录");
        screen.tap(screen.roots().get(0).findViewById(R.id.imageview_close));
        // The dialog is closed right after opening; pumping 400 ms lets pending work run before
        // the screen is checked.
        screen.pump(400);
        assertTrue(screen.describe().contains("点击输入听课记录"));
    }

    @Test
    public void aRowIsEnabledAgainAfterAMissingDateAndTicksOnlyWhenAttached() {
        // The holder is built in a bare FragmentActivity, so bindClassContent can be driven with
        // hand-made content.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TingKeClassContentViewHolder holder = TingKeClassContentViewHolder.createViewHolder(new FrameLayout(activity), activity);
        TextView button = holder.itemView.findViewById(R.id.button_tingke);
        TingKeList.TingKeClassContent content = new TingKeList.TingKeClassContent();
        // An empty date leaves the button disabled; binding again with a real date must enable it.
        content.date = "";
        content.timeStart = "08:00";
        content.timeEnd = "08:45";
        // A far-future expireTime keeps the row from counting as expired.
        content.expireTime = "2099-01-02 00:00:00";
        holder.bindClassContent(content, true);
        assertFalse(button.isEnabled());

        content.date = "2099-01-01";
        holder.bindClassContent(content, true);
        assertEquals("查看课程", button.getText().toString());
        assertTrue(button.isEnabled());
        // The item view is never attached to a window, so no countdown tick is scheduled.
        assertFalse(holder.mTimerHandler.hasCallbacks(holder.mTimerRunnable));
    }

    @Test
    public void leavingAfterWatchingReportsTheListenedTime() throws Exception {
        startSignedIn(TEACHER);
        screen.waitForText("英语");
        Ui.tapIn(screen, "英语", "立即听课");
        TingKeVideoClassActivity activity = screen.waitForActivity(TingKeVideoClassActivity.class);
        VideoPlayView player = activity.findViewById(R.id.videoplayview);
        screen.waitFor("played a while", () -> player.getCurrentPlayTime() > 1500);
        // Leaving with no record submitted asks for confirmation; after exiting, listened is
        // polled until the server lists class 2 as listened.
        screen.back();
        screen.waitForText("您还没有提交听课记录，确定要退出吗？");
        screen.tap("退出");
        screen.waitForActivity(MainActivity.class);
        screen.waitFor("reported", () -> listened(2));
        screen.tap("已听课");
        screen.waitForText("英语");
    }
}
