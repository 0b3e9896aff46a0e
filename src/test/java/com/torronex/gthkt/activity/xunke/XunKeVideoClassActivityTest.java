/*
 * Tests the class screen reached from the 巡课 tab: patrol records with a video snapshot taken in
 * full screen, opening a record's image, a send that fails, and edit after delete. Each test
 * enters a class through the UI as a teacher. It then checks the outcome on screen and by calling
 * the server directly with OkHttp, using a token from login(TEACHER). recordWithSnapshot carries
 * the shared flow: landscape, frame capture, typing and sending, waiting for the given toast, and
 * back to portrait. It returns the video view's size at the snapshot.
 */
package com.torronex.gthkt.activity.xunke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.ImageViewActivity;
import com.torronex.gthkt.player.VideoPlayView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubhost.Screen;

public class XunKeVideoClassActivityTest extends ServerTestBase {
    /**
     * With a null body this sends a GET with no token. Otherwise it sends a POST with the token as
     * the Authorization header. The caller owns the returned Response and must close it.
     */
    private static Response call(String token, String path, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path);
        if (body != null) {
            request.header("Authorization", token).post(body);
        }
        return new OkHttpClient().newCall(request.build()).execute();
    }

    /** The server's records of a lesson for the phone's user. */
    private static JsonArray records(String token, int scheduleId) {
        // Asks for campus 1's records of one schedule and returns body.data. The response is
        // closed once its body is read, and an IOException is rethrown unchecked, so this works
        // inside waitFor lambdas.
        try (Response response = call(token, "gt/research/course/patrol/app/record/list/v1.0", RequestBody.create(
                MediaType.get("application/json"), "{\"campusId\":1,\"scheduleId\":" + scheduleId + "}"))) {
            return new Gson().fromJson(response.body().string(), JsonObject.class)
                    .getAsJsonObject("body").getAsJsonArray("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** From the 巡课 tab, enters the class of the row that shows this subject on the given page. */
    private XunKeVideoClassActivity enter(String page, String subject) throws Exception {
        startSignedIn(TEACHER);
        screen.tap("巡课");
        screen.waitForText(page);
        screen.tap(page);
        screen.waitForText(subject);
        screen.tap(row(subject).findViewById(R.id.button_xunke));
        XunKeVideoClassActivity activity = screen.waitForActivity(XunKeVideoClassActivity.class);
        // Waits for the subject again on the new screen, so the class detail has loaded before the
        // caller goes on.
        screen.waitForText(subject);
        return activity;
    }

    /** The list row that shows this text, scrolled into view. */
    private View row(String text) {
        RecyclerView list = screen.top().findViewById(R.id.recyclerview);
        // Scrolls one position at a time, pumping 100 ms each step, until the text is bound. It
        // stops at the adapter's end, or at once if the screen has no list with that id.
        for (int i = 0; screen.find(text) == null && list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            screen.pump(100);
        }
        View view = screen.find(text);
        // A text never found leaves view null, so this line throws and fails the test.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private int orientation() {
        return screen.top().getResources().getConfiguration().orientation;
    }

    /** Full screen, snapshot of the video, record typed and sent, the toast shown; back in portrait. Returns the frame's size. */
    private int[] recordWithSnapshot(String text, String toast) {
        screen.tap(screen.top().findViewById(R.id.imageview_fullscreen));
        // Waits for both the orientation change and a finished layout, so the video view has its
        // landscape size when it is read.
        screen.waitFor("landscape", () -> orientation() == Configuration.ORIENTATION_LANDSCAPE
                && !screen.top().getWindow().getDecorView().isLayoutRequested());
        TextureView video = ((VideoPlayView) screen.top().findViewById(R.id.videoplayview)).getTextureView();
        screen.tap(screen.top().findViewById(R.id.imageview_take_snapshot_button));
        // The size is read right after the snapshot tap. The uploaded JPEG must have exactly these
        // dimensions.
        int[] size = {video.getWidth(), video.getHeight()};
        screen.tap("发表巡课记录");
        screen.type("点击输入巡课记录", text);
        screen.tap("发布");
        // The toast tells success from failure; callers pass either 巡课记录发布成功 or 网络连接错误.
        screen.waitFor("the upload", () -> toast.equals(Screen.lastToast()));
        screen.tap(screen.top().findViewById(R.id.imageview_back));
        screen.waitFor("portrait", () -> orientation() == Configuration.ORIENTATION_PORTRAIT);
        return size;
    }

    @Test
    public void snapshotRecordShowsWithItsImageFullSize() throws Exception {
        enter("点播巡课", "化学");
        // The detail and the stand-in player's 10-minute video.
        screen.waitForText("九年级1班");
        screen.waitForText("10:00");
        recordWithSnapshot("板书清楚", "巡课记录发布成功");

        // The screenshot URL the server stored for lesson 1005's first record must be the one
        // handed to the image screen.
        String url = records(login(TEACHER), 1005).get(0).getAsJsonObject().get("screenshot").getAsString();
        screen.tap(row("板书清楚").findViewById(R.id.imageview_snapshot));
        ImageViewActivity image = screen.waitForActivity(ImageViewActivity.class);
        assertEquals(url, image.getIntent().getStringExtra("imageurl"));
        ImageView view = image.findViewById(R.id.imageview);
        // The image comes from the server, so its drawable is polled for.
        screen.waitFor("the image from the server", () -> view.getDrawable() != null);
        // Tapping the full-size image must close it and return to the class screen.
        screen.tap(view);
        screen.waitForActivity(XunKeVideoClassActivity.class);
    }

    @Test
    public void snapshotUploadCarriesRecordLessonAndJpegFrame() throws Exception {
        enter("直播巡课", "语文");
        // The text mixes a newline, & and =, to show that the comment reaches the server
        // unchanged.
        String text = "第一节：板书 & 提问\n互动=好";
        int[] frame = recordWithSnapshot(text, "巡课记录发布成功");

        JsonObject record = records(login(TEACHER), 1001).get(0).getAsJsonObject();
        assertEquals(text, record.get("comment").getAsString());
        // The screenshot URL is absolute, so the server's base is stripped to get a path for call.
        // The null body makes this a GET without a token.
        try (Response file = call(null, record.get("screenshot").getAsString().substring(server.baseUrl().length()), null)) {
            assertEquals("image/jpeg", file.header("Content-Type"));
            BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(file.body().bytes()));
            assertEquals(frame[0], jpeg.getWidth());
            assertEquals(frame[1], jpeg.getHeight());
            // Samples the frame's centre; for example, a 640×360 frame is read at (320,180). rgb &
            // 0xff is the blue channel, which must lie within 8 of 0x44.
            int rgb = jpeg.getRGB(frame[0] / 2, frame[1] / 2);
            assertTrue(Math.abs((rgb & 0xff) - 0x44) < 8);
        }
    }

    @Test
    public void aRecordThatCannotBeSentSaysSo() throws Exception {
        enter("点播巡课", "化学");
        screen.waitForText("10:00");
        // With the server down, the same flow must end in the network error toast and still return
        // to portrait.
        serverDown();
        recordWithSnapshot("板书清楚", "网络连接错误");
    }

    @Test
    public void editAfterDeleteChangesTheTappedRecord() throws Exception {
        // A tall screen, so that all three records show at once as on a phone (none is rebound by scrolling).
        RuntimeEnvironment.setQualifiers("w320dp-h1200dp");
        String token = login(TEACHER);
        for (String text : new String[]{"甲记录", "乙记录", "丙记录"}) {
            // Seeds three records on lesson 1004 as multipart form fields through the report
            // endpoint, closing each response.
            call(token, "gt/research/course/patrol/app/record/report/v1.0", new MultipartBody.Builder()
                    .setType(MultipartBody.FORM).addFormDataPart("campusId", "1")
                    .addFormDataPart("scheduleId", "1004").addFormDataPart("comment", text).build()).close();
        }
        enter("点播巡课", "物理");
        screen.waitForText("丙记录");

        screen.tap(row("甲记录").findViewById(R.id.textview_delete));
        // Confirms the delete dialog through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.waitFor("甲 gone", () -> screen.find("甲记录") == null);

        screen.tap(row("乙记录").findViewById(R.id.textview_edit));
        // Edit turns the record's text into a focused input, which is then retyped.
        screen.waitFor("the input", () -> screen.find("乙记录").isFocused());
        screen.type("乙记录", "乙改");
        screen.tap("保存");
        screen.waitForText("乙改");
        // Polls the server until exactly two records remain and one of them reads 乙改.
        screen.waitFor("the server's records", () -> records(token, 1004).size() == 2
                && records(token, 1004).toString().contains("乙改"));
        JsonArray stored = records(token, 1004);
        // The server keeps the records in sending order. The edited 乙 must come before 丙, which
        // shows the edit changed the tapped record and not the one that moved into 甲's place.
        assertEquals("乙改", stored.get(0).getAsJsonObject().get("comment").getAsString());
        assertEquals("丙记录", stored.get(1).getAsJsonObject().get("comment").getAsString());
        assertTrue(screen.describe().contains("丙记录"));
    }
}
