/*
 * Host stand-in: starts the app as a person would (App, then SplashActivity, the launcher) under Robolectric and
 * keeps it going. It prints the screen and its visible text whenever they change, the permissions the app asks for
 * and the intents it hands to other apps, and reads commands from standard input: "tap TEXT", "tap TEXT #N",
 * "type HINT=VALUE", "link TEXT", "swipe up", "swipe down", "seek FRACTION", "allow", "deny", "back", "restart",
 * "quit". Run by AppLauncher; not a test.
 */
package stubhost;

import android.content.Intent;

import com.torronex.gthkt.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextureRenderView.class, qualifiers = "w360dp-h760dp")
public class AppRun {
    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Screen screen = Screen.start(SplashActivity.class);
        String shown = "";
        String toast = null;
        String[] asked = null;
        int handedOn = 0;
        while (screen.top() != null) {
            screen.pump(200);
            String now = screen.describe();
            if (!now.equals(shown)) {
                System.out.println("SCREEN: " + now.replace('\n', ' '));
                shown = now;
            }
            if (!Objects.equals(toast, Screen.lastToast())) {
                toast = Screen.lastToast();
                System.out.println("TOAST: " + toast);
            }
            if (screen.askedPermissions() != null && screen.askedPermissions() != asked) {
                asked = screen.askedPermissions();
                System.out.println("PERMISSION: " + String.join(" ", asked));
            }
            for (; handedOn < screen.otherAppIntents().size(); handedOn++) {
                Intent intent = screen.otherAppIntents().get(handedOn);
                System.out.println("OTHER APP: " + intent.getAction() + " " + intent.getType() + " " + intent.getData());
            }
            while (in.ready()) {
                String line = in.readLine().trim();
                try {
                    if (line.startsWith("tap ")) {
                        screen.tap(line.substring(4));
                    } else if (line.startsWith("type ") && line.contains("=")) {
                        screen.type(line.substring(5, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                    } else if (line.startsWith("link ")) {
                        screen.tapLink(line.substring(5));
                    } else if (line.equals("swipe up") || line.equals("swipe down")) {
                        screen.swipe(line.equals("swipe up"));
                    } else if (line.startsWith("seek ")) {
                        screen.seek(Float.parseFloat(line.substring(5)));
                    } else if (line.equals("allow") || line.equals("deny")) {
                        screen.answerPermissions(line.equals("allow"));
                    } else if (line.equals("back")) {
                        screen.back();
                    } else if (line.equals("restart")) {
                        screen.closeAll();
                        screen = Screen.start(SplashActivity.class);
                        handedOn = 0;
                    } else if (line.equals("quit")) {
                        return;
                    }
                } catch (AssertionError | NumberFormatException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
