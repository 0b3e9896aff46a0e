/*
 * Tests the upgrade dialog shown at startup, driven by server.setUpgrade, whose arguments are the
 * offered version, whether it is enabled and whether it is compulsory. The compulsory case checks
 * that the dialog cannot be dismissed, then that tapping upgrade downloads the file into the app's
 * files directory and hands it to an installer intent through the app's file provider. The other
 * test checks which versions ask at all and that a non-compulsory dialog lets startup go on to
 * LoginActivity.
 */
package com.torronex.gthkt.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.login.LoginActivity;
import com.torronex.gthkt.preference.PrefMMKV;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpgradeDialogTest extends ServerTestBase {
    private static final String UPGRADE_TEXT = "巡课支持截图点评";

    @Test
    public void compulsoryUpgradeDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted beforehand, so no permission request comes between
        // tapping upgrade and the download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefMMKV.get().putBoolean("start_agree", true);
        server.setUpgrade("1.0.5", true, true);
        startApp().waitForText(UPGRADE_TEXT);

        // A compulsory upgrade offers no 以后再说 button.
        assertFalse(screen.describe().contains("以后再说"));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen.top()).getSupportFragmentManager()
                .findFragmentByTag("UpgradeDialog");
        // Back is pressed on the dialog itself, and pump lets any dismissal run; the text still
        // showing proves back is ignored.
        dialog.getDialog().onBackPressed();
        screen.pump(100);
        assertTrue(screen.describe().contains(UPGRADE_TEXT));

        screen.tap("立即升级");
        screen.waitFor("the install intent", () -> !screen.otherAppIntents().isEmpty());
        Intent install = screen.otherAppIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.torronex.gthkt.fileprovider", install.getData().getAuthority());
        // The content URI names the file after the version, and the file's bytes equal what the
        // server serves for that version.
        assertTrue(install.getData().getPath().endsWith("/1.0.5.apk"));
        assertEquals("stand-in apk app-1.0.5.apk",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "1.0.5.apk").toPath()), StandardCharsets.UTF_8));
        // The progress bar ends at 100 once the download has finished.
        assertEquals(100, ((ProgressBar) dialog.getDialog().findViewById(R.id.progressbar)).getProgress());
    }

    @Test
    public void onlyANewerEnabledVersionAsks() {
        PrefMMKV.get().putBoolean("start_agree", true);
        // Compulsory, so a dialog shown by mistake would hold the app on the splash.
        server.setUpgrade("1.0.3", true, true);
        startApp().waitForActivity(LoginActivity.class);
        // 2.0.0 is newer but not enabled, so startup goes on without the dialog.
        server.setUpgrade("2.0.0", false, true);
        startApp().waitForActivity(LoginActivity.class);

        // Compared part by part as numbers: 10 is above 4, though "1.0.10" sorts below "1.0.4" as text.
        server.setUpgrade("1.0.10", true, false);
        startApp().waitForText(UPGRADE_TEXT);
        // 以后再说 is offered because these upgrades are not compulsory, and it lets startup continue
        // to LoginActivity.
        screen.tap("以后再说");
        screen.waitForActivity(LoginActivity.class);
        server.setUpgrade("1.1.0", true, false);
        startApp().waitForText(UPGRADE_TEXT);
        screen.tap("以后再说");
        screen.waitForActivity(LoginActivity.class);
    }
}
