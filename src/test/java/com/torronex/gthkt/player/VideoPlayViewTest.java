/*
 * Drives VideoPlayView inside the listening class screen, opened from the 英语 row's 立即听课 button as
 * a teacher. The tests play, pause and seek, go full screen, lock the controls, and post a comment
 * from full screen. They also check the move to section 2 when section 1 ends, the release of the
 * player after the last section finishes, and the player log lines shown in log mode. A tall
 * screen is set before each test, and the static log mode flag is cleared after each one.
 */
package com.torronex.gthkt.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.tingke.TingKeVideoClassActivity;
import com.torronex.gthkt.classcontentui.Ui;
import com.torronex.gthkt.util.GTLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubhost.Screen;

public class VideoPlayViewTest extends ServerTestBase {
    @Before
    public void tallScreen() {
        // Set before any activity starts, so it applies to every screen the test opens.
        RuntimeEnvironment.setQualifiers("h1600dp");
    }

    @After
    public void leave() {
        GTLog.sPlayerLogMode = false; // log mode lasts until the app restarts
    }

    private TingKeVideoClassActivity openRecordedClass() throws Exception {
        screen.waitForText("英语");
        Ui.tapIn(screen, "英语", "立即听课");
        return screen.waitForActivity(TingKeVideoClassActivity.class);
    }

    @Test
    public void playPauseSeekFullscreenLockAndNextSection() throws Exception {
        startSignedIn(TEACHER);
        TingKeVideoClassActivity activity = openRecordedClass();
        TextView position = activity.findViewById(R.id.textview_video_position);
        TextView duration = activity.findViewById(R.id.textview_video_duration);
        SeekBar bar = activity.findViewById(R.id.seekbar);
        // Playback has started once the duration reads 10:00 and the position has moved past
        // 00:00.
        screen.waitFor("playing", () -> duration.getText().toString().equals("10:00") && !position.getText().toString().equals("00:00"));

        screen.tap(activity.findViewById(R.id.imageview_play));
        // While paused, the seek bar is disabled and the shown position must stay the same over
        // 1200 ms.
        assertFalse(bar.isEnabled());
        String paused = position.getText().toString();
        screen.pump(1200);
        assertEquals("paused", paused, position.getText().toString());
        screen.tap(activity.findViewById(R.id.imageview_play));
        assertTrue(bar.isEnabled());
        // Seeking to half of 10:00 must land in minute 05.
        screen.seek(0.5f);
        screen.waitFor("seeked to the middle", () -> position.getText().toString().startsWith("05:"));

        screen.tap(activity.findViewById(R.id.imageview_fullscreen));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        // Tapping the video shows the controls, so the lock button can then be tapped.
        screen.tap(activity.findViewById(R.id.videoplayview));
        screen.tap(activity.findViewById(R.id.imageview_lock));
        screen.waitForText("屏幕已锁定");
        // Once locked, the controls, including the position text, are hidden.
        assertFalse(position.isShown());
        screen.tap(activity.findViewById(R.id.imageview_lock));
        assertTrue(position.isShown() && !screen.describe().contains("屏幕已锁定"));

        screen.tap("听课记录");
        screen.type("点击输入评论", "实验讲解清楚");
        screen.tap("发布");
        screen.waitFor("published", () -> "评论发布成功".equals(Screen.lastToast()));
        screen.tap(activity.findViewById(R.id.imageview_back));
        // Back from full screen returns to portrait, where the posted comment must show in the
        // list.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);
        screen.waitForText("实验讲解清楚");

        screen.tap(activity.findViewById(R.id.videoplayview));
        // Seeking to the end finishes section 1, and the selected marker must then move to section
        // 2.
        screen.seek(1f);
        screen.waitFor("section 2 after section 1 ends", () -> screen.find("2").isSelected() && !screen.find("1").isSelected());
    }

    @Test
    public void aFinishedVideoLetsGoOfItsPlayer() throws Exception {
        startSignedIn(TEACHER);
        VideoPlayView player = openRecordedClass().findViewById(R.id.videoplayview);
        screen.waitFor("playing", () -> player.getCurrentPlayTime() > 0);
        screen.tap("2");
        screen.waitFor("the last section playing", () -> screen.find("2").isSelected() && player.getCurrentPlayTime() > 0);
        screen.tap(player);
        screen.seek(1f);
        // After the last section finishes, getCurrentPlayTime must return -1.
        screen.waitFor("the finished player let go", () -> player.getCurrentPlayTime() == -1);
    }

    @Test
    public void logModeShowsThePlayerLog() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("我的");
        // Six avatar taps on the profile tab turn on log mode.
        for (int i = 0; i < 6; i++) {
            screen.tap(screen.top().findViewById(R.id.imageview_user_avatar));
        }
        screen.tap("听课");
        openRecordedClass();
        // 600000 is the 10:00 duration expressed in milliseconds.
        screen.waitForText("播放开始，视频时长：600000");
        String log = screen.describe();
        // The log must show both the detail request and the URL set for playback, video/1003-1.mp4
        // under the server's base URL.
        assertTrue(log, log.contains("请求视频详情信息") && log.contains("设置播放：" + server.baseUrl() + "video/1003-1.mp4"));
    }
}
