/*
 * Exercises the evaluation tab against the test server: paged lists with refresh and load more,
 * the in-class form, the video-class screen with its dialog and fullscreen panel, and the
 * EvaluationNetworkHelper calls directly. Results are read back from the server through stored,
 * which returns scores in indicator order, with -1 for an unanswered item, followed by the feel
 * when there is one. ITEMS lists the item labels in that same order, so tapping through ITEMS
 * lines up with the stored list. Each test first sets the screen height qualifier through
 * tallScreen.
 */
package com.torronex.gthkt.activity.pingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.activity.pingke.network.PingKeClassIndicator;
import com.torronex.gthkt.classcontentui.Ui;
import com.torronex.gthkt.view.EvaluationClassLandscapeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.Screen;

public class PingKeTest extends ServerTestBase {
    private static final String[] ITEMS = {"教学目标", "教学过程", "学生参与", "教学效果"};

    @Before
    public void tallScreen() {
        RuntimeEnvironment.setQualifiers("h1600dp");
    }

    private void openPingKe(String phone) throws Exception {
        startSignedIn(phone);
        screen.tap("评课");
    }

    /** The stored scores of the evaluation, in indicator order (-1: unanswered), and its feel. */
    private String stored(int id, int indicatorId) {
        // The body is built by concatenation; id and indicatorId select which evaluation's answers
        // come back.
        JsonObject body = Ui.call("gt/research/course/evaluation/activity/app/indicators/v1.0",
                "{\"id\":" + id + ",\"indicatorId\":" + indicatorId + "}");
        List<Integer> scores = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("indicators")) {
            scores.add(e.getAsJsonObject().get("score").getAsInt());
        }
        // Produces text such as "[10, 8, 6, 4] 目标清楚": the list's toString, then a space and the
        // feel only when the body has one.
        return scores + (body.has("feel") ? " " + body.get("feel").getAsString() : "");
    }

    @Test
    public void listsLoadPageOneRefreshAndLoadMoreToTheEnd() throws Exception {
        openPingKe(TEACHER);
        screen.waitForText("进班评课");
        // Page one holds 6 rows; one load more brings the total to 8.
        assertEquals(6, Ui.rows(screen));
        String rows = screen.describe();
        assertTrue(rows, rows.contains("距离开始还有") && rows.contains("在线评课") && rows.contains("距离结束还有")
                && rows.contains("进入评课") && rows.contains("张晓明 七年级1班"));
        assertTrue(Ui.refresh(screen).autoLoadMore());
        screen.waitFor("page 2", () -> Ui.rows(screen) == 8);
        Ui.scroll(screen, true);
        screen.waitForText("已过期");
        // After the page holding the expired row, autoLoadMore returns false, so the list has
        // ended.
        assertFalse("the last page ends loading more", Ui.refresh(screen).autoLoadMore());
        Ui.scroll(screen, false);
        // A refresh returns to page one (6 rows) and load more works again, so the end-of-list
        // state is cleared by refreshing.
        Ui.refresh(screen).autoRefresh();
        screen.waitFor("page 1 again", () -> Ui.rows(screen) == 6);
        assertTrue(Ui.refresh(screen).autoLoadMore());
        screen.waitFor("page 2 again", () -> Ui.rows(screen) == 8);
        screen.tap("已评课");
        screen.waitForText("化学");
        assertEquals(1, Ui.rows(screen));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        openPingKe(TEACHER);
        screen.waitForText("进班评课");
        // The shared helper is given the row counts before and after a successful load more: 6 and
        // 8.
        loadMoreAgainAfterAFailure(6, 8);
    }

    @Test
    public void failedAndEmptyListsShowTheirHints() throws Exception {
        openPingKe(NO_RIGHTS);
        screen.waitForText("您暂时没有");
        // closeAll clears the screen so the next sign-in, as a user with an empty evaluated list,
        // starts fresh.
        screen.closeAll();
        openPingKe(ONE_CAMPUS);
        screen.tap("已评课");
        screen.waitForText("暂无课程");
    }

    @Test
    public void inClassEvaluationNeedsEveryItemThenListsTheClassAsEvaluated() throws Exception {
        openPingKe(TEACHER);
        screen.waitForText("进班评课");
        screen.tap("进班评课");
        screen.waitForActivity(InClassPingKeActivity.class);
        screen.waitForText("教学效果");
        View submit = screen.find("提交");
        Ui.tapIn(screen, "教学目标", "优秀");
        Ui.tapIn(screen, "教学过程", "良好");
        Ui.tapIn(screen, "教学效果", "较差");
        screen.type("请输入评课感受", "目标清楚");
        // Three of four items plus a feel still leave submit off; answering the fourth turns it
        // on.
        assertFalse("an unanswered item keeps submit off", submit.isEnabled());
        Ui.tapIn(screen, "学生参与", "一般");
        assertTrue(submit.isEnabled());
        screen.tap(submit);
        screen.waitForText("评课反馈已经提交");
        // The grades map to scores 优秀 10, 良好 8, 一般 6, 较差 4, so the answers give [10, 8, 6, 4] in
        // ITEMS order; stored is polled until the server holds them.
        screen.waitFor("stored", () -> stored(1, 1).equals("[10, 8, 6, 4] 目标清楚"));
        screen.tap(screen.top().findViewById(R.id.imageview_back));
        screen.waitForActivity(MainActivity.class);
        screen.tap("已评课");
        screen.waitForText("张晓明 七年级1班");
    }

    @Test
    public void aFailedSubmitDoesNotShowTheFinishView() throws Exception {
        openPingKe(TEACHER);
        screen.waitForText("进班评课");
        screen.tap("进班评课");
        screen.waitForText("教学效果");
        for (String item : ITEMS) {
            Ui.tapIn(screen, item, "良好");
        }
        screen.type("请输入评课感受", "目标清楚");
        // With the server down the submit fails with a toast, and the finish text must not appear.
        serverDown();
        screen.tap("提交");
        screen.waitFor("the error toast", () -> "网络连接错误".equals(Screen.lastToast()));
        assertFalse(screen.describe().contains("评课反馈已经提交"));
    }

    @Test
    public void onlyAnsweredItemsAreSentAndAnEmptyFeelSendsNothing() throws Exception {
        startSignedIn(TEACHER);
        PingKeClassIndicator[] loaded = new PingKeClassIndicator[1];
        EvaluationNetworkHelper.loadClassIndicator(2, 2, indicator -> loaded[0] = indicator);
        screen.waitFor("indicators", () -> loaded[0] != null);
        // An empty feel makes submit return null; only the second call, with a feel, supplies a
        // callback and is waited for.
        assertNull(EvaluationNetworkHelper.submit(2, 2, Arrays.asList(5, 4, 3), "", loaded[0], null));
        boolean[] done = new boolean[1];
        // The -1 comes back from the server as -1 in the same position, so an unanswered item
        // keeps its slot instead of shifting the later scores.
        EvaluationNetworkHelper.submit(2, 2, Arrays.asList(5, -1, 3), "节奏好", loaded[0], () -> done[0] = true);
        screen.waitFor("submitted", () -> done[0]);
        assertEquals("[5, -1, 3] 节奏好", stored(2, 2));
    }

    @Test
    public void videoClassSwitchesSectionsAndEvaluatesInDialogAndFullscreen() throws Exception {
        openPingKe(TEACHER);
        screen.waitForText("在线评课");
        screen.tap("在线评课");
        screen.waitForActivity(PingKeVideoClassActivity.class);
        screen.waitForText("课程介绍");
        String detail = screen.describe();
        assertTrue(detail, detail.contains("晨光实验中学·301教室") && detail.contains("张晓明、王芳、赵磊"));
        screen.tap("2");
        // Section buttons are labelled by number, and selection moves to the tapped one alone.
        screen.waitFor("section 2 playing", () -> screen.find("2").isSelected() && !screen.find("1").isSelected());

        screen.tap("立即评课");
        screen.waitForText("教学效果");
        for (String item : ITEMS) {
            Ui.tapIn(screen, item, "良好");
        }
        screen.type("请输入评课感受", "课堂有序");
        screen.tap("提交");
        screen.waitForText("评课反馈已经提交");
        // Four 良好 answers give 8 each.
        assertEquals("[8, 8, 8, 8] 课堂有序", stored(1, 1));
        // The dialog is the first window root, so its close view is found there.
        screen.tap(screen.roots().get(0).findViewById(R.id.imageview_close));

        screen.tap(screen.top().findViewById(R.id.imageview_fullscreen));
        screen.tap("立即评课");
        screen.waitForText("下一题");
        // The fullscreen panel asks one item at a time: 较差 answers the first, and tapping 下一题 once
        // per item steps past all four, giving [4, 8, 8, 8] with the other three still as the
        // dialog stored them.
        screen.tap("较差");
        for (int i = 0; i < ITEMS.length; i++) {
            screen.tap("下一题");
        }
        screen.type("请输入评课意见", "改为较差");
        screen.tap("提交");
        screen.waitFor("toast", () -> "评课反馈已经提交".equals(screen.lastToast()));
        assertEquals("[4, 8, 8, 8] 改为较差", stored(1, 1));
    }

    @Test
    public void fullscreenPanelOpenedAgainDropsAnUnsentComment() throws Exception {
        openPingKe(TEACHER);
        screen.waitForText("在线评课");
        screen.tap("在线评课");
        screen.waitForText("课程介绍");
        screen.tap(screen.top().findViewById(R.id.imageview_fullscreen));
        screen.tap("立即评课");
        screen.waitForText("下一题");
        for (int i = 0; i < ITEMS.length; i++) {
            screen.tap("良好");
            screen.tap("下一题");
        }
        screen.type("请输入评课意见", "未提交");
        // The panel is found once and kept, so its comment field can be read after the panel is
        // closed and opened again.
        View panel = Ui.find(screen.top().getWindow().getDecorView(), EvaluationClassLandscapeView.class);
        screen.tap(panel.findViewById(R.id.imageview_close));
        screen.tap("视频");
        screen.tap("立即评课");
        screen.waitForText("下一题");
        // Reopening the panel leaves the comment typed before closing it unsent and cleared.
        assertEquals("", ((EditText) panel.findViewById(R.id.edittext_comment)).getText().toString());
    }

    @Test
    public void theRowStateDecidesWhatTheClassScreenOffers() throws Exception {
        openPingKe(TEACHER);
        // A row not yet begun offers 查看课程 and opens a waiting screen without 立即评课, an in-progress
        // row opens with it, and the expired row on page 2 shows the expired message.
        screen.waitForText("进入评课");
        screen.tap("查看课程");
        screen.waitForText("课程暂未开始，请耐心等待!");
        assertNull(screen.find("立即评课"));
        screen.back();
        screen.waitForActivity(MainActivity.class);
        screen.tap("进入评课");
        screen.waitForActivity(PingKeVideoClassActivity.class);
        screen.waitForText("课程介绍");
        assertNotNull(screen.find("立即评课"));
        screen.back();
        screen.waitForActivity(MainActivity.class);
        Ui.refresh(screen).autoLoadMore();
        screen.waitFor("page 2", () -> Ui.rows(screen) == 8);
        Ui.scroll(screen, true);
        Ui.tapIn(screen, "生物", "查看课程");
        screen.waitForText("课程已过期，不支持评课哦~");
    }
}
