/*
 * Host stand-in: starts the app as a person would (App, then SplashActivity, the launcher) under Robolectric and
 * keeps it going. It prints the screen and its visible text whenever they change, and reads commands from
 * standard input: "tap TEXT", "type HINT=VALUE", "back", "quit". Run by AppLauncher; not a test.
 */
package stubhost;

import com.torronex.gthkt.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextureRenderView.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Screen screen = Screen.start(SplashActivity.class);
        String shown = "";
        String toast = null;
        while (screen.top() != null) {
            screen.pump(200);
            String now = screen.describe();
            if (!now.equals(shown)) {
                System.out.println("SCREEN: " + now);
                shown = now;
            }
            if (!Objects.equals(toast, Screen.lastToast())) {
                toast = Screen.lastToast();
                System.out.println("TOAST: " + toast);
            }
            while (in.ready()) {
                String line = in.readLine().trim();
                try {
                    if (line.startsWith("tap ")) {
                        screen.tap(line.substring(4));
                    } else if (line.startsWith("type ") && line.contains("=")) {
                        screen.type(line.substring(5, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                    } else if (line.equals("back")) {
                        screen.back();
                    } else if (line.equals("quit")) {
                        return;
                    }
                } catch (AssertionError e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
